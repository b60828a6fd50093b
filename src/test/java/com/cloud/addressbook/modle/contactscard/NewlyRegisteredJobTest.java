package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J20 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewlyRegisteredJobTest {

	@Before
	@After
	public void freshProcess() {
		StartApp.stop();
		FriendsSteps.freshProcess();
	}

	@Test
	public void contactWhoRegisteredShows() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		System.out.println("V0 " + main.findViewById(R.id.new_regist_friend).getVisibility());
		Activity login = AccountSteps.logout(main);
		Host.addUser(FriendsSteps.LI, "李四", "li1234");
		AccountSteps.type(login, R.id.password_edittext, AccountSteps.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		StartApp.settle();
		main = ContactsSteps.openContacts(StartApp.next(login));
		System.out.println("V1 " + main.findViewById(R.id.new_regist_friend).getVisibility());
		main.findViewById(R.id.new_regist_friend).performClick();
		Activity n = StartApp.next(main);
		System.out.println("V2 " + FriendsSteps.texts(n, R.id.listView, R.id.name_textView));
	}
}
