package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendFeedJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void linkedContactsChangesListAndOpen() throws Exception {
		Activity main = MeSteps.meTab(ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts())));
		String wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id");
		// The upload links 王五's contact to his account id, and the feed below depends on that
		// link.
		assertTrue(Host.contacts(AccountSteps.PHONE).toString().contains("\"cid\":\"" + wang + "\""));
		// The changes are made on the host directly, so the app only learns of them on its next
		// refresh.
		Host.change(wang, 2, "上海证券");
		Host.change(wang, 3, "金融 > 证券 > 分析师");
		// Coming back to main makes it refresh, which is when the red icon can appear.
		MeSteps.comeBack(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.friend_activities_icon).getVisibility());

		Activity feed = ContactsSteps.tap(main, R.id.friend_activities_layout);
		assertNotNull(MeSteps.text(feed, "王五"));
		assertNotNull(MeSteps.text(feed, "上海证券"));
		// The position change is labelled as action_changed followed by mine_position.
		assertNotNull(MeSteps.text(feed, main.getString(R.string.action_changed) + main.getString(R.string.mine_position)));
		MeSteps.tap(feed, "上海证券");
		Activity detail = StartApp.next(feed);
		assertEquals(FriendActiveDetailActivity.class, detail.getClass());
		assertEquals(wang, detail.getIntent().getStringExtra("uid"));
		assertNotNull(MeSteps.text(detail, "上海证券"));
		assertNotNull(MeSteps.text(detail, "金融 > 证券 > 分析师"));

		// Opening the feed clears the icon, and it must stay cleared after another refresh.
		MeSteps.back(feed, main);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.friend_activities_icon).getVisibility());
		MeSteps.comeBack(main);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.friend_activities_icon).getVisibility());
	}
}
