package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.message.ChatSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 手机联系人李四的号码注册了账号，推送亮起通讯录页的“新注册的好友”；点进去列出李四和他注册的时刻（我注册时已是账号的王五不算） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewlyRegisteredJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void contactWhoRegisteredShows() throws Exception {
		// The host and push server start before the app, so the app can connect when it opens.
		Host.start();
		Host.pushServer();
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		String me = Host.user(AccountSteps.PHONE).getString("id");
		// Waits for the push flag before adding 李四, so the notice has a connection to arrive on.
		ChatSteps.await(() -> Host.im(me).getBoolean("push"));
		View entrance = main.findViewById(R.id.new_regist_friend);
		assertEquals(View.GONE, entrance.getVisibility());

		Host.addUser(FriendsSteps.LI, "李四", "li1234");
		ChatSteps.await(() -> entrance.getVisibility() == View.VISIBLE);
		entrance.performClick();
		Activity list = StartApp.next(main);
		assertEquals(Arrays.asList("李四"), FriendsSteps.texts(list, R.id.listView, R.id.name_textView));
		// "刚刚" is the relative time shown for a registration a moment ago.
		assertEquals(Arrays.asList("刚刚"), FriendsSteps.texts(list, R.id.listView, R.id.time_text));// 后台给的注册时刻
	}
}
