package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Filling in name and sex after registration reaches the main screen and saves both on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void nameAndSexReachMainScreenOnline() throws Exception {
		assertTrue(AccountSteps.profile(AccountSteps.register()) instanceof MainTabActivity);
		JSONObject user = Host.user(AccountSteps.PHONE);
		assertEquals("张三", user.getString("username"));
		// profile taps the men button, which the host stores as sex 1.
		assertEquals(1, user.getInt("sex"));
		assertTrue(user.getBoolean("online"));
	}
}
