package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 工具→群发短信→点一个分组：组员已选好，“下一步”把短信交给手机的短信应用，收件人是组员的号码 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupSmsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void sendsToTheGroupsNumbersThroughThePhonesSms() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// 在陈晨、李四的名片上把他们分进“家人”
		Activity groups = ContactsSteps.tap(ContactsSteps.card(main, "陈晨"), R.id.group_tv);
		((EditText) ((ViewGroup) groups.findViewById(R.id.fl_group_layout)).getChildAt(0)).setText("家人");
		groups.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		groups = ContactsSteps.tap(ContactsSteps.card(main, "李四"), R.id.group_tv);
		// The second card picks the existing 家人 instead of making another group.
		ContactsSteps.click(groups, "家人");
		groups.findViewById(R.id.right_button).performClick();
		StartApp.settle();

		main.findViewById(R.id.radio2).performClick();
		StartApp.settle();
		Activity list = ContactsSteps.tap(main, R.id.rl_send_group_sms);
		// The count in brackets is the number of members, 陈晨 and 李四.
		assertTrue(ContactsSteps.texts(list).contains("家人(2)"));
		ListView l = (ListView) list.findViewById(R.id.group_list);
		// Row 1 is taken to be 家人; the "(2)" check on the next page confirms its members were
		// loaded.
		l.performItemClick(l.getChildAt(1), 1, 0);
		Activity select = StartApp.next(list);
		// Both members are preselected, so the next button already shows (2).
		assertEquals(select.getString(R.string.next_button) + "(2)", ((TextView) select.findViewById(R.id.right_button)).getText().toString());
		assertTrue(ContactsSteps.texts(select).contains("86 13700000001"));// 号码后没有空的归属地
		select.findViewById(R.id.right_button).performClick();
		Intent sms = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		// Recipients are separated by ";" and carry no 86 prefix; they are compared as a set
		// because their order is not fixed.
		assertEquals(new TreeSet<String>(Arrays.asList("13700000001", "13700000003")),
				new TreeSet<String>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(";"))));
	}
}
