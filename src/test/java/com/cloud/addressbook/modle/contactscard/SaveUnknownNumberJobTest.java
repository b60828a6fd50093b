package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.dialing.DialerSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveUnknownNumberJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 云端通讯录里叫 name 的记录 */
	private static JSONObject cloudContact(String name) throws Exception {
		// Returns null when no record has that name, so a caller chaining getString fails with a
		// NullPointerException rather than an assertion.
		JSONArray book = Host.contacts(AccountSteps.PHONE);
		for (int i = 0; i < book.length(); i++) {
			if (name.equals(book.getJSONObject(i).optString("username"))) return book.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void unknownCallerIsSavedAsNewContactFromCallDetail() throws Exception {
		Activity a = ContactsSteps.registerWithContacts();
		// A missed call 30 minutes ago (1800000 ms) with zero duration, from a number not in the
		// contacts.
		ContactsSteps.logCall("13800138000", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 1800000, 0);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(a));
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		// An unknown number's history row reads as the number, two spaces, then the call count in
		// parentheses.
		Activity detail = DialerSteps.callDetail(main, "13800138000  (1)");
		// The bottom bar with the save actions shows only for a caller who is not a contact.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout).getVisibility());

		detail.findViewById(R.id.btn_creat_new).performClick();
		Activity add = StartApp.next(detail);
		// The add screen arrives with the caller's number already filled in.
		assertEquals("13800138000", DialerSteps.text(add.findViewById(R.id.number_input_et)));
		AccountSteps.type(add, R.id.name_et, "赵六");
		add.findViewById(R.id.done_btn).performClick();
		StartApp.settle();
		assertEquals("已成功添加联系人", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The cloud stores the mobile number with an "86 " prefix.
		assertEquals("86 13800138000", cloudContact("赵六").getString("mobile"));

		// The detail screen must get the add screen's result before its title and name show the
		// new contact.
		DialerSteps.back(add, detail);
		assertEquals("通话详情-赵六", DialerSteps.text(detail.findViewById(R.id.title_textView)));
		assertEquals("赵六", DialerSteps.text(detail.findViewById(R.id.tv_name)));
	}

	@Test
	public void dialedNumberIsAddedToAnExistingContactAndLaterCallDetailsShowTheirOwnCaller() throws Exception {
		Activity a = ContactsSteps.registerWithContacts();
		// This caller stays unknown, so its detail later shows that it was not taken over by the
		// number saved to 李四.
		ContactsSteps.logCall("13900001111", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 1800000, 0);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(a));
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "13800138000");
		// A typed number matching no one brings up the strange-number panel.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_handle_strange_num).getVisibility());
		main.findViewById(R.id.ll_add_to_exsit_contact).performClick();
		Activity pick = StartApp.next(main);
		DialerSteps.tapRow(pick, R.id.contacts_listView, R.id.name_textView, "李四");
		Activity edit = StartApp.next(pick);
		edit.findViewById(R.id.right_layout).performClick();
		StartApp.settle();
		assertTrue(edit.isFinishing());
		JSONArray phones = cloudContact("李四").getJSONArray("phones");
		// The existing phone stays first and the dialed number is appended after it.
		assertEquals(Arrays.asList("13700000003", "13800138000"), Arrays.asList(phones.getJSONObject(0).getString("phone"), phones.getJSONObject(1).getString("phone")));

		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.press(main, "1380013");
		// The prefix 1380013 now matches 李四 through the number just added.
		assertEquals(Arrays.asList("李四"), DialerSteps.rows(main, R.id.lv_historyContacts, R.id.tv_name));

		DialerSteps.tab(main, R.id.radio1);
		DialerSteps.tab(main, R.id.radio4);
		DialerSteps.key(main, DialerSteps.KEY_HIDE);
		Activity detail = DialerSteps.callDetail(main, "13900001111  (1)");
		// The title has no name suffix for an unknown caller.
		assertEquals("通话详情", DialerSteps.text(detail.findViewById(R.id.title_textView)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout).getVisibility());
	}
}
