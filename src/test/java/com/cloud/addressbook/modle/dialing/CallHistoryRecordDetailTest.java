package com.cloud.addressbook.modle.dialing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 手机通话记录里有李四的一次来电：在拨号页通话历史点开它的详情，看到他和这次通话 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryRecordDetailTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void detailOpensForALoggedCall() throws Exception {
		Activity a = ContactsSteps.registerWithContacts();
		// An incoming call an hour ago lasting 65 seconds, shown as 1 minute 5 seconds.
		ContactsSteps.logCall("13700000003", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 3600000, 65);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(a));
		main.findViewById(R.id.radio4).performClick();
		StartApp.settle();
		// History holds only this call's row, so the first detail button found belongs to it.
		main.findViewById(R.id.iv_more_intent).performClick();
		Activity detail = StartApp.next(main);
		assertTrue(detail instanceof CallHistoryRecordDetailActivity);
		assertEquals("李四", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("通话时长：1分5秒", ((TextView) detail.findViewById(R.id.tv_phone_state)).getText().toString());
	}
}
