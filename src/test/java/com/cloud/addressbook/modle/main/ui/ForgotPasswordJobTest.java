package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.mine.SafeSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void codeSentToPhoneResetsPasswordAndNewOneLogsIn() throws Exception {
		Activity login = AccountSteps.logout(AccountSteps.profile(AccountSteps.register()));
		login.findViewById(R.id.login_question).performClick();
		StartApp.settle();
		SafeSteps.tapInDialog(SafeSteps.str(R.string.find_by_mobile));
		Activity find = StartApp.next(login);
		assertTrue(find instanceof FindByMobileActivity);

		AccountSteps.type(find, R.id.number_text, AccountSteps.PHONE);
		find.findViewById(R.id.code_text).performClick();
		StartApp.settle();
		AccountSteps.type(find, R.id.verify_code_et, SafeSteps.wrongCode(AccountSteps.PHONE));
		AccountSteps.type(find, R.id.pwd_input_et, "new456");
		find.findViewById(R.id.next_btn).performClick();
		StartApp.settle();
		SafeSteps.assertToast(R.string.code_7);

		AccountSteps.type(find, R.id.verify_code_et, Host.code(AccountSteps.PHONE));
		find.findViewById(R.id.next_btn).performClick();
		StartApp.settle();
		SafeSteps.assertToast(R.string.s2_reset_password_succ);
		assertTrue(find.isFinishing());

		AccountSteps.type(login, R.id.password_edittext, "new456");
		assertTrue(SafeSteps.tap(login, R.id.login_button) instanceof MainTabActivity);
	}
}
