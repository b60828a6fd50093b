package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * QQ login: a failure keeps the user on the page, a first login binds the QQ id to a phone
 * account, and later logins go straight in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/**
	 * deliver and cancel are called on this platform before tapping QQ login, to set the outcome
	 * of that tap.
	 */
	private static Platform qq() {
		return ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME);
	}

	/** 登录页 → 切换账号 → 用户在 QQ 上以该账号授权后点“QQ登录”，返回下一个界面 */
	private static Activity qqLogin(Activity login, String qqId) throws Exception {
		Activity numberLogin = ContactsSteps.tap(login, R.id.account_change);
		qq().deliver(qqId, "小张");
		return ContactsSteps.tap(numberLogin, R.id.rl_reg_qq);
	}

	/** 点“QQ登录”而授权没成：停在本页，“正在加载”关掉，提示 toast */
	private static void qqFails(Activity numberLogin, String toast) throws Exception {
		assertNull(ContactsSteps.tap(numberLogin, R.id.rl_reg_qq));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstQqLoginBindsRegisteredPhoneThenLogsInDirectly() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Activity numberLogin = ContactsSteps.tap(AccountSteps.logout(main), R.id.account_change);
		// Nothing has been delivered or cancelled yet, so the tap fails with login_failure.
		qqFails(numberLogin, SafeSteps.str(R.string.login_failure));// 没有 QQ 客户端
		// A cancelled authorisation must give its own toast, distinct from the failure above.
		qq().cancel();
		qqFails(numberLogin, "已取消登录");
		qq().deliver("qq-1001", "小张");
		Activity check = ContactsSteps.tap(numberLogin, R.id.rl_reg_qq);
		assertTrue(check instanceof CheckPhoneRegisteredActivity);
		AccountSteps.type(check, R.id.number_text, AccountSteps.PHONE);
		// A registered number leads to password login for binding, with the number already filled
		// in.
		Activity bind = ContactsSteps.tap(check, R.id.next_button);
		assertTrue(bind instanceof NumberChangeLoginActivity);
		assertEquals(AccountSteps.PHONE, ((EditText) bind.findViewById(R.id.phone_edit_text)).getText().toString());
		AccountSteps.type(bind, R.id.password_edit_text, AccountSteps.PASSWORD);
		main = ContactsSteps.tap(bind, R.id.login_button);
		assertTrue(main instanceof MainTabActivity);
		// The QQ id is stored on the phone account.
		assertEquals("qq-1001", Host.user(AccountSteps.PHONE).getString("sqq"));
		Activity safe = SafeSteps.safeAccount(SafeSteps.settings(main));// 账号与安全：QQ 一行可“解除绑定”
		assertEquals(View.VISIBLE, safe.findViewById(R.id.qq_changeable_text).getVisibility());
		assertFalse(SafeSteps.str(R.string.bind).equals(((TextView) safe.findViewById(R.id.qq_text)).getText().toString()));

		// A second QQ login with the bound id skips the check and bind screens.
		main = qqLogin(AccountSteps.logout(main), "qq-1001");
		assertTrue(main instanceof MainTabActivity);
		// Sessions stay at one after logout and the QQ login.
		assertEquals(1, Host.user(AccountSteps.PHONE).getInt("sessions"));
	}

	/** 号码未注册：注册新账号，填完资料后把 QQ 账号绑到它上面 */
	@Test
	public void qqLoginWithUnregisteredPhoneRegistersAccountBoundToQq() throws Exception {
		Activity a = StartApp.launch();
		StartApp.settle();
		a = ContactsSteps.tap(StartApp.next(a), R.id.start_btn);
		qq().deliver("qq-2002", "小李");
		// From the entrance screen, go to login and then QQ; the phone check screen comes next.
		a = ContactsSteps.tap(ContactsSteps.tap(a, R.id.login_button), R.id.rl_reg_qq);
		AccountSteps.type(a, R.id.number_text, "13900000002");
		// An unregistered number leads to registration instead of binding.
		Activity regist = ContactsSteps.tap(a, R.id.next_button);
		assertTrue(regist instanceof RegistNActivity);
		assertTrue(SafeSteps.page(ContactsSteps.tap(regist, R.id.info_text)).contains("<h1>用户协议</h1>"));// 登录前：内置的协议地址
		regist.findViewById(R.id.code_text).performClick();
		AccountSteps.confirmDialog();
		AccountSteps.type(regist, R.id.verify_code_et, Host.code("13900000002"));
		AccountSteps.type(regist, R.id.pwd_input_et, AccountSteps.PASSWORD);
		regist.findViewById(R.id.next_btn).performClick();
		StartApp.settle();
		assertTrue(AccountSteps.profile(StartApp.next(regist)) instanceof MainTabActivity);
		// The QQ id and nickname given to deliver end up on the new account once the profile is
		// filled in.
		assertEquals("qq-2002", Host.user("13900000002").getString("sqq"));
		assertEquals("小李", Host.user("13900000002").getString("sqqname"));
	}
}
