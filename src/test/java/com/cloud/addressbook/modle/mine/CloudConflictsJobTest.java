package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 号码分属两个账号的联系人列为云端冲突，选定其中一人后冲突消失、联系人关联到此人 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CloudConflictsJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void pickingAnAccountResolvesTheConflict() throws Exception {
		Activity main = ToolsSteps.registerWithDuplicates();
		Activity list = ToolsSteps.tool(main, R.id.rl_handle_conflict_contact);
		assertTrue(list instanceof ServerConflictedListActivity);
		// A ListView only creates child views for rows on screen. The getChildAt calls below
		// depend on the tall h1000dp screen.
		ListView conflicts = (ListView) list.findViewById(R.id.conflict_list_lv);
		// There is exactly one conflict: a single contact whose two numbers belong to two
		// different accounts.
		assertEquals(1, conflicts.getAdapter().getCount());
		View row = conflicts.getChildAt(0);
		assertEquals("老赵", ToolsSteps.text(row, R.id.contact_name_tv));
		// Both numbers carry the 86 prefix, one per line, ZHAO_A first.
		assertEquals("86 " + ToolsSteps.ZHAO_A + "\n86 " + ToolsSteps.ZHAO_B, ToolsSteps.text(row, R.id.conflicted_numbers_tv));

		conflicts.performItemClick(row, 0, 0);
		Activity merge = StartApp.next(list);
		assertTrue(merge instanceof MergeCloudContactActivity);
		ListView people = (ListView) merge.findViewById(R.id.merge_list_lv);
		assertEquals("赵一", ToolsSteps.text(people.getChildAt(0), R.id.name_tv));
		assertEquals("赵二", ToolsSteps.text(people.getChildAt(1), R.id.name_tv));
		// This picks the second person, so the check at the end expects ZHAO_B's account id.
		people.performItemClick(people.getChildAt(1), 1, 1);
		AccountSteps.confirmDialog();
		assertTrue(merge.isFinishing());
		SafeSteps.assertToast(R.string.merge_successed);

		// 列表重新取回，已无冲突；云端的老赵关联到赵二
		MeSteps.back(merge, list);
		// Coming back refetches the list. With no conflicts left, the empty layout shows and the
		// list is hidden.
		assertEquals(View.VISIBLE, list.findViewById(R.id.nodata_layout).getVisibility());
		assertEquals(View.GONE, conflicts.getVisibility());
		JSONArray cloud = Host.contacts(AccountSteps.PHONE);
		// The merged contact is expected to be the last cloud entry.
		JSONObject zhao = cloud.getJSONObject(cloud.length() - 1);
		assertEquals("老赵", zhao.getString("username"));
		// cid links the cloud contact to the chosen account's user id.
		assertEquals(Host.user(ToolsSteps.ZHAO_B).getString("id"), zhao.getString("cid"));
	}
}
