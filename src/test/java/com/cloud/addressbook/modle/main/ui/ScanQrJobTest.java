package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J24：消息页“+”菜单里的扫一扫打开扫描器；镜头前是另一个账号名片上的用户号时，扫描器带着这段文字结束，
 * 应用以 startActivity 打开扫描器，不取它的结果，停在原处；没有扫到东西时扫描器不带结果结束
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void scannerReturnsTheCardCode() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Host.addUser("13900000002", "王五", "wang123");
		String code = Host.user("13900000002").getString("usercode");

		CaptureActivity.deliver(code);
		Activity scanner = scan(main);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("result"));
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());// 扫描之后应用没有再打开别的界面

		scanner = scan(main);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		assertNull(shadowOf(scanner).getResultIntent());
	}

	/** 消息页 → “+” → 扫一扫 */
	private static Activity scan(Activity main) throws Exception {
		while (shadowOf(main).getNextStartedActivity() != null) {// 之前打开过的界面
		}
		main.findViewById(R.id.radio0).performClick();
		StartApp.settle();
		main.findViewById(R.id.image_right_button).performClick();
		StartApp.settle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (((TextView) ((ViewGroup) item).getChildAt(0)).getText().toString().equals(main.getString(R.string.try_scan))) item.performClick();
		}
		return StartApp.next(main);
	}
}
