package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 改联系人时被拒的情形：本人或已注册联系人的号码不能再按号码添加；未注册联系人的姓名、所有号码不能清空；号码不能重复 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactEditRulesTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/**
	 * Clicks, settles, then compares only the latest toast. An earlier toast with the same text
	 * would also pass.
	 */
	private static void refused(Activity a, int button, int message) throws Exception {
		a.findViewById(button).performClick();
		StartApp.settle();
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesRegisteredNumbersEmptyFieldsAndDuplicates() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// Snapshot of Chen Chen's record, compared at the end to show the refused edits changed
		// nothing.
		String before = ContactCardJobTest.record(AccountSteps.PHONE, "陈晨").toString();

		Activity add = ContactsSteps.tap(ContactsSteps.tap(main, R.id.image_right_button), R.id.input_phone_holder);
		// Both my own number and Wang Wu's registered number are refused. The number field is
		// cleared each time.
		for (String number : new String[] { AccountSteps.PHONE, ContactsSteps.WANG_ACCOUNT }) {
			AccountSteps.type(add, R.id.name_et, "某人");
			AccountSteps.type(add, R.id.number_input_et, number);
			refused(add, R.id.done_btn, R.string.input_number_match_registered);
			assertEquals("", ((TextView) add.findViewById(R.id.number_input_et)).getText().toString());
		}

		Activity card = ContactsSteps.card(main, "陈晨");
		Activity modify = ContactsSteps.tap(card, R.id.right_button);
		EditText name = (EditText) modify.findViewById(R.id.name_item).findViewById(R.id.input_et);
		EditText phone = (EditText) ((ViewGroup) modify.findViewById(R.id.phone_holder_ll)).getChildAt(0).findViewById(R.id.input_et);
		name.setText("");
		refused(modify, R.id.right_button, R.string.bak_name_empty_alert);
		// The name is restored before the phone is cleared, so each refusal has a single cause.
		name.setText("陈晨");
		phone.setText("");
		refused(modify, R.id.right_button, R.string.phones_cannot_be_empty);
		// Closes the edit screen without saving.
		modify.finish();

		// 后台以号码重复拒绝（35），添加页提示并清空
		Activity number = ContactsSteps.tap(ContactsSteps.tap(card, R.id.phone_title_tv), R.id.add_more_ll);
		// This is Chen Chen's own existing number.
		AccountSteps.type(number, R.id.phone_num_text, "13700000001");
		refused(number, R.id.save_change_btn, R.string.backup_phone_duplicated);
		assertEquals("", ((TextView) number.findViewById(R.id.phone_num_text)).getText().toString());
		// After every refusal the record is unchanged, byte for byte as a string.
		assertEquals(before, ContactCardJobTest.record(AccountSteps.PHONE, "陈晨").toString());
	}
}
