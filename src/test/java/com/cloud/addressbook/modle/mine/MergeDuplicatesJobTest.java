package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 同名的两个联系人、同号不同名的两个联系人各列为一对重复；同名的一对合并后成为带两个号码的一个联系人 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MergeDuplicatesJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void samePairMergesIntoOneContactWithBothNumbers() throws Exception {
		Activity main = ToolsSteps.registerWithDuplicates();
		// 任盈盈和圣姑共用一个号码：云端是两个人，同步后手机上两人连同号码都还在
		Activity sync = ToolsSteps.tool(main, R.id.import_contacts_layout);
		ToolsSteps.sync(sync);
		// After sync, the two people sharing one number and both 张伟 entries are all still on the
		// phone.
		assertEquals(Arrays.asList("任盈盈", "圣姑", "张伟", "张伟", "老赵"), ToolsSteps.phone());
		assertEquals(Arrays.asList("13812340003"), ToolsSteps.numbers("圣姑"));
		MeSteps.back(sync, main);

		Activity list = ToolsSteps.tool(main, R.id.rl_check_mulity_contact);
		assertTrue(list instanceof MergeDeviceContactListActivity);
		ListView rows = (ListView) list.findViewById(R.id.merge_list_lv);
		// There are two pairs: one shared number under two names, and one name with two numbers.
		assertEquals(2, rows.getAdapter().getCount());
		// The shared-number pair shows the number with a +86 prefix; the same-name pair shows bare
		// numbers.
		assertEquals(Arrays.asList("圣姑", "+86 13812340003", "任盈盈", "+86 13812340003"), pair(rows.getChildAt(0)));
		View row = rows.getChildAt(1);
		assertEquals(Arrays.asList("张伟", "13700000021", "张伟", "13700000022"), pair(row));

		// Merges the second pair, the two 张伟.
		row.findViewById(R.id.merge_btn).performClick();
		Activity detail = StartApp.next(list);
		assertTrue(detail instanceof MergeDuplicateDetailActivity);
		assertEquals("张伟", ((EditText) detail.findViewById(R.id.username_et)).getText().toString());
		ListView phones = (ListView) detail.findViewById(R.id.phone_holder_layout);
		assertEquals(2, phones.getAdapter().getCount());
		// 把第一个号码改成另一个号码再保存
		EditText number = (EditText) phones.getChildAt(0).findViewById(R.id.phone_number_et);
		assertEquals("13700000021", number.getText().toString());
		// Editing before saving lets the check below tell the edited number from the original.
		number.setText("13700000023");
		detail.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		assertTrue(detail.isFinishing());
		MeSteps.back(detail, list);
		// After the merge, only the shared-number pair remains.
		assertEquals(1, rows.getAdapter().getCount());

		// 云端两条旧记录已删，新记录带两个号码（第一个是改过的）；通讯录里只剩一个张伟
		JSONArray cloud = Host.contacts(AccountSteps.PHONE);
		List<String> live = new ArrayList<String>();
		JSONArray merged = null;
		for (int i = 0; i < cloud.length(); i++) {
			JSONObject c = cloud.getJSONObject(i);
			// Only entries with deleted equal to 0 count. The two old 张伟 records stay in the cloud
			// list, flagged as deleted.
			if (c.getInt("deleted") == 0) live.add(c.getString("username") + " " + c.getJSONArray("phones").length());
			if (c.getInt("deleted") == 0 && c.getString("username").equals("张伟")) merged = c.getJSONArray("phones");
		}
		// The merged 张伟 comes last, after the existing contacts. 老赵 keeps its two conflicting
		// numbers.
		assertEquals(Arrays.asList("任盈盈 1", "圣姑 1", "老赵 2", "张伟 2"), live);
		// 存下的是改过的号码，不是旧号码
		assertEquals("13700000023", merged.getJSONObject(0).getString("phone"));
		assertEquals("13700000022", merged.getJSONObject(1).getString("phone"));
		MeSteps.back(list, main);
		// The contacts list puts a letter header before each group; only one 张伟 row is left.
		assertEquals(Arrays.asList("L", "老赵", "R", "任盈盈", "S", "圣姑", "Z", "张伟"), ContactsSteps.rows(ContactsSteps.openContacts(main)));
	}

	/** 重复列表一行里上下两人的姓名和号码 */
	private static List<String> pair(View row) {
		return Arrays.asList(ToolsSteps.text(row, R.id.top_name_tv), ToolsSteps.text(row, R.id.top_number_tv), ToolsSteps.text(row, R.id.bottom_name_tv),
				ToolsSteps.text(row, R.id.bottom_number_tv));
	}
}
