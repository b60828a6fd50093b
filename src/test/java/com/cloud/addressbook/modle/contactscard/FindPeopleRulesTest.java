package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 找人的规则：陌生人只按整个号码或用户号找得到，按名字找到的不露号码；我的联系人按号码的一段也找得到；
 * 已在我通讯录里关联的人只列在联系人里；按号码找到的陌生人的名片可存到手机并申请
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FindPeopleRulesTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void strangersOnlyByTheWholeNumber() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Host.addUser(FriendsSteps.ZHAO, "赵六", "pw1234");
		Activity s = FriendsSteps.findPeople(main);
		String hint = s.getString(R.string.default_history_hint);

		FriendsSteps.search(s, "赵");
		// Found by name, a stranger shows the default hint where a number would go.
		assertEquals(Arrays.asList("已注册用户", "赵六 " + hint), FriendsSteps.results(s));
		// Part of a stranger's number finds nothing.
		FriendsSteps.search(s, "1360000");
		assertEquals(Arrays.asList(), FriendsSteps.results(s));
		FriendsSteps.search(s, Host.user(FriendsSteps.ZHAO).getString("usercode"));
		assertEquals(Arrays.asList("已注册用户", "赵六 " + Host.user(FriendsSteps.ZHAO).getString("usercode")), FriendsSteps.results(s));
		// A ten-digit prefix matches both contacts, 13700000001 and 13700000003, because contacts
		// can be found by part of a number.
		FriendsSteps.search(s, "1370000000");
		assertEquals(Arrays.asList("联系人", "陈晨 13700000001", "李四 13700000003"), FriendsSteps.results(s));
		// 王五 is linked in my contacts, so he is listed only under 联系人 and not again under 已注册用户.
		FriendsSteps.search(s, ContactsSteps.WANG_ACCOUNT);
		assertEquals(Arrays.asList("联系人", "王五 " + ContactsSteps.WANG_ACCOUNT), FriendsSteps.results(s));

		FriendsSteps.search(s, FriendsSteps.ZHAO);
		// openResult uses the first block, which here is 已注册用户 holding 赵六.
		Activity card = FriendsSteps.openResult(s, 0);
		assertEquals(card.getString(R.string.s1_save_to_phone), ((TextView) card.findViewById(R.id.panel_left_btn)).getText().toString());
		assertEquals(card.getString(R.string.add_card), ((TextView) card.findViewById(R.id.panel_right_btn)).getText().toString());
	}
}
