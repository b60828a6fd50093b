package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 工具→群发短信（联系人分组）：建组选人、改名并加人、删人、删组 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactGroupsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 选人界面上点这些联系人 */
	private static void pick(Activity select, String... names) throws Exception {
		// Settles first so the list rows exist.
		StartApp.settle();
		for (String n : names) {
			View v = null;
			ViewGroup list = (ViewGroup) select.findViewById(R.id.listView);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.name_text);
				// Keeps the last matching row whose item_layout is visible. If nothing matches, v
				// stays null and the click below throws NullPointerException.
				if (t != null && t.getText().toString().equals(n) && list.getChildAt(i).findViewById(R.id.item_layout).getVisibility() == View.VISIBLE) v = list.getChildAt(i).findViewById(R.id.item_layout);
			}
			v.performClick();
		}
	}

	/** 编辑分组界面上成员格子末尾的“加人”“删人”两个按钮 */
	private static View memberButton(Activity edit, boolean add) {
		// Flattens the grid of member rows into one list of cells.
		List<View> cells = new ArrayList<View>();
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.person_icon_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) cells.add(((ViewGroup) rows.getChildAt(i)).getChildAt(j));
		}
		// The last two cells are add, then delete. The screen must hold at least two cells.
		return cells.get(cells.size() - (add ? 2 : 1));
	}

	@Test
	public void createsRenamesChangesMembersAndDeletesAGroup() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// The group SMS entry is on a different tab from the contacts list.
		main.findViewById(R.id.radio2).performClick();
		StartApp.settle();
		Activity groups = ContactsSteps.tap(main, R.id.rl_send_group_sms);

		Activity select = ContactsSteps.tap(groups, R.id.right_button);
		pick(select, "陈晨", "李四");
		Activity edit = ContactsSteps.tap(select, R.id.right_button);
		assertTrue(ContactsSteps.texts(edit).containsAll(Arrays.asList("陈晨", "李四")));
		AccountSteps.type(edit, R.id.group_name, "同事");
		edit.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		// Saving starts the groups screen again, and the screens above it are finished.
		ContactsSteps.backTo(groups, edit, select, edit);
		assertTrue(ContactsSteps.texts(groups).contains("同事(2)"));
		// Each group reads as name:[members], in the host's group order.
		assertEquals("[同事:[陈晨, 李四]]", cloud());

		// 左滑“修改”：改名，加王五
		ContactsSteps.click(groups, groups.getString(R.string.modify));
		// The swipe action "modify" opens the edit screen for the group.
		edit = StartApp.next(groups);
		AccountSteps.type(edit, R.id.group_name, "同事们");
		memberButton(edit, true).performClick();
		select = StartApp.next(edit);
		pick(select, "王五");
		select.findViewById(R.id.right_button).performClick();
		// Confirming the selection returns to the edit screen, which must then show all three.
		ContactsSteps.backTo(edit, select, select);
		assertTrue(ContactsSteps.texts(edit).containsAll(Arrays.asList("陈晨", "李四", "王五")));
		edit.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		ContactsSteps.backTo(groups, edit, edit);
		assertTrue(ContactsSteps.texts(groups).contains("同事们(3)"));
		assertEquals("[同事们:[陈晨, 李四, 王五]]", cloud());

		// 再修改：删掉李四
		ContactsSteps.click(groups, groups.getString(R.string.modify));
		edit = StartApp.next(groups);
		memberButton(edit, false).performClick();
		Activity delete = StartApp.next(edit);
		ViewGroup cells = (ViewGroup) delete.findViewById(R.id.contact_layout);
		for (int i = 0; i < cells.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) cells.getChildAt(i)).getChildCount(); j++) {
				View cell = ((ViewGroup) cells.getChildAt(i)).getChildAt(j);
				// Every cell is expected to have a name_text, or the cast chain throws. Only Li
				// Si's delete icon is clicked.
				if (((TextView) cell.findViewById(R.id.name_text)).getText().toString().equals("李四")) cell.findViewById(R.id.delete_icon).performClick();
			}
		}
		delete.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		ContactsSteps.backTo(groups, delete, edit, delete);
		assertTrue(ContactsSteps.texts(groups).contains("同事们(2)"));
		assertEquals("[同事们:[陈晨, 王五]]", cloud());

		// 左滑“删除”，确认
		ContactsSteps.click(groups, groups.getString(R.string.delete));
		AccountSteps.confirmDialog();
		ContactsSteps.backTo(groups, groups);
		// With the group gone, only the header texts remain.
		assertEquals(Arrays.asList("返回", "分组", "新建分组"), ContactsSteps.texts(groups));
		assertEquals("[]", cloud());
	}

	/** 后台里我的各分组：名字和成员 */
	private static String cloud() throws Exception {
		// A contact belongs to a group when its groups text contains the quoted id. The quotes
		// keep id "7" from matching a contact in group "17". optString gives "" for a contact with
		// no groups.
		JSONArray g = Host.user(AccountSteps.PHONE).getJSONArray("groups"), cs = Host.contacts(AccountSteps.PHONE);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < g.length(); i++) {
			List<String> names = new ArrayList<String>();
			for (int j = 0; j < cs.length(); j++) {
				if (cs.getJSONObject(j).optString("groups").contains("\"" + g.getJSONObject(i).getString("id") + "\"")) names.add(cs.getJSONObject(j).getString("username"));
			}
			out.add(g.getJSONObject(i).getString("name") + ":" + names);
		}
		return out.toString();
	}
}
