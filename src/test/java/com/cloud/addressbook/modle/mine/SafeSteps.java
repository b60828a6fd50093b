package com.cloud.addressbook.modle.mine;

import static com.cloud.addressbook.modle.contactscard.ContactsSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置、账号与安全、找回密码用例共用的步骤 */
public class SafeSteps {

	public static String str(int id) {
		// Uses the application context, so no activity is needed.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static void assertToast(int id) {
		// Only the latest toast is compared; earlier ones go unchecked.
		assertEquals(str(id), ShadowToast.getTextOfLatestToast());
	}

	/** 点最近弹出的对话框（如底部菜单）里文字为 text 的按钮 */
	public static void tapInDialog(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// If nothing matches, nothing is clicked and no error is raised.
		click(d.getWindow().getDecorView(), text);
		StartApp.settle();
	}

	private static boolean click(View v, String text) {
		// Needs an exact text match, unlike MeSteps.text, which matches a substring and needs the
		// view shown.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// performClick returns false for a view without a listener, so the search moves on to
			// later views.
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** 主界面 → 我 → id 所指的一项 */
	public static Activity mine(Activity main, int id) throws Exception {
		((RadioButton) main.findViewById(R.id.radio3)).performClick();
		StartApp.settle();
		return tap(main, id);
	}

	/** 主界面 → 我 → 设置 */
	public static Activity settings(Activity main) throws Exception {
		return mine(main, R.id.settings_layout);
	}

	/** 设置 → 账号与安全 */
	public static Activity safeAccount(Activity settings) throws Exception {
		return tap(settings, R.id.account_and_safe);
	}

	/** 账号与安全 → 邮箱一行（未绑定时是绑定页，已绑定时先到更换页）→ 填邮箱，取邮件验证码，停在填验证码页 */
	public static Activity mailCode(Activity safe, String mail) throws Exception {
		Activity bind = tap(safe, R.id.email_layout);
		// When an address is already bound, the row opens the change page first, and change_button
		// leads on to the bind form.
		if (bind instanceof ChangeBindEmailActivity) bind = tap(bind, R.id.change_button);
		AccountSteps.type(bind, R.id.email_text, mail);
		return tap(bind, R.id.submit_button);
	}

	/** 设置 → 退出登录，返回登录页 */
	public static Activity logout(Activity settings) throws Exception {
		settings.findViewById(R.id.exit_layout).performClick();
		AccountSteps.confirmDialog();
		// The screen started after settings is the login page.
		return StartApp.next(settings);
	}

	/** 在登录页用 password 登录，返回登录后打开的界面 */
	public static Activity login(Activity login, String password) throws Exception {
		AccountSteps.type(login, R.id.password_edittext, password);
		return tap(login, R.id.login_button);
	}

	/** 设置 → 退出登录 → 用 password 重新登录 */
	public static Activity relogin(Activity settings, String password) throws Exception {
		return login(logout(settings), password);
	}

	/** 协议页（AppProtocolActivity）的网页视图所载网页的内容 */
	public static String page(Activity protocol) throws Exception {
		// Under Robolectric the WebView loads nothing, so its last URL is fetched directly and
		// decoded as UTF-8.
		return new String(fetch(shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl()), StandardCharsets.UTF_8);
	}

	/** 地址上的文件，像应用那样用 HTTP 取 */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes needs Java 9 or later.
			return in.readAllBytes();
		}
	}

	/** 一个与 code 不同的六位验证码 */
	public static String wrongCode(String account) {
		// Returns whichever of 000000 and 111111 differs from the current code, so it is always
		// wrong.
		return "000000".equals(Host.code(account)) ? "111111" : "000000";
	}
}
