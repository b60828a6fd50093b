package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void anotherAccountsVisitListsAndNoticeClears() throws Exception {
		Activity main = MeSteps.meTab();
		String other = Host.addUser("13800000002", "王五", "x");
		Host.visit(other, AccountSteps.PHONE);
		// The Me tab must be refreshed before the visit from the other account shows as a
		// new-visitor icon.
		MeSteps.comeBack(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_visitor_icon).getVisibility());

		Activity visitors = ContactsSteps.tap(main, R.id.my_visitor_item);
		MeSteps.tap(visitors, "王五");
		Activity card = StartApp.next(visitors);
		assertEquals(ContactInfoActivity.class, card.getClass());
		assertEquals(other, card.getIntent().getStringExtra("userId"));
		JSONObject visit = Host.user(AccountSteps.PHONE).getJSONArray("visits").getJSONObject(0);
		// Opening the visitor's card from the list marks the stored visit as seen (seetype 1).
		assertEquals(1, visit.getInt("seetype"));

		MeSteps.back(visitors, main);
		// Leaving the visitor list clears the icon, and a later refresh must not bring it back.
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.my_visitor_icon).getVisibility());
		MeSteps.comeBack(main);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.my_visitor_icon).getVisibility());
	}
}
