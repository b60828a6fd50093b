package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobTest {

	private static final String MAIL = "zhang@example.com", NEW_MAIL = "zhang3@example.com", NEW_PHONE = "13900000003";

	@After
	public void tearDown() {
		StartApp.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 账号与安全 → 手机号 → 更换 → 填新号码、确认发送，停在填短信验证码页 */
	private static Activity phoneCode(Activity safe, String phone) throws Exception {
		Activity regist = ContactsSteps.tap(ContactsSteps.tap(safe, R.id.number_layout), R.id.change_phone_btn);
		AccountSteps.type(regist, R.id.number_text, phone);
		regist.findViewById(R.id.next_button).performClick();
		AccountSteps.confirmDialog();
		return StartApp.next(regist);
	}

	@Test
	public void bindAndRebindMailChangePhoneBindAndUnbindQq() throws Exception {
		Activity safe = SafeSteps.safeAccount(SafeSteps.settings(AccountSteps.profile(AccountSteps.register())));
		// Binding the second address replaces the first in smail.
		for (String mail : new String[] { MAIL, NEW_MAIL }) {
			Activity code = SafeSteps.mailCode(safe, mail);
			// Host.code returns the code last sent to that address.
			AccountSteps.type(code, R.id.code_edittext, Host.code(mail));
			ContactsSteps.tap(code, R.id.regist_button);
			SafeSteps.assertToast(R.string.change_succ);
			assertEquals(mail, Host.user(AccountSteps.PHONE).getString("smail"));
		}

		Activity code = phoneCode(safe, NEW_PHONE);
		AccountSteps.type(code, R.id.code_edittext, Host.code(NEW_PHONE));
		// A correct code returns to the account-security screen, which the tap returns.
		safe = ContactsSteps.tap(code, R.id.regist_button);
		SafeSteps.assertToast(R.string.rebind_successed);
		// The host stores the number with an "86 " prefix. The screen shows it bare.
		assertEquals("86 " + NEW_PHONE, Host.user(NEW_PHONE).getString("mobile"));
		assertEquals(NEW_PHONE, text(safe, R.id.number_text));
		// Changing the phone keeps the bound mail.
		assertEquals(NEW_MAIL, text(safe, R.id.email_text));

		// Queues a QQ sign-in result, so tapping the QQ row binds without further screens.
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME).deliver("qq-3003", "小王");
		ContactsSteps.tap(safe, R.id.qq_layout);
		assertEquals("小王", text(safe, R.id.qq_text));
		assertEquals("qq-3003", Host.user(NEW_PHONE).getString("sqq"));
		ContactsSteps.tap(safe, R.id.qq_layout);
		// Tapping a bound QQ asks to unbind. On confirm, sqq becomes an empty string.
		AccountSteps.confirmDialog();
		assertEquals(SafeSteps.str(R.string.bind), text(safe, R.id.qq_text));
		assertEquals("", Host.user(NEW_PHONE).getString("sqq"));
	}

	/** 邮件、短信验证码填错都以“验证码错误”拒绝，邮箱、号码不变 */
	@Test
	public void wrongCodesAreRefused() throws Exception {
		Activity safe = SafeSteps.safeAccount(SafeSteps.settings(AccountSteps.profile(AccountSteps.register())));
		Activity code = SafeSteps.mailCode(safe, MAIL);
		AccountSteps.type(code, R.id.code_edittext, SafeSteps.wrongCode(MAIL));
		ContactsSteps.tap(code, R.id.regist_button);
		SafeSteps.assertToast(R.string.code_7);
		// A refused mail code leaves smail absent, not empty.
		assertFalse(Host.user(AccountSteps.PHONE).has("smail"));

		code = phoneCode(safe, NEW_PHONE);
		AccountSteps.type(code, R.id.code_edittext, SafeSteps.wrongCode(NEW_PHONE));
		ContactsSteps.tap(code, R.id.regist_button);
		SafeSteps.assertToast(R.string.code_7);
		// A refused SMS code keeps the old number's account and creates none for the new one.
		assertTrue(Host.user(AccountSteps.PHONE) != null && Host.user(NEW_PHONE) == null);
	}
}
