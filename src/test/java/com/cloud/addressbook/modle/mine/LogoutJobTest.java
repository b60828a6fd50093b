package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void logoutFromSettingsEndsSessionAndShowsLogin() throws Exception {
		AccountSteps.logout(AccountSteps.profile(AccountSteps.register()));
		assertEquals("", AddressBookApplication.getApplication().getCookieID());
		JSONObject user = Host.user(AccountSteps.PHONE);
		assertEquals(0, user.getInt("sessions"));
		// 后台的连接线程读到断开才记下离线，稍等它
		for (int i = 0; i < 50 && user.getBoolean("online"); i++) {
			Thread.sleep(100);
			user = Host.user(AccountSteps.PHONE);
		}
		assertFalse(user.getBoolean("online"));
	}
}
