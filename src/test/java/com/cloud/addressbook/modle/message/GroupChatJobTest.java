package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.contactscard.SaveGroupChatActivity;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void createFromContactsAddRemoveMembersAndDissolve() throws Exception {
		Activity main = ChatSteps.mainWithContacts();
		String me = ChatSteps.me(), wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"), li = Host.user("13700000003").getString("id");
		ListView list = ChatSteps.messages(main);
		ChatSteps.menu(main, R.string.create_group_chat);
		Activity select = StartApp.next(main);
		ChatSteps.tap(select.findViewById(R.id.listView), "王五");
		select.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		Activity chat = StartApp.next(select);
		// The new group opens directly, and its conversation is already at the top of the list.
		assertEquals("张三的群", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
		assertEquals("张三的群", ChatSteps.rowText(list, 0, R.id.name_tv));
		// The group id is taken from the first message delivered to Wang, so creating a group must
		// send him something.
		String group = Host.inbox(wang).getJSONObject(0).getString("to");
		assertEquals(Arrays.asList(me, wang), members(group));
		ChatSteps.say(chat, "大家好");
		assertEquals("大家好", new JSONObject(last(wang).getString("content")).getString("text"));

		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);
		// 2 from the end is the add tile, 1 the remove tile.
		ChatSteps.tile(settings, 2).performClick();
		Activity add = StartApp.next(settings);
		ChatSteps.tap(add.findViewById(R.id.listView), "李四");
		add.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		// The select screen finished with a result. It is handed to settings as the system would.
		ChatSteps.result(add, settings);
		assertEquals(Arrays.asList(me, wang, li), members(group));
		// Adding a member is announced to him with extra type 1. Kicking uses 2, dissolving 3,
		// renaming 4.
		assertEquals(1, new JSONObject(last(li).getString("extra")).getInt("type"));

		ChatSteps.tile(settings, 1).performClick();
		Activity remove = StartApp.next(settings);
		ChatSteps.near(remove.findViewById(R.id.contact_layout), "王五", R.id.delete_icon).performClick();
		remove.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		ChatSteps.result(remove, settings);
		assertEquals(Arrays.asList(me, li), members(group));
		assertEquals(2, new JSONObject(last(wang).getString("extra")).getInt("type"));

		// Restarting reloads the list from storage, and the last message now reads as the kick
		// notice.
		main = ChatSteps.restart(remove, settings, chat, main);
		list = ChatSteps.messages(main);
		assertEquals("王五被踢出群聊", ChatSteps.rowText(list, 0, R.id.message_tv));
		chat = ChatSteps.open(main, list, 0);
		chat.findViewById(R.id.right_button).performClick();
		settings = StartApp.next(chat);
		settings.findViewById(R.id.delete_group).performClick();
		AccountSteps.confirmDialog();
		assertNull(Host.chatGroup(group));
		assertEquals(3, new JSONObject(last(li).getString("extra")).getInt("type"));
		// Header and footer rows are excluded, so 0 means no conversation rows remain.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	private static List<String> members(String group) throws Exception {
		JSONArray a = Host.chatGroup(group).getJSONArray("members");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getString(i));
		}
		return ids;
	}

	private static JSONObject last(String user) throws Exception {
		JSONArray got = Host.inbox(user);
		// The newest inbox entry. Fails on an empty inbox.
		return got.getJSONObject(got.length() - 1);
	}

	/** 别人建的群里：改群名、保存到通讯录后在群聊列表里、退出群聊 */
	@Test
	public void renameSaveListAndQuitAGroupSomeoneElseMade() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		String li = Host.addUser("13800000002", "李四", "abc123"), wang = Host.addUser("13800000003", "王五", "abc123");
		String group = Host.group(wang, "王五的群", me, li);
		Host.send(li, group, ChatSteps.text("大家好"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		Activity chat = ChatSteps.open(main, list, 0);
		assertEquals("王五的群", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);

		settings.findViewById(R.id.group_chat_name_layout).performClick();
		Activity title = StartApp.next(settings);
		AccountSteps.type(title, R.id.input_edittext, "周末聚餐");
		title.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		ChatSteps.result(title, settings);
		assertEquals("周末聚餐", ((TextView) settings.findViewById(R.id.group_chat_name)).getText().toString());
		assertEquals("周末聚餐", Host.chatGroup(group).getString("name"));
		assertEquals(4, new JSONObject(last(li).getString("extra")).getInt("type"));

		settings.findViewById(R.id.save_to_address_book).performClick();
		StartApp.settle();
		// Saving to contacts stores mask 1 under my id, where pinning stores 2.
		assertEquals(1, Host.chatGroup(group).getJSONObject("masks").getInt(me));
		ChatSteps.menu(main, R.string.group_chat_list);
		Activity saved = StartApp.next(main);
		assertTrue(saved instanceof SaveGroupChatActivity);
		ListView groups = (ListView) saved.findViewById(R.id.listView);
		assertEquals(1, groups.getAdapter().getCount());

		settings.findViewById(R.id.delete_group).performClick();
		AccountSteps.confirmDialog();
		// Quitting keeps the group but drops my id. The quotes stop a longer id that contains mine
		// from matching.
		assertFalse(Host.chatGroup(group).getJSONArray("members").toString().contains("\"" + me + "\""));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
