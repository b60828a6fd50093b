package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 名片→编辑：改姓名、性别（选择页）、公司（输入页，再点一下箭头也不丢）、邮箱，加一个号码；保存后名片、列表和后台都是新的 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EditContactJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/**
	 * Every row on the edit page uses R.id.input_et, so the lookup has to go through the row id
	 * first.
	 */
	private static void input(Activity a, int item, String text) {
		((EditText) a.findViewById(item).findViewById(R.id.input_et)).setText(text);
	}

	@Test
	public void editsReachTheCardTheListAndTheBackend() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Activity card = ContactsSteps.card(main, "陈晨");
		Activity modify = ContactsSteps.tap(card, R.id.right_button);

		Activity sex = ContactsSteps.tap(modify, R.id.gender_item);
		ListView l = (ListView) sex.findViewById(R.id.list);
		// Picks the second option; the backend record at the end reads it as sex 2.
		l.performItemClick(l.getChildAt(1), 1, 1);
		ContactsSteps.back(modify, sex);
		Activity company = ContactsSteps.tap(modify, R.id.company_item);
		AccountSteps.type(company, R.id.auto_complete_search_act, "云科技");
		company.findViewById(R.id.right_button).performClick();
		ContactsSteps.back(modify, company);
		// 再点公司行右边的箭头：公司不能因此被清掉
		modify.findViewById(R.id.company_item).findViewById(R.id.func_iv).performClick();
		StartApp.settle();
		input(modify, R.id.name_item, "陈晨晨");
		input(modify, R.id.mail_item, "chen@yun.cn");
		// btn_add appends a second phone row, which is child 1 of phone_holder_ll.
		modify.findViewById(R.id.btn_add).performClick();
		((EditText) ((ViewGroup) modify.findViewById(R.id.phone_holder_ll)).getChildAt(1).findViewById(R.id.input_et)).setText("010 6500 0001");
		modify.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		ContactsSteps.back(card, modify);
		// The card shows the new number without spaces, while the backend keeps "010 6500 0001" as
		// typed.
		assertTrue(ContactsSteps.texts(card).containsAll(Arrays.asList("陈晨晨", "云科技", "13700000001", "01065000001")));
		// The renamed contact stays under letter C, with each section letter followed by its
		// names.
		assertEquals(Arrays.asList("C", "陈晨晨", "L", "李四", "W", "王五"), ContactsSteps.rows(main));
		JSONObject c = ContactCardJobTest.record(AccountSteps.PHONE, "陈晨晨");
		assertEquals(Arrays.asList("云科技", "chen@yun.cn", 2, "010 6500 0001"),
				Arrays.asList(c.get("company"), c.get("email"), c.get("sex"), c.getJSONArray("phones").getJSONObject(1).get("phone")));
	}
}
