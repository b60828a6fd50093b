package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.dialing.DialerSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerIdWindowJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void unknownCallerShowsNumberWithPlaceOnlyWhileTheWindowIsOn() throws Exception {
		Activity main = DialerSteps.main();
		DialerSteps.fireDueAlarms();
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		assertNull(DialerSteps.callerWindow());
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13800138000");

		DialerSteps.blocker(main).findViewById(R.id.view_incoming_phone_state).findViewById(R.id.check_button).performClick();
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
		View window = DialerSteps.callerWindow();
		assertEquals(View.GONE, window.findViewById(R.id.tv_income_name).getVisibility());
		assertEquals("13800138000[北京 移动]", DialerSteps.text(window.findViewById(R.id.tv_income_company)));
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13800138000");
		assertNull(DialerSteps.callerWindow());
	}
}
