package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 注册后第一次打开通讯录页，手机联系人上传到后台，号码属于账号的关联到该账号 */
@RunWith(RobolectricTestRunner.class)
public class ContactsUploadJobTest {

	@After
	public void tearDown() {
		// Each test builds its own app and host state through its steps; stopping here keeps one
		// test's state out of the next.
		StartApp.stop();
	}

	@Test
	public void deviceContactsGoUpAfterRegistering() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));

		JSONArray cloud = Host.contacts(AccountSteps.PHONE);
		// A TreeMap sorts by name, so the toString below is one fixed string whatever order the
		// host returns the contacts in.
		Map<String, String> got = new TreeMap<String, String>();
		for (int i = 0; i < cloud.length(); i++) {
			JSONObject c = cloud.getJSONObject(i);
			// optString gives "" when cid is missing, so unlinked contacts end in a trailing
			// space; only 王五, whose number is an account, carries that account's id.
			got.put(c.getString("username"), c.getString("mobile") + " " + c.optString("cid"));
		}
		String wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id");
		assertEquals("{李四=86 13700000003 , 王五=86 13900000002 " + wang + ", 陈晨=86 13700000001 }", got.toString());
		ListView list = (ListView) main.findViewById(R.id.contacts_listView);
		// The last adapter row is the footer with the contact count, here 3.
		assertEquals(main.getString(R.string.contact_number_text, "3"),
				((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString());

		// 检查读取权限时放进手机的占位联系人已删掉，手机里仍是原来三人
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
			// Still three rows means the placeholder contact from the permission check was removed
			// and nothing else was added.
			assertEquals(3, c.getCount());
			while (c.moveToNext()) assertFalse(c.getString(0).equals(main.getString(R.string.app_name)));
		}
	}
}
