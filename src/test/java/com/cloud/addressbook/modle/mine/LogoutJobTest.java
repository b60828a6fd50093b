package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.main.ui.LoginActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void logoutFromSettingsEndsSessionAndShowsLogin() throws Exception {
		Activity settings = SafeSteps.settings(AccountSteps.profile(AccountSteps.register()));
		settings.findViewById(R.id.exit_layout).performClick();
		// The right button of the logout dialog confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
		// 退出登录清掉聊天用户后、聊天服务停下之前，到了 30 秒一次的心跳
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		StartApp.settle();
		assertTrue(StartApp.next(settings) instanceof LoginActivity);
		// Logging out leaves an empty cookie ID, not null.
		assertEquals("", AddressBookApplication.getApplication().getCookieID());
		JSONObject user = Host.user(AccountSteps.PHONE);
		// The backend session count drops to zero.
		assertEquals(0, user.getInt("sessions"));
		// 后台的连接线程读到断开才记下离线，稍等它
		for (int i = 0; i < 50 && user.getBoolean("online"); i++) {
			// At most 50 polls of 100 ms, about 5 seconds, before the final assertion fails.
			Thread.sleep(100);
			user = Host.user(AccountSteps.PHONE);
		}
		assertFalse(user.getBoolean("online"));
	}
}
