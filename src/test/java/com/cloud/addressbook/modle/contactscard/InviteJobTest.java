package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 第一次上传后的邀请页列出未注册的联系人，邀请一人；“+”的加名片页标出已邀请的，一键邀请其余的；后台记下要发邀请短信的号码 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InviteJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void invitesOneThenTheRest() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// After the first upload the app opens the invite page on its own, so next(main) returns
		// it.
		Activity all = StartApp.next(main);
		// Only unregistered contacts are listed; 王五 has an account and is left out.
		assertEquals(Arrays.asList("陈晨", "李四"), FriendsSteps.texts(all, R.id.contact_list_lv, R.id.name_tv));
		FriendsSteps.row(all, R.id.contact_list_lv, R.id.name_tv, "陈晨").findViewById(R.id.invite_btn).performClick();
		StartApp.settle();
		// The host records the invite with the stored mobile, including the 86 prefix.
		assertEquals(Arrays.asList("陈晨 86 13700000001"), texted());
		main.findViewById(R.id.image_right_button).performClick();
		Activity add = StartApp.next(main);
		assertEquals(Arrays.asList("陈晨", "李四"), FriendsSteps.texts(add, R.id.contact_list_lv, R.id.name_tv));
		// An invited row shows status_text, while an uninvited row still shows invite_btn.
		assertEquals(View.VISIBLE, FriendsSteps.row(add, R.id.contact_list_lv, R.id.name_tv, "陈晨").findViewById(R.id.status_text).getVisibility());
		assertEquals(View.VISIBLE, FriendsSteps.row(add, R.id.contact_list_lv, R.id.name_tv, "李四").findViewById(R.id.invite_btn).getVisibility());
		add.findViewById(R.id.invite_all_btn).performClick();
		StartApp.settle();
		// Invite all adds only 李四, and 陈晨 is not recorded twice.
		assertEquals(Arrays.asList("陈晨 86 13700000001", "李四 86 13700000003"), texted());
		// With everyone invited, the button shows no_contact_to_invit.
		assertEquals(add.getString(R.string.no_contact_to_invit), ((TextView) add.findViewById(R.id.invite_all_btn)).getText().toString());
	}

	/** 后台要发邀请短信的：姓名 号码 */
	private static List<String> texted() throws Exception {
		JSONArray a = Host.invited(AccountSteps.PHONE);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString("username") + " " + a.getJSONObject(i).getString("mobile"));
		return out;
	}
}
