package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 点联系人打开名片，名片的各分页带着它的数据打开 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactCardJobTest {

	/**
	 * Zhao Liu's account, used only by the first test.
	 */
	private static final String ZHAO = "13600000004";

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 后台里 u 通讯录中叫 name 的记录 */
	static JSONObject record(String u, String name) throws Exception {
		// Returns the first record whose username equals name, or null. A caller that chains
		// getString on a missing name fails with NullPointerException.
		JSONArray a = Host.contacts(u);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString("username").equals(name)) return a.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void registeredContactShowsMutualFriendsAndOthersRemarks() throws Exception {
		// 赵六在我和王五的通讯录里；赵六把王五存作“王老五”，公司“云公司”
		Activity inputName = ContactsSteps.registerWithContacts();
		Host.addUser(ZHAO, "赵六", "zhao123");
		Host.putContact(ContactsSteps.WANG_ACCOUNT, "小赵", ZHAO, "");
		Host.putContact(ZHAO, "王老五", ContactsSteps.WANG_ACCOUNT, "云公司");
		// Zhao Liu goes into my phone contacts too, while Wang Wu has him as "小赵". This makes him
		// a friend we share.
		ContactsSteps.putContact("赵六", ZHAO);
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(inputName));

		Activity card = ContactsSteps.card(main, "王五");
		List<String> shown = ContactsSteps.texts(card);
		// The whole screen text is the failure message, so a miss shows what was there.
		assertTrue(shown.toString(), shown.contains("13900000002") && shown.contains(card.getString(R.string.s1_send_message)));

		Activity mutual = ContactsSteps.tap(card, R.id.mutual_friend_tv);
		assertTrue(ContactsSteps.texts(mutual).contains("赵六"));
		// The mutual-friends screen is finished before the card is tapped again.
		mutual.finish();

		Activity remarks = ContactsSteps.tap(card, R.id.other_remark_tv);
		shown = ContactsSteps.texts(remarks);
		assertTrue(shown.toString(), shown.contains("王老五") && shown.contains("云公司"));
		// 采用别人的备注名
		remarks.findViewById(R.id.name_item).findViewById(R.id.sub_top_holder).performClick();
		AccountSteps.confirmDialog();
		assertEquals("王老五", record(AccountSteps.PHONE, "王老五").getString("username"));
	}

	@Test
	public void unregisteredContactTakesAServerSmsAGroupAndAMail() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Activity card = ContactsSteps.card(main, "陈晨");
		assertTrue(ContactsSteps.texts(card).contains(card.getString(R.string.s1_invite)));

		Activity sms = ContactsSteps.tap(card, R.id.send_sms_tv);
		AccountSteps.type(sms, R.id.input, "晚上见");
		sms.findViewById(R.id.send_button).performClick();
		StartApp.settle();
		assertTrue(ContactsSteps.texts(sms).contains("晚上见"));
		// The host keeps the sent text in the record's sms array.
		assertEquals("[\"晚上见\"]", record(AccountSteps.PHONE, "陈晨").getJSONArray("sms").toString());
		sms.finish();

		// 为TA设置分组：新建“同学”
		Activity groups = ContactsSteps.tap(card, R.id.group_tv);
		((EditText) ((ViewGroup) groups.findViewById(R.id.fl_group_layout)).getChildAt(0)).setText("同学");
		groups.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		JSONObject group = Host.user(AccountSteps.PHONE).getJSONArray("groups").getJSONObject(0);
		assertEquals("同学", group.getString("name"));
		// The record refers to the group only by its id, as an array of id objects.
		assertEquals("[{\"id\":\"" + group.getString("id") + "\"}]", record(AccountSteps.PHONE, "陈晨").getJSONArray("groups").toString());

		Activity more = ContactsSteps.tap(card, R.id.more_info_tv);
		Activity mail = ContactsSteps.tap(more, R.id.mail_tv);
		AccountSteps.type(mail, R.id.input_edittext, "chen@yun.cn");
		mail.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		// The more-info screen shows the new address only after it gets the mail screen's result
		// and restarts.
		ContactsSteps.back(more, mail);
		assertEquals("chen@yun.cn", ((TextView) more.findViewById(R.id.mail_tv)).getText().toString());
		assertEquals("chen@yun.cn", record(AccountSteps.PHONE, "陈晨").getString("email"));
	}
}
