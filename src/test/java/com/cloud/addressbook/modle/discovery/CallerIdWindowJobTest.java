package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.dialing.DialerSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * This class has no shared rule, so the app and the host double are stopped by hand after each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdWindowJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void windowTurnedOnShowsTheCallersNameUntilHangUp() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		DialerSteps.fireDueAlarms();
		Activity blocker = DialerSteps.blocker(main);
		// The check box on the blocker screen switches the caller window on. The next line
		// confirms the click took effect.
		blocker.findViewById(R.id.view_incoming_phone_state).findViewById(R.id.check_button).performClick();
		assertTrue(((CheckBox) blocker.findViewById(R.id.view_incoming_phone_state).findViewById(R.id.check_button)).isChecked());

		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13700000003");
		View window = DialerSteps.callerWindow();
		assertEquals("李四", DialerSteps.text(window.findViewById(R.id.tv_income_name)));
		// For a saved caller, the name row shows the contact name and the company row shows the
		// number followed by its place in brackets.
		assertEquals("13700000003[辽宁 沈阳 移动]", DialerSteps.text(window.findViewById(R.id.tv_income_company)));
		DialerSteps.call(TelephonyManager.EXTRA_STATE_OFFHOOK, "13700000003");
		assertEquals("李四", DialerSteps.text(DialerSteps.callerWindow().findViewById(R.id.tv_income_name)));
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13700000003");
		// Going idle removes the window, so callerWindow() returns null.
		assertNull(DialerSteps.callerWindow());

		// 接听陌生号码时李四来电（呼叫等待），悬浮窗仍开着，要显示李四的姓名
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		DialerSteps.call(TelephonyManager.EXTRA_STATE_OFFHOOK, "13800138000");
		// This second ringing arrives while the first call is still off hook. The window must
		// switch to the new caller's name.
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13700000003");
		View name = DialerSteps.callerWindow().findViewById(R.id.tv_income_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("李四", DialerSteps.text(name));
	}

	@Test
	public void unknownCallerShowsNumberWithPlaceOnlyWhileTheWindowIsOn() throws Exception {
		Activity main = DialerSteps.main();
		DialerSteps.fireDueAlarms();
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		// While the window is still off, even a ringing call shows nothing.
		assertNull(DialerSteps.callerWindow());
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13800138000");

		DialerSteps.blocker(main).findViewById(R.id.view_incoming_phone_state).findViewById(R.id.check_button).performClick();
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		View window = DialerSteps.callerWindow();
		// An unknown number hides the name row (GONE, not just empty) and shows only the number
		// and its place.
		assertEquals(View.GONE, window.findViewById(R.id.tv_income_name).getVisibility());
		assertEquals("13800138000[北京 移动]", DialerSteps.text(window.findViewById(R.id.tv_income_company)));
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13800138000");
		assertNull(DialerSteps.callerWindow());
	}
}
