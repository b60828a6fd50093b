package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 从手机删掉的联系人经同步在云端删除，进回收站；从回收站恢复到云端，再同步回到手机 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void deletedBySyncIsRestoredFromTheBin() throws Exception {
		Activity main = ToolsSteps.main(ContactsSteps.registerWithContacts());
		Activity sync = ToolsSteps.tool(main, R.id.import_contacts_layout);
		// The first sync uploads the phone contacts, so a later delete on the phone counts as a
		// cloud delete.
		ToolsSteps.sync(sync);
		ToolsSteps.deleteFromPhone("李四");
		assertEquals("手机新增0位，删除0位；云端新增0位，删除1位", ToolsSteps.sync(sync));
		assertEquals(Arrays.asList("王五", "陈晨"), SyncJobTest.cloud());

		Activity bin = ContactsSteps.tap(sync, R.id.right_button);
		assertTrue(bin instanceof RecycleContactActivity);
		ListView list = (ListView) bin.findViewById(R.id.recycle_lv);
		// The first data row comes after any header rows.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("李四", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("13700000003", ((TextView) row.findViewById(R.id.phone_number_tv)).getText().toString());
		// Tapping the row selects it, and right_button then restores it to the cloud.
		row.performClick();
		ContactsSteps.tap(bin, R.id.right_button);
		SafeSteps.assertToast(R.string.recver_successed);
		assertEquals(Arrays.asList("李四", "王五", "陈晨"), SyncJobTest.cloud());

		bin.finish();
		ToolsSteps.sync(sync);
		// The restored contact reaches the phone only through this next sync.
		assertEquals(Arrays.asList("李四", "王五", "陈晨"), ToolsSteps.phone());
	}
}
