package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.discovery.backup.BackupManageActivity;
import com.cloud.addressbook.modle.mine.MeSteps;
import com.cloud.addressbook.modle.mine.MergeDeviceContactListActivity;
import com.cloud.addressbook.modle.mine.ServerConflictedListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 通讯录体检数出手机联系人里的重复、云端冲突、同步与备份，各行打开各自的界面 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HealthCheckJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void checkCountsDuplicatesAndConflictsAndRowsOpenTheirScreens() throws Exception {
		Activity main = ToolsSteps.registerWithDuplicates();
		Activity doctor = ToolsSteps.tool(main, R.id.ll_one_touch_optimise);
		assertTrue(doctor instanceof ContactsDocterNActivity);
		View duplicates = doctor.findViewById(R.id.duplicate_contact_holder), sync = doctor.findViewById(R.id.sync_contact_holder);
		// 2 is one same-name pair plus one same-number pair, both from the seeded contacts.
		assertEquals(doctor.getString(R.string.has_duplicated_number, 2), ToolsSteps.text(duplicates, R.id.item_desc_tv));
		assertEquals(doctor.getString(R.string.never_dealed), ToolsSteps.text(duplicates, R.id.status_tv));
		// Both sync counts are 5, the seeded phone contacts: two with the same name, two sharing a
		// number, and one holding two account numbers.
		assertEquals("5", ToolsSteps.text(sync, R.id.item_desc_left_tv));
		assertEquals("5", ToolsSteps.text(sync, R.id.item_desc_right_tv));
		assertEquals(doctor.getString(R.string.has_synchronized), ToolsSteps.text(sync, R.id.status_tv));
		assertEquals(doctor.getString(R.string.never_dealed), ToolsSteps.text(doctor.findViewById(R.id.restore_manage_holder), R.id.status_tv));

		// 回到主界面时取小红点，得知云端有一个冲突；再进体检页即显示
		MeSteps.back(doctor, main);
		// The conflict count is fetched on the main screen, so only this second visit shows it.
		doctor = ToolsSteps.tool(main, R.id.ll_one_touch_optimise);
		View conflicts = doctor.findViewById(R.id.conflict_contact_holder);
		assertEquals(doctor.getString(R.string.has_conficted_number, 1), ToolsSteps.text(conflicts, R.id.item_desc_tv));
		assertEquals(doctor.getString(R.string.never_dealed), ToolsSteps.text(conflicts, R.id.status_tv));

		assertTrue(ContactsSteps.tap(doctor, R.id.conflict_contact_holder) instanceof ServerConflictedListActivity);
		assertTrue(ContactsSteps.tap(doctor, R.id.duplicate_contact_holder) instanceof MergeDeviceContactListActivity);
		// started() takes the started intent off the queue. Each click therefore needs its own
		// check before the next click.
		doctor.findViewById(R.id.phone_block_holder).performClick();
		assertEquals(TelphonePrevetionActivity.class.getName(), ToolsSteps.started(doctor));
		doctor.findViewById(R.id.sync_contact_holder).performClick();
		assertEquals(SyncContactNActivity.class.getName(), ToolsSteps.started(doctor));
		doctor.findViewById(R.id.restore_manage_holder).performClick();
		assertEquals(BackupManageActivity.class.getName(), ToolsSteps.started(doctor));
	}
}
