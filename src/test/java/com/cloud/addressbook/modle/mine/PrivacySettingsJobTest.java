package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsJobTest {

	// 开关所在的行，顺序即隐私掩码的位：0x1 0x2 0x10 0x4 0x8 0x20 0x40 0x80 0x100 0x400 0x800
	private static final int[] ROWS = { R.id.find_me_by_number, R.id.find_me_by_key, R.id.card_layout, R.id.send_all_people,
			R.id.send_my_contacts, R.id.who_can_comment_on_me, R.id.who_can_comment_on_me_in_my_contacts, R.id.all_can_see_detail,
			R.id.my_contacts_can_see_detail, R.id.all_person_see_background_detail, R.id.my_contacts_can_see_background_detail };

	@After
	public void tearDown() {
		StartApp.stop();
	}

	private static CheckBox box(Activity a, int row) {
		return (CheckBox) a.findViewById(row).findViewById(R.id.check_button);
	}

	private static String checked(Activity a) {
		StringBuilder b = new StringBuilder();
		for (int row : ROWS) b.append(box(a, row).isChecked() ? 1 : 0);
		return b.toString();
	}

	@Test
	public void switchesAreSavedToBackendAndReadBack() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Activity privacy = SafeSteps.mine(main, R.id.btn_my_privacy);
		assertEquals("00000000000", checked(privacy));
		box(privacy, R.id.find_me_by_number).performClick();
		box(privacy, R.id.card_layout).performClick();
		box(privacy, R.id.all_can_see_detail).performClick();// “所有人”连带“我的联系人”
		assertEquals("10100001100", checked(privacy));
		ContactsSteps.tap(privacy, R.id.left_button);
		assertEquals(0x1 | 0x10 | 0x80 | 0x100, Host.user(AccountSteps.PHONE).getInt("privacy"));


		// 用户在别处建了分组“同学”，重新登录后手机上有这个分组
		Host.profile(Host.user(AccountSteps.PHONE).getString("id"), "groups",
				new JSONArray().put(new JSONObject().put("id", "901").put("name", "同学").put("time", 1)));
		main = SafeSteps.relogin(SafeSteps.settings(main), AccountSteps.PASSWORD);
		privacy = SafeSteps.mine(main, R.id.btn_my_privacy);
		assertEquals("10100001100", checked(privacy));

		// 详情开着“所有人”时给背景选分组“同学”并返回；再打开这页又返回，背景仍只给这个分组看（0x1000）
		Activity groups = ContactsSteps.tap(privacy, R.id.show_background_layout);
		MeSteps.tap(groups, "同学");
		groups.findViewById(R.id.right_button).performClick();
		MeSteps.back(groups, privacy);
		ContactsSteps.tap(privacy, R.id.left_button);
		assertEquals(0x1 | 0x10 | 0x80 | 0x100 | 0x1000, Host.user(AccountSteps.PHONE).getInt("privacy"));
		ContactsSteps.tap(SafeSteps.mine(main, R.id.btn_my_privacy), R.id.left_button);
		assertEquals(0x1 | 0x10 | 0x80 | 0x100 | 0x1000, Host.user(AccountSteps.PHONE).getInt("privacy"));
	}
}
