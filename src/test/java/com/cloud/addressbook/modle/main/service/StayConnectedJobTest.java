package com.cloud.addressbook.modle.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.message.ChatSteps;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Covers the long connection: heartbeats, logging in again after the host drops the session,
 * notifying only when the app is in the background, and the indicator icons on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StayConnectedJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void beatsComesBackAfterDropNotifiesInBackgroundAndLightsPoints() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		assertTrue(Host.im(me).getBoolean("online"));
		int logins = Host.im(me).getInt("logins");
		// Advance the main looper clock by 30 seconds. At least one heartbeat is expected within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ChatSteps.await(() -> Host.im(me).getInt("beats") >= 1);

		Activity setting = ChatSteps.notificationsOn(main);
		String wang = Host.addUser("13800000003", "王五", "abc123"), group = Host.group(wang, "王五的群", me);
		// Report the app's own main screen as the top task so the app counts as foreground. A
		// message must then show in the list but post no notification.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main, MainTabActivity.class);
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));
		// Drop the session on the host before sending, so the message arrives only if the client
		// logs in again. The logins counter checks this.
		Host.drop(me);
		Host.send(wang, group, ChatSteps.text("在吗"));
		StartApp.settle();
		assertTrue(Host.im(me).getInt("logins") > logins);
		ListView list = ChatSteps.messages(main);
		assertEquals("在吗", ChatSteps.rowText(list, 0, R.id.message_tv));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));

		// An empty task list puts the app in the background, where the next message must post
		// notification id 1.
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		Host.send(wang, group, ChatSteps.text("晚上见"));
		StartApp.settle();
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("王五", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(main.getString(R.string.simple_msg_notification), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Host.point(me, 5, 0);
		Host.pushServer();
		main = ChatSteps.restart(setting, main);
		main.findViewById(R.id.radio1).performClick();
		Activity m = main;
		// Wait until the host reports push and the first indicator is shown. The other indicator
		// stays hidden until the second point call below.
		ChatSteps.await(() -> Host.im(me).getBoolean("push") && shown(m, R.id.recommond_friends_iv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.contact_list_icon).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.new_regist_friend).getVisibility());
		Host.point(me, 16, 0);
		ChatSteps.await(() -> shown(m, R.id.new_regist_friend));
	}

	/**
	 * Returns false when the view is not in the current layout, so callers can wait for a view
	 * that appears later.
	 */
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
