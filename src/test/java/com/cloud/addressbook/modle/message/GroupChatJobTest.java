package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.SaveGroupChatActivity;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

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
		JSONArray toLi = Host.inbox(li);
		assertEquals(4, new JSONObject(toLi.getJSONObject(toLi.length() - 1).getString("extra")).getInt("type"));

		settings.findViewById(R.id.save_to_address_book).performClick();
		StartApp.settle();
		assertEquals(1, Host.chatGroup(group).getJSONObject("masks").getInt(me));
		ChatSteps.menu(main, R.string.group_chat_list);
		Activity saved = StartApp.next(main);
		assertTrue(saved instanceof SaveGroupChatActivity);
		ListView groups = (ListView) saved.findViewById(R.id.listView);
		assertEquals(1, groups.getAdapter().getCount());

		settings.findViewById(R.id.delete_group).performClick();
		AccountSteps.confirmDialog();
		assertFalse(Host.chatGroup(group).getJSONArray("members").toString().contains("\"" + me + "\""));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
