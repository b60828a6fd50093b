package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void startsAGroupWithThePeerAndClearsTheHistory() throws Exception {
		Activity main = ChatSteps.mainWithContacts();
		String me = ChatSteps.me(), wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"), li = Host.user("13700000003").getString("id");
		Host.send(wang, me, ChatSteps.text("你好"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		Activity chat = ChatSteps.open(main, list, 0);
		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);
		StartApp.settle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.un_stranger_layout).getVisibility());

		settings.findViewById(R.id.create_group_chat).performClick();
		Activity select = StartApp.next(settings);
		ChatSteps.tap(select.findViewById(R.id.listView), "李四");
		select.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		Activity group = StartApp.next(select);
		assertEquals("张三的群", ((TextView) group.findViewById(R.id.title_textView)).getText().toString());
		JSONArray members = Host.chatGroup(Host.inbox(li).getJSONObject(0).getString("to")).getJSONArray("members");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < members.length(); i++) {
			ids.add(members.getString(i));
		}
		assertEquals(new HashSet<String>(Arrays.asList(me, wang, li)), ids);

		settings.findViewById(R.id.clean_item).performClick();
		AccountSteps.confirmDialog();
		assertTrue(settings.isFinishing());
		ChatSteps.resume(chat);
		assertEquals(0, ChatSteps.history(chat).getAdapter().getCount() - 2);
		assertEquals("", ChatSteps.rowText(list, 1, R.id.message_tv));
	}
}
