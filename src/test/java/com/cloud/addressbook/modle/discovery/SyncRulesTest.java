package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 同步怎样合并：同一号码（写法不同）是同一个人，同名不同号是两个人；什么都没变时再同步，两边都不变 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void sameNumberIsOnePersonAndARepeatChangesNothing() throws Exception {
		Activity main = ToolsSteps.main(ContactsSteps.registerWithContacts());
		// Written with +86, spaces and dashes, this number still matches the phone's 13700000001,
		// so the two merge.
		Host.cloudContact(AccountSteps.PHONE, "陈晨", "+86 137-0000-0001");
		Host.cloudContact(AccountSteps.PHONE, "陈晨", "010-62345678");// 另一条记录，号码不同：是另一个人
		Activity sync = ToolsSteps.tool(main, R.id.import_contacts_layout);
		ToolsSteps.sync(sync);
		assertEquals(Arrays.asList("李四", "王五", "陈晨", "陈晨"), ToolsSteps.phone());
		// Numbers come down to the phone as digits only: "010-62345678" is stored as
		// "01062345678".
		assertEquals(Arrays.asList("01062345678", "13700000001"), ToolsSteps.numbers("陈晨"));
		assertEquals(Arrays.asList("李四", "王五", "陈晨", "陈晨"), SyncJobTest.cloud());

		assertEquals("手机新增0位，删除0位；云端新增0位，删除0位", ToolsSteps.sync(sync));
		assertEquals(Arrays.asList("李四", "王五", "陈晨", "陈晨"), ToolsSteps.phone());
		// The repeat sync leaves 4 cloud records. Each sync adds one backup, hence 2.
		assertEquals(4, Host.contacts(AccountSteps.PHONE).length());
		assertEquals(2, Host.backups(AccountSteps.PHONE).length());
	}
}
