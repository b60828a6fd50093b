package com.cloud.addressbook.modle.discovery.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 备份满 20 份后再备份：先问是否继续，继续则丢掉最早的一份，仍是 20 份 */
@RunWith(RobolectricTestRunner.class)
public class BackupLimitTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void at20BackupsTheOldestGivesWay() throws Exception {
		Activity main = ToolsSteps.main(ContactsSteps.registerWithContacts());
		Activity manage = ToolsSteps.tool(main, R.id.backup_manage_layout);
		// Fill up to the limit of 20. Each backup is confirmed and ends in a result dialog, which
		// is dismissed so the next click opens a fresh one.
		for (int i = 0; i < 20; i++) {
			manage.findViewById(R.id.backup_btn).performClick();
			AccountSteps.confirmDialog();
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Index 0 is taken as the oldest backup, and the 21st backup must remove exactly this id.
		String oldest = Host.backups(AccountSteps.PHONE).getJSONObject(0).getString("id");

		manage.findViewById(R.id.backup_btn).performClick();
		// At the limit, the first dialog is the warning rather than the result. Confirming it goes
		// on with the backup.
		assertEquals(manage.getString(R.string.bk_number_max), text(R.id.title_text));
		assertEquals(manage.getString(R.string.bk_max_limit_alert_content), text(R.id.content_text));
		AccountSteps.confirmDialog();
		assertEquals("本次共备份了3位联系人", text(R.id.content_text));
		JSONArray kept = Host.backups(AccountSteps.PHONE);
		// The count is still 20, so one backup was dropped for the one added.
		assertEquals(20, kept.length());
		assertFalse(kept.toString().contains("\"id\":\"" + oldest + "\""));
	}

	/**
	 * Reads from the newest dialog, so call it before anything opens another one.
	 */
	private static String text(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
