package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Password recovery from the login page, either by SMS code or by a code mailed to a bound
 * address. In both paths a wrong code is refused with code_7, and the new password then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

	private static final String MAIL = "zhang@example.com";

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 登录页 → 登录遇到问题 → 底部菜单里的一项 */
	private static Activity loginProblem(Activity login, int item) throws Exception {
		login.findViewById(R.id.login_question).performClick();
		StartApp.settle();
		// The menu item is found by its text, so the string resource must match what the menu
		// shows.
		SafeSteps.tapInDialog(SafeSteps.str(item));
		return StartApp.next(login);
	}

	@Test
	public void codeSentToPhoneResetsPasswordAndNewOneLogsIn() throws Exception {
		Activity login = AccountSteps.logout(AccountSteps.profile(AccountSteps.register()));
		Activity find = loginProblem(login, R.string.find_by_mobile);
		assertTrue(find instanceof FindByMobileActivity);

		AccountSteps.type(find, R.id.number_text, AccountSteps.PHONE);
		ContactsSteps.tap(find, R.id.code_text);
		// Type a wrong code first on the same form. The retry below only replaces the code, so the
		// new password typed here is reused.
		AccountSteps.type(find, R.id.verify_code_et, SafeSteps.wrongCode(AccountSteps.PHONE));
		AccountSteps.type(find, R.id.pwd_input_et, "new456");
		ContactsSteps.tap(find, R.id.next_btn);
		SafeSteps.assertToast(R.string.code_7);

		AccountSteps.type(find, R.id.verify_code_et, Host.code(AccountSteps.PHONE));
		ContactsSteps.tap(find, R.id.next_btn);
		SafeSteps.assertToast(R.string.s2_reset_password_succ);
		// Success closes the recovery screen, leaving the login page kept from logout.
		assertTrue(find.isFinishing());

		assertTrue(SafeSteps.login(login, "new456") instanceof MainTabActivity);
	}

	/** 经安全中心用绑定的邮箱找回：邮件验证码填错被拒，填对后回到登录页，新密码登录 */
	@Test
	public void codeSentToBoundMailResetsPassword() throws Exception {
		// Bind MAIL through the safety center first, so there is a bound address to recover with.
		Activity settings = SafeSteps.settings(AccountSteps.profile(AccountSteps.register()));
		Activity code = SafeSteps.mailCode(SafeSteps.safeAccount(settings), MAIL);
		AccountSteps.type(code, R.id.code_edittext, Host.code(MAIL));
		ContactsSteps.tap(code, R.id.regist_button);
		Activity login = SafeSteps.logout(settings);
		Activity find = ContactsSteps.tap(loginProblem(login, R.string.s2_safe_center), R.id.find_by_email_layout);
		AccountSteps.type(find, R.id.mail_edit, MAIL);
		code = ContactsSteps.tap(find, R.id.next_button);
		assertTrue(code instanceof CheckPasswordMailCodeActivity);

		AccountSteps.type(code, R.id.code_edittext, SafeSteps.wrongCode(MAIL));
		AccountSteps.type(code, R.id.pwd_input_et, "new456");
		ContactsSteps.tap(code, R.id.next_button);
		SafeSteps.assertToast(R.string.code_7);
		AccountSteps.type(code, R.id.code_edittext, Host.code(MAIL));
		ContactsSteps.tap(code, R.id.next_button);
		SafeSteps.assertToast(R.string.s2_reset_password_succ);
		// Both recovery screens close and the login page stays open, so the login below reuses it.
		assertTrue(code.isFinishing() && find.isFinishing() && !login.isFinishing());
		assertTrue(SafeSteps.login(login, "new456") instanceof MainTabActivity);
	}
}
