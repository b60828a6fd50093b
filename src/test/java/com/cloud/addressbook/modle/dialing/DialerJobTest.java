package com.cloud.addressbook.modle.dialing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void historyT9PlaceDialDetailAndDelete() throws Exception {
		long now = System.currentTimeMillis();
		Activity a = ContactsSteps.registerWithContacts();
		// Two calls with 李四 (2 h and 1 h ago) and an unknown missed call 30 minutes ago. History
		// groups by number with the newest first: unknown (1), then 李四 (2).
		ContactsSteps.logCall("13700000003", CallLog.Calls.INCOMING_TYPE, now - 7200000, 65);
		ContactsSteps.logCall("13700000003", CallLog.Calls.OUTGOING_TYPE, now - 3600000, 30);
		ContactsSteps.logCall("13800138000", CallLog.Calls.MISSED_TYPE, now - 1800000, 0);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(a));
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		assertEquals(Arrays.asList("13800138000  (1)", "李四  (2)"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));

		DialerSteps.tab(main, R.id.radio4);
		// On the pad, 5 and 4 spell "li", which matches 李四.
		DialerSteps.press(main, "54");
		assertEquals(Arrays.asList("李四"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));
		// 再按成谁也不匹配的号码：只剩新增联系人一栏，旧的结果不再压在它下面
		DialerSteps.press(main, "9");
		assertEquals(View.GONE, main.findViewById(R.id.lv_historyContacts).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_handle_strange_num).getVisibility());
		// One delete brings back 54 and the matching list.
		DialerSteps.key(main, DialerSteps.KEY_DELETE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_historyContacts).getVisibility());
		// The two further deletes empty the pad before the full number is typed.
		DialerSteps.key(main, DialerSteps.KEY_DELETE);
		DialerSteps.key(main, DialerSteps.KEY_DELETE);
		DialerSteps.press(main, "13700000003");
		assertEquals("辽宁 沈阳 移动", DialerSteps.text(main.findViewById(R.id.tv_position)));
		DialerSteps.key(main, DialerSteps.KEY_CALL);
		// The call key starts ACTION_CALL with the typed number as the data's scheme-specific
		// part.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("13700000003", call.getData().getSchemeSpecificPart());

		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		Activity detail = DialerSteps.callDetail(main, "李四  (2)");
		// The detail lists 李四's calls newest first: the 30 s outgoing, then the 65 s incoming.
		assertEquals(Arrays.asList("呼出30秒", "通话时长：1分5秒"), DialerSteps.rows(detail, R.id.lv_callrecord, R.id.tv_phone_state));
		detail.findViewById(R.id.right_layout).performClick();
		AccountSteps.confirmDialog();
		// Deleting the record closes the detail screen.
		assertTrue(detail.isFinishing());
		DialerSteps.back(detail, main);
		assertEquals(Arrays.asList("13800138000  (1)"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));
		// The deletion also removes this number from the system call log.
		Cursor c = main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=?", new String[] { "13700000003" }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void endedCallMovesItsNumberToTheTopOfHistoryOnce() throws Exception {
		long now = System.currentTimeMillis();
		Activity a = ContactsSteps.registerWithContacts();
		ContactsSteps.logCall("13700000003", CallLog.Calls.OUTGOING_TYPE, now - 3600000, 30);
		ContactsSteps.logCall("13800138000", CallLog.Calls.MISSED_TYPE, now - 1800000, 0);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(a));
		// Due alarms start the call service, which must be running before the phone-state
		// broadcasts below.
		DialerSteps.fireDueAlarms();
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		assertEquals(Arrays.asList("13800138000  (1)", "李四  (1)"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));

		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.call(TelephonyManager.EXTRA_STATE_RINGING, "13700000003");
		DialerSteps.call(TelephonyManager.EXTRA_STATE_OFFHOOK, "13700000003");
		// The log entry is written before IDLE, so it already exists when the call ends.
		ContactsSteps.logCall("13700000003", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 20);
		DialerSteps.call(TelephonyManager.EXTRA_STATE_IDLE, "13700000003");
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		// The ended call lifts 李四 to the top and raises the count by one, without adding a second
		// row.
		assertEquals(Arrays.asList("李四  (2)", "13800138000  (1)"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));
	}

	@Test
	public void placeMissingLocallyComesFromWebServiceAndIsKeptForNextTime() throws Exception {
		Activity main = DialerSteps.main();
		Host.numberPlace("1990755", "广东 深圳 广东电信天翼卡");
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "1990755");
		// The first lookup comes from the web service, and its two-space format tells it apart
		// from the stored one.
		assertEquals("广东  深圳", DialerSteps.text(main.findViewById(R.id.tv_position)));

		// The backend answer changes, but the next lookup must still show the kept 深圳 entry in its
		// stored format.
		Host.numberPlace("1990755", "广东 广州 广东电信天翼卡");
		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "1990755");
		assertEquals("广东 深圳 电信", DialerSteps.text(main.findViewById(R.id.tv_position)));
	}
}
