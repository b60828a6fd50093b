package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 找到的陌生用户的名片上点“添加名片”，附言发出；申请到了对方那里 */
@RunWith(RobolectricTestRunner.class)
public class SendCardRequestJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void requestReachesTheOtherAccount() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(AccountSteps.register()));
		// The company is set so the card can be checked to show it.
		Host.profile(Host.addUser(FriendsSteps.ZHAO, "赵六", "pw1234"), "company", "云科技");
		Activity s = FriendsSteps.findPeople(main);
		FriendsSteps.search(s, "赵六");
		Activity card = FriendsSteps.openResult(s, 0);
		assertEquals("赵六", ((TextView) card.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("云科技", ((TextView) card.findViewById(R.id.company_tv)).getText().toString());
		// A stranger's card offers "add card" on its left button.
		assertEquals(card.getString(R.string.add_card), ((TextView) card.findViewById(R.id.panel_left_btn)).getText().toString());
		card.findViewById(R.id.panel_left_btn).performClick();
		Activity add = StartApp.next(card);
		AccountSteps.type(add, R.id.input_edittext, "我是张三");
		add.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		assertEquals(add.getString(R.string.add_friend_success), ShadowToast.getTextOfLatestToast());
		assertEquals(true, add.isFinishing());
		JSONObject apply = Host.applies(FriendsSteps.ZHAO).getJSONObject(0);
		// A single assertion joins sender, postscript and state, so a mismatch shows all three
		// together.
		assertEquals(Host.user(AccountSteps.PHONE).getString("id") + " 我是张三 1", apply.getString("from") + " " + apply.getString("postscript") + " " + apply.getInt("state"));
	}
}
