package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import org.robolectric.shadows.ShadowDialog;

/** 账号类用例共用的步骤：像用户一样从启动器走注册、填资料、退出 */
public class AccountSteps {

	/**
	 * Every account test registers with this number and password, and Host lookups are keyed by
	 * PHONE.
	 */
	public static final String PHONE = "13800000001", PASSWORD = "abc123";

	/**
	 * Taps the right-hand button of the newest dialog, then lets pending work run so the next step
	 * sees its outcome.
	 */
	public static void confirmDialog() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
		StartApp.settle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 启动器 → 引导 → 注册：取短信验证码、设密码，停在填资料界面 */
	public static Activity register() throws Exception {
		Activity a = StartApp.launch();
		// Settle before next so the splash has moved on to the guide.
		StartApp.settle();
		a = StartApp.next(a);
		a.findViewById(R.id.start_btn).performClick();
		a = StartApp.next(a);
		a.findViewById(R.id.regist_button).performClick();
		a = StartApp.next(a);
		type(a, R.id.number_text, PHONE);
		// Asking for a code opens a dialog. It is confirmed before the code is read back from
		// Host.
		a.findViewById(R.id.code_text).performClick();
		confirmDialog();
		type(a, R.id.verify_code_et, Host.code(PHONE));
		type(a, R.id.pwd_input_et, PASSWORD);
		a.findViewById(R.id.next_btn).performClick();
		StartApp.settle();
		return StartApp.next(a);
	}

	/** 填姓名、性别，进入主界面 */
	public static Activity profile(Activity inputName) throws Exception {
		type(inputName, R.id.name_editText, "张三");
		inputName.findViewById(R.id.men).performClick();
		inputName.findViewById(R.id.next_button).performClick();
		StartApp.settle();
		return StartApp.next(inputName);
	}

	/** 我 → 设置 → 退出登录 → 确认 */
	public static Activity logout(Activity main) throws Exception {
		((RadioButton) main.findViewById(R.id.radio3)).performClick();
		// Settle so the tab switch shows its page before settings is tapped.
		StartApp.settle();
		main.findViewById(R.id.settings_layout).performClick();
		Activity settings = StartApp.next(main);
		settings.findViewById(R.id.exit_layout).performClick();
		confirmDialog();
		Activity login = StartApp.next(settings);
		assertTrue(login instanceof LoginActivity);
		return login;
	}
}
