package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 通讯录页按字母列出手机联系人，“已注册用户”只列后台认得的；登录时同步云端的变化 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsListJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void listsUnderLettersAndSwitchesToRegistered() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// Letter rows come before their contacts: C for 陈晨, L for 李四, W for 王五.
		assertEquals(Arrays.asList("C", "陈晨", "L", "李四", "W", "王五"), ContactsSteps.rows(main));

		main.findViewById(R.id.registerd_rb).performClick();
		StartApp.settle();
		// Only Wang Wu's number belongs to an account.
		assertEquals(Arrays.asList("W", "王五"), ContactsSteps.rows(main));

		// 退出后李四的号码注册了账号；再登录时同步带来这一变化
		main.findViewById(R.id.all_contact_rb).performClick();
		StartApp.settle();
		Activity login = AccountSteps.logout(main);
		Host.addUser("13700000003", "李四", "li1234");
		AccountSteps.type(login, R.id.password_edittext, AccountSteps.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		StartApp.settle();
		main = StartApp.next(login);
		ContactsSteps.openContacts(main);
		main.findViewById(R.id.registerd_rb).performClick();
		StartApp.settle();
		assertEquals(Arrays.asList("L", "李四", "W", "王五"), ContactsSteps.rows(main));
	}
}
