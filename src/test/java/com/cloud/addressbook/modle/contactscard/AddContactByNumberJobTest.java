package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.dialing.DialerSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 通讯录页“+”→输入号码添加：空姓名被拒；新号码成为联系人，列表显示其号码，通话记录归到其名下；注册用户的号码先匹配到其名片，
 * 保存并加为好友，列表随即有他
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AddContactByNumberJobTest {

	@After
	public void tearDown() {
		// Stops the app after each test so the next starts fresh.
		StartApp.stop();
	}

	@Test
	public void addsANewNumberAndMatchesARegisteredOne() throws Exception {
		Activity inputName = ContactsSteps.registerWithContacts();
		Host.addUser("13600000004", "赵六", "zhao123");
		// Logged before the contact exists, so the later call-log check shows the call moved under
		// the new name.
		ContactsSteps.logCall("13500000005", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000, 30);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(inputName));
		Activity add = ContactsSteps.tap(ContactsSteps.tap(main, R.id.image_right_button), R.id.input_phone_holder);

		AccountSteps.type(add, R.id.number_input_et, "13500000005");
		// Done stays disabled without a name, yet performClick still runs its handler, which shows
		// the prompt toast.
		assertFalse(add.findViewById(R.id.done_btn).isEnabled());
		add.findViewById(R.id.done_btn).performClick();
		assertEquals("请输入姓名和号码", ShadowToast.getTextOfLatestToast());

		AccountSteps.type(add, R.id.name_et, "孙七");
		add.findViewById(R.id.done_btn).performClick();
		StartApp.settle();
		assertEquals(add.getString(R.string.add_new_contact_successed), ShadowToast.getTextOfLatestToast());
		// Letter headers precede names; the new contact lands under S.
		assertEquals(Arrays.asList("C", "陈晨", "L", "李四", "S", "孙七", "W", "王五"), ContactsSteps.rows(main));
		assertTrue(ContactsSteps.texts(main).containsAll(Arrays.asList("孙七", "13500000005")));
		// The cloud record keeps the number with a leading 86 and a space.
		assertEquals("86 13500000005", ContactCardJobTest.record(AccountSteps.PHONE, "孙七").getString("mobile"));
		// 这个号码的通话记录归到新联系人名下
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		// "(1)" counts the single logged call.
		assertEquals(Arrays.asList("孙七  (1)"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));
		ContactsSteps.openContacts(main);

		add = ContactsSteps.tap(ContactsSteps.tap(main, R.id.image_right_button), R.id.input_phone_holder);
		AccountSteps.type(add, R.id.name_et, "老赵");
		AccountSteps.type(add, R.id.number_input_et, "13600000004");
		// This number belongs to the user added on Host, so done opens the match screen instead of
		// saving.
		Activity match = ContactsSteps.tap(add, R.id.done_btn);
		assertTrue(ContactsSteps.texts(match).containsAll(Arrays.asList(match.getString(R.string.matched_with_ccloud_user), "赵六", "13600000004")));
		// 保存并加为好友：赵六存进我的通讯录（关联其账号），再去发好友申请
		Activity friend = ContactsSteps.tap(match, R.id.merge_btn);
		assertTrue(friend instanceof AddFriendActivity);
		// Saved under the card name 赵六, not the typed 老赵, with cid linking the account.
		assertEquals(Host.user("13600000004").getString("id"), ContactCardJobTest.record(AccountSteps.PHONE, "赵六").getString("cid"));
		assertEquals(Arrays.asList("C", "陈晨", "L", "李四", "S", "孙七", "W", "王五", "Z", "赵六"), ContactsSteps.rows(main));
	}
}
