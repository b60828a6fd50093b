package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.dialing.DialerSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockNumbersJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void blacklistComesFromBackendAndMarksItsCaller() throws Exception {
		Activity main = DialerSteps.main();
		// The backend has one number, but the local list stays empty until an update, hence 0.
		Host.evilNumber("13912345678", "广告推销");
		Activity blocker = DialerSteps.blocker(main);
		assertTrue(blocker instanceof TelphonePrevetionActivity);
		assertEquals("已收录0个骚扰号码，建议更新", DialerSteps.text(blocker.findViewById(R.id.tv_have_new)));

		// Turning protection on asks for confirmation, then fetches the list and also switches on
		// the incoming-call display.
		blocker.findViewById(R.id.view_phone_protected).findViewById(R.id.check_button).performClick();
		AccountSteps.confirmDialog();
		assertEquals("已收录1个骚扰号码，已是最新", DialerSteps.text(blocker.findViewById(R.id.tv_have_new)));
		assertTrue(((CheckBox) blocker.findViewById(R.id.view_incoming_phone_state).findViewById(R.id.check_button)).isChecked());

		// Fires the alarm that starts the call service, so the ringing broadcast is handled.
		DialerSteps.fireDueAlarms();
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
		View window = DialerSteps.callerWindow();
		assertEquals("广告推销", DialerSteps.text(window.findViewById(R.id.tv_income_name)));
		// The second line of the window shows the number itself.
		assertEquals("13912345678", DialerSteps.text(window.findViewById(R.id.tv_income_company)));
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13912345678");
		// IDLE removes the caller window.
		assertNull(DialerSteps.callerWindow());
	}

	@Test
	public void newerListVersionSeenAtStartIsUpdatedWithItsChanges() throws Exception {
		Activity main = DialerSteps.main();
		Host.evilNumber("13912345678", "广告推销");
		Activity blocker = DialerSteps.blocker(main);
		blocker.findViewById(R.id.view_phone_protected).findViewById(R.id.check_button).performClick();
		AccountSteps.confirmDialog();

		// A second number on the backend makes its list newer than the local copy.
		Host.evilNumber("13912340000", "诈骗电话");
		main = StartApp.next(StartApp.launch());
		blocker = DialerSteps.blocker(main);
		// After relaunch, the one changed number is reported before any update.
		assertEquals("有1个号码更新", DialerSteps.text(blocker.findViewById(R.id.tv_have_new)));
		blocker.findViewById(R.id.tv_update).performClick();
		StartApp.settle();
		// Updating adds the change to the kept number, giving 2 in total.
		assertEquals("已收录2个骚扰号码，已是最新", DialerSteps.text(blocker.findViewById(R.id.tv_have_new)));

		DialerSteps.fireDueAlarms();
		// Both the newly added number and the earlier one must be marked with their labels.
		for (String[] caller : new String[][] { { "13912340000", "诈骗电话" }, { "13912345678", "广告推销" } }) {
			DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, caller[0]);
			assertEquals(caller[1], DialerSteps.text(DialerSteps.callerWindow().findViewById(R.id.tv_income_name)));
			DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, caller[0]);
		}
	}
}
