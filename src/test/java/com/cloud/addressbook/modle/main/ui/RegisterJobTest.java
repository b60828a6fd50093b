package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void registersPhoneWithSmsCodeAndPassword() throws Exception {
		Activity a = AccountSteps.register();
		assertTrue(a instanceof InputNameActivity);
		JSONObject user = Host.user(AccountSteps.PHONE);
		// The host stores the number with 86 and a space in front.
		assertEquals("86 " + AccountSteps.PHONE, user.getString("mobile"));
		// Registration on its own opens exactly one session.
		assertEquals(1, user.getInt("sessions"));
		assertEquals(user.getString("id"), SharedPrefrenceUtil.getInstance().getString("user_id"));
		assertEquals(AccountSteps.PHONE, SharedPrefrenceUtil.getInstance().getString("phone_number"));
		// A non-empty cookie shows that the app kept the session, not only the host.
		assertTrue(AddressBookApplication.getApplication().getCookieID().length() > 0);
	}
}
