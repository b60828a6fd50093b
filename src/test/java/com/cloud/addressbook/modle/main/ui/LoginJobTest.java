package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A wrong password is refused with code_20. The right one reaches the main screen and marks the
 * user online.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void wrongPasswordIsRefusedThenRightOneLogsIn() throws Exception {
		// Register and log out first, so the account exists and the next launch opens the login
		// page.
		AccountSteps.logout(AccountSteps.profile(AccountSteps.register()));
		Activity login = StartApp.next(StartApp.launch());
		assertTrue(login instanceof LoginActivity);

		// The phone number is never typed; the test relies on the login page already holding it.
		AccountSteps.type(login, R.id.password_edittext, "wrong1");
		login.findViewById(R.id.login_button).performClick();
		StartApp.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code_20), ShadowToast.getTextOfLatestToast());
		// A refused login clears the password field and starts no other screen.
		assertEquals("", ((EditText) login.findViewById(R.id.password_edittext)).getText().toString());
		assertNull(StartApp.next(login));

		AccountSteps.type(login, R.id.password_edittext, AccountSteps.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		StartApp.settle();
		assertTrue(StartApp.next(login) instanceof MainTabActivity);
		assertTrue(Host.user(AccountSteps.PHONE).getBoolean("online"));
	}
}
