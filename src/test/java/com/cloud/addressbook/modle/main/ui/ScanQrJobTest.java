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
import com.cloud.addressbook.modle.contactscard.FriendsSteps;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.Scanner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息页“+”菜单里的扫一扫打开扫描器；镜头前是另一个账号名片上的用户号时，扫描器关闭并以它在后台搜索，
 * 找到的人打开名片、申请加好友，申请到了对方；没有扫到东西时扫描器关闭，不打开别的界面
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void scannedCodeFindsThePersonToAsk() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Host.addUser("13900000002", "王五", "wang123");
		String code = Host.user("13900000002").getString("usercode");

		// Queue the code before opening the scanner so this scan finds it.
		Scanner.deliver(code);
		Activity scanner = scan(main);
		assertTrue(scanner.isFinishing());
		// The scanner closes itself and hands the code to the search screen.
		Activity search = StartApp.next(scanner);
		assertEquals(code, ((TextView) search.findViewById(R.id.input_box_et)).getText().toString());
		// The results are a section header followed by name and user code.
		assertEquals(Arrays.asList("已注册用户", "王五 " + code), FriendsSteps.results(search));
		Activity card = FriendsSteps.openResult(search, 0);
		card.findViewById(R.id.panel_left_btn).performClick();
		Activity add = StartApp.next(card);
		add.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		// The request lands on the other account and carries this account's id as from.
		assertEquals(Host.user(AccountSteps.PHONE).getString("id"), Host.applies("13900000002").getJSONObject(0).getString("from"));

		// Nothing is queued this time, so the scan comes back empty.
		scanner = scan(main);
		assertTrue(scanner.isFinishing());
		// The first started activity is the scanner itself, and nothing follows it.
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());// 扫描器没有打开别的界面
	}

	/** 消息页 → “+” → 扫一扫 */
	private static Activity scan(Activity main) throws Exception {
		// Drain earlier starts so the checks after this scan see only what it starts.
		while (shadowOf(main).getNextStartedActivity() != null) {// 之前打开过的界面
		}
		main.findViewById(R.id.radio0).performClick();
		StartApp.settle();
		main.findViewById(R.id.image_right_button).performClick();
		StartApp.settle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		// Menu rows are matched by the text of their first child, and only the scan row is
		// clicked.
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (((TextView) ((ViewGroup) item).getChildAt(0)).getText().toString().equals(main.getString(R.string.try_scan))) item.performClick();
		}
		return StartApp.next(main);
	}
}
