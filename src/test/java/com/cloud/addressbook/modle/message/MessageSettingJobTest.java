package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void pinsMutesStartsAGroupWithThePeerAndClearsTheHistory() throws Exception {
		Activity main = ChatSteps.mainWithContacts();
		String me = ChatSteps.me(), wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"), li = Host.user("13700000003").getString("id");
		Host.send(wang, me, ChatSteps.text("你好"));
		StartApp.settle();
		ChatSteps.notificationsOn(main);
		ListView list = ChatSteps.messages(main);
		Activity chat = ChatSteps.open(main, list, 0);
		Activity settings = settings(chat);
		// Shown because Wang is a registered contact.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.un_stranger_layout).getVisibility());

		// 置顶、免打扰：掩码存在云端王五的记录上
		check(settings, R.id.top_message).performClick();
		StartApp.settle();
		check(settings, R.id.stop_message).performClick();
		StartApp.settle();
		// Pin and mute both on give 3. Turning mute off below leaves 1, so pin is bit 1 and mute
		// bit 2.
		assertEquals(3, wangRecord().getInt("message"));

		settings.findViewById(R.id.create_group_chat).performClick();
		Activity select = StartApp.next(settings);
		ChatSteps.tap(select.findViewById(R.id.listView), "李四");
		select.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		Activity group = StartApp.next(select);
		assertEquals("张三的群", ((TextView) group.findViewById(R.id.title_textView)).getText().toString());
		// The group id comes from the first message delivered to Li. Members are compared as a
		// set, so order is not checked.
		JSONArray members = Host.chatGroup(Host.inbox(li).getJSONObject(0).getString("to")).getJSONArray("members");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < members.length(); i++) {
			ids.add(members.getString(i));
		}
		assertEquals(new HashSet<String>(Arrays.asList(me, wang, li)), ids);

		settings.findViewById(R.id.clean_item).performClick();
		AccountSteps.confirmDialog();
		assertTrue(settings.isFinishing());
		MeSteps.comeBack(chat);
		// Two non-message rows remain after clearing, so count - 2 is the number of messages: 0.
		assertEquals(0, ChatSteps.history(chat).getAdapter().getCount() - 2);
		// 置顶的王五仍在李四更新的消息之上
		Host.send(li, me, ChatSteps.text("在吗"));
		StartApp.settle();
		assertEquals("李四", ChatSteps.rowText(list, 1, R.id.name_tv));
		assertEquals("王五", ChatSteps.rowText(list, 0, R.id.name_tv));
		// A cleared conversation shows an empty last message.
		assertEquals("", ChatSteps.rowText(list, 0, R.id.message_tv));

		// 退出（系统随之结束关掉的主界面，停掉它的服务）再登录，同步从云端读回掩码：王五的消息不提醒，设置里两个开关仍开着；
		// 关掉免打扰后他的消息又有提醒
		Activity login = AccountSteps.logout(main);
		// Destroying the main screen stops its service before the next login starts a fresh one.
		ContactsSteps.destroy(main);
		AccountSteps.type(login, R.id.password_edittext, AccountSteps.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		StartApp.settle();
		main = StartApp.next(login);
		Host.send(wang, me, ChatSteps.text("在吗"));
		StartApp.settle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The mute mask was read back from the host at login, so Wang's message raises no
		// notification.
		assertEquals(0, shadowOf(nm).size());
		settings = settings(ChatSteps.open(main, ChatSteps.messages(main), 0));
		assertTrue(check(settings, R.id.top_message).isChecked());
		assertTrue(check(settings, R.id.stop_message).isChecked());
		check(settings, R.id.stop_message).performClick();
		StartApp.settle();
		assertEquals(1, wangRecord().getInt("message"));
		Host.send(wang, me, ChatSteps.text("明天见"));
		StartApp.settle();
		// Once unmuted, Wang's message posts notification id 1 titled with his name.
		assertEquals("王五", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
	}

	/** 聊天界面右上角进聊天设置 */
	private static Activity settings(Activity chat) throws Exception {
		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);
		StartApp.settle();
		return settings;
	}

	private static CheckBox check(Activity a, int item) {
		return (CheckBox) a.findViewById(item).findViewById(R.id.check_button);
	}

	/** 云端我的通讯录里王五那条记录 */
	private static JSONObject wangRecord() throws Exception {
		JSONArray all = Host.contacts(AccountSteps.PHONE);
		for (int i = 0; i < all.length(); i++) {
			if ("王五".equals(all.getJSONObject(i).getString("username"))) return all.getJSONObject(i);
		}
		return null;
	}
}
