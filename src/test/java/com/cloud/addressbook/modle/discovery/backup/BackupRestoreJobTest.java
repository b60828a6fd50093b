package com.cloud.addressbook.modle.discovery.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 备份手机通讯录；备份列出人数和时间；手机通讯录改过后恢复这份备份，手机上又是备份时的联系人和号码（各一次） */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void backupListsAndRestoresThePhone() throws Exception {
		// registerWithContacts leaves three contacts on the phone, and every count of 3 below
		// comes from it.
		Activity main = ToolsSteps.main(ContactsSteps.registerWithContacts());
		Activity manage = ToolsSteps.tool(main, R.id.backup_manage_layout);
		assertTrue(manage instanceof BackupManageActivity);
		manage.findViewById(R.id.backup_btn).performClick();
		AccountSteps.confirmDialog();
		assertEquals("本次共备份了3位联系人", dialogText());
		// The manage screen updates its own counters after the backup: one of twenty slots is
		// used.
		assertEquals("已备份1次，最多可保留20次", text(manage.getWindow().getDecorView(), R.id.proccess_tv));
		assertEquals("上次备份联系人：3位", text(manage.getWindow().getDecorView(), R.id.last_backup_num_tv));
		assertEquals(3, Host.backups(AccountSteps.PHONE).getJSONObject(0).getInt("count"));

		// Change the phone after the backup by removing a backed-up contact and adding one that
		// was never backed up. The restore must then both bring back and remove.
		ToolsSteps.deleteFromPhone("李四");
		ContactsSteps.putContact("周九", "13500000009");
		manage.findViewById(R.id.restore_item_holder).performClick();
		StartApp.settle();
		Activity restore = StartApp.next(manage);
		assertTrue(restore instanceof RestoreBackupActivity);
		ListView list = (ListView) restore.findViewById(R.id.backup_data_lv);
		// Only one backup exists, so the list has exactly one row.
		assertEquals(1, list.getChildCount());
		assertEquals("共3位联系人", text(list.getChildAt(0), R.id.bl_count_tv));
		assertTrue(text(list.getChildAt(0), R.id.bk_time_tv).startsWith("备份于"));
		// Select the row before tapping start, since start acts on the chosen backup.
		list.performItemClick(list.getChildAt(0), 0, 0);
		restore.findViewById(R.id.start_sync_btn).performClick();
		AccountSteps.confirmDialog();
		assertTrue(restore.isFinishing());
		// The restore screen finishes with a result that Robolectric does not pass to manage by
		// itself. Hand it over before checking the result dialog.
		shadowOf(manage).receiveResult(restore.getIntent(), shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
		StartApp.settle();
		assertEquals("恢复成功，手机中现有3位联系人", dialogText());
		// The phone holds exactly the contacts from backup time, and the contact added afterwards
		// is gone.
		assertEquals(Arrays.asList("李四", "王五", "陈晨"), ToolsSteps.phone());
		// The restored contact has exactly one number, so the restore did not add a duplicate.
		assertEquals(Arrays.asList("13700000003"), ToolsSteps.numbers("李四"));
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
