package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.message.ChatSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMessageSettingJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void switchesAreSavedAndDecideTheNotification() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		main.findViewById(R.id.radio3).performClick();
		StartApp.settle();
		main.findViewById(R.id.settings_layout).performClick();
		Activity more = StartApp.next(main);
		more.findViewById(R.id.new_message_setting).performClick();
		Activity setting = StartApp.next(more);
		// Notifications start off, with the detail options hidden.
		assertFalse(check(setting, R.id.main_turn).isChecked());
		assertEquals(View.GONE, setting.findViewById(R.id.main_layout).getVisibility());

		check(setting, R.id.main_turn).performClick();
		StartApp.settle();
		check(setting, R.id.show_msg_detail).performClick();
		StartApp.settle();
		// With both switches on, newmsg is 15. Turning detail off gives 11 and turning the main
		// switch off gives 3. So detail is worth 4 (15 - 11) and the main switch 8 (11 - 3).
		assertEquals(15, Host.user(AccountSteps.PHONE).getInt("newmsg"));

		String li = Host.addUser("13800000002", "李四", "abc123"), wang = Host.addUser("13800000003", "王五", "abc123");
		// A three-member group lets messages arrive from two different senders.
		String group = Host.group(wang, "王五的群", me, li);
		Host.send(wang, group, ChatSteps.text("晚上吃饭"));
		StartApp.settle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every message uses notification id 1, so each new message replaces the last one.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("王五", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("王五的群 晚上吃饭", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Turning notifications on brings vibration with them.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertTrue(ChatSteps.beeping());

		check(setting, R.id.show_msg_detail).performClick();
		StartApp.settle();
		assertEquals(11, Host.user(AccountSteps.PHONE).getInt("newmsg"));
		Host.send(li, group, ChatSteps.text("好的"));
		StartApp.settle();
		n = shadowOf(nm).getNotification(1);
		assertEquals("李四", n.extras.getString(Notification.EXTRA_TITLE));
		// With detail off, the text becomes the generic simple_msg_notification string, while the
		// title still names the sender.
		assertEquals(setting.getString(R.string.simple_msg_notification), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		check(setting, R.id.main_turn).performClick();
		StartApp.settle();
		assertEquals(3, Host.user(AccountSteps.PHONE).getInt("newmsg"));
		assertEquals(View.GONE, setting.findViewById(R.id.main_layout).getVisibility());
		Host.send(wang, group, ChatSteps.text("明天见"));
		StartApp.settle();
		// With the main switch off, the old notification object stays and nothing new is posted.
		assertTrue(n == shadowOf(nm).getNotification(1));
		assertEquals(1, shadowOf(nm).size());
	}

	private static CheckBox check(Activity a, int item) {
		// Each setting row holds its CheckBox under the id check_button.
		return (CheckBox) a.findViewById(item).findViewById(R.id.check_button);
	}
}
