package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 同步联系人：手机联系人传到云端，云端的联系人下到手机，同时做一份手机备份；结果对话框数出本次两边各增删几位 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void phoneGoesUpCloudComesDownAndIsBackedUp() throws Exception {
		Activity main = ToolsSteps.main(ContactsSteps.registerWithContacts());
		Host.cloudContact(AccountSteps.PHONE, "赵六", "13600000006");
		Activity sync = ToolsSteps.tool(main, R.id.import_contacts_layout);
		assertTrue(sync instanceof SyncContactNActivity);
		// 3 phone contacts exist before any sync.
		assertEquals("3", ((TextView) sync.findViewById(R.id.local_num_tv)).getText().toString());

		// The phone gains 1, the contact that existed only in the cloud.
		assertEquals("手机新增1位，删除0位；云端新增4位，删除0位", ToolsSteps.sync(sync));
		assertEquals(Arrays.asList("李四", "王五", "赵六", "陈晨"), ToolsSteps.phone());
		assertEquals("4", ((TextView) sync.findViewById(R.id.local_num_tv)).getText().toString());
		assertEquals(Arrays.asList("李四", "王五", "赵六", "陈晨"), cloud());
		JSONArray backups = Host.backups(AccountSteps.PHONE);
		assertEquals(1, backups.length());
		// The single backup holds the 3 contacts the phone had before the cloud contact came down.
		assertEquals(3, backups.getJSONObject(0).getInt("count"));

		// 手机上删掉李四，陈晨改名陈小晨（号码不变），多存了一个同名同号的王五：云端删李四、陈晨的记录改名，手机上两个王五合成一个
		ToolsSteps.deleteFromPhone("李四");
		ToolsSteps.deleteFromPhone("陈晨");
		ContactsSteps.putContact("陈小晨", ContactsSteps.CHEN);
		ContactsSteps.putContact("王五", ContactsSteps.WANG);
		// The phone deletes 1 because the two same-name, same-number entries merge. The cloud
		// deletes 1, and the rename updates the existing record.
		assertEquals("手机新增0位，删除1位；云端新增0位，删除1位", ToolsSteps.sync(sync));
		assertEquals(Arrays.asList("王五", "赵六", "陈小晨"), ToolsSteps.phone());
		assertEquals(Arrays.asList("王五", "赵六", "陈小晨"), cloud());
		// There are 4 records: three live ones plus the deleted one, which stays with its deleted
		// flag. cloud() hides it.
		assertEquals(4, Host.contacts(AccountSteps.PHONE).length());
		assertEquals(Arrays.asList(ContactsSteps.CHEN), ToolsSteps.numbers("陈小晨"));
		// 什么都没变，再同步
		assertEquals("手机新增0位，删除0位；云端新增0位，删除0位", ToolsSteps.sync(sync));
	}

	/** 云端通讯录里未删除的各人（排好序） */
	static List<String> cloud() throws Exception {
		JSONArray a = Host.contacts(AccountSteps.PHONE);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			// optInt gives 0 when the field is missing, so a record without "deleted" counts as
			// live.
			if (a.getJSONObject(i).optInt("deleted") == 0) names.add(a.getJSONObject(i).getString("username"));
		}
		// Natural String order (by char values), to match ToolsSteps.phone().
		Collections.sort(names);
		return names;
	}
}
