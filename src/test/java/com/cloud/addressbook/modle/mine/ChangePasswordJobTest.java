package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/**
	 * Fills the old, new and repeat fields in that order, then taps submit. A refused change
	 * leaves the screen open, so the same screen can be used for a second try.
	 */
	private static void submit(Activity a, String old, String pw, String repeat) throws Exception {
		AccountSteps.type(a, R.id.old_password, old);
		AccountSteps.type(a, R.id.new_password, pw);
		AccountSteps.type(a, R.id.repeat_password, repeat);
		ContactsSteps.tap(a, R.id.submit_button);
	}

	@Test
	public void newPasswordLogsIn() throws Exception {
		Activity settings = SafeSteps.settings(AccountSteps.profile(AccountSteps.register()));
		Activity change = ContactsSteps.tap(SafeSteps.safeAccount(settings), R.id.change_layout);
		assertTrue(change instanceof ChangePasswordActivity);
		submit(change, AccountSteps.PASSWORD, "new456", "new456");
		SafeSteps.assertToast(R.string.change_succ);
		assertTrue(change.isFinishing());
		assertTrue(SafeSteps.relogin(settings, "new456") instanceof MainTabActivity);
	}

	/** 原密码由后台核对，两次输入不一致在本地拒绝；都不改密码 */
	@Test
	public void wrongOldPasswordAndMismatchAreRefused() throws Exception {
		Activity settings = SafeSteps.settings(AccountSteps.profile(AccountSteps.register()));
		Activity change = ContactsSteps.tap(SafeSteps.safeAccount(settings), R.id.change_layout);
		submit(change, "wrong1", "new456", "new456");
		SafeSteps.assertToast(R.string.code_20);
		// The old password is right this time, so the mismatched repeat is the only thing that can
		// refuse the change.
		submit(change, AccountSteps.PASSWORD, "new456", "new789");
		SafeSteps.assertToast(R.string.repeat_password_is_diffrent);
		assertFalse(change.isFinishing());
		// A refused change never finishes the screen, so it is closed here by hand.
		change.finish();
		// Logging in with the new password fails with the same code_20 toast, which shows the
		// password never changed.
		assertNull(SafeSteps.relogin(settings, "new456"));
		SafeSteps.assertToast(R.string.code_20);
	}
}
