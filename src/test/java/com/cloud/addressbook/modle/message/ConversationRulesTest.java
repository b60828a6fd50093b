package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.mine.MeSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 会话的排序（置顶的群在前）与未读数（打开着的会话不计未读、启动时有未读先显示消息页） */
@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void pinnedGroupStaysFirstUntilUnpinned() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		String li = Host.addUser("13800000002", "李四", "abc123"), wang = Host.addUser("13800000003", "王五", "abc123");
		String group = Host.group(wang, "王五的群", me);
		Host.send(li, me, ChatSteps.text("你好"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		// Li messaged after the group was made, so before pinning Li is row 0 and the group row 1.
		assertEquals("李四", ChatSteps.rowText(list, 0, R.id.name_tv));
		Activity chat = ChatSteps.open(main, list, 1);
		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);
		settings.findViewById(R.id.top_chat).performClick();
		StartApp.settle();
		// Pinning stores 2 under my id in the group's masks on the host.
		assertEquals(2, Host.chatGroup(group).getJSONObject("masks").getInt(me));
		MeSteps.comeBack(main);
		assertEquals("王五的群", ChatSteps.rowText(list, 0, R.id.name_tv));

		Host.send(li, me, ChatSteps.text("还在吗"));
		StartApp.settle();
		// A newer message from Li does not lift him above the pinned group.
		assertEquals("王五的群", ChatSteps.rowText(list, 0, R.id.name_tv));
		// The settings screen is still open. A second click unpins, and Li returns to the top.
		settings.findViewById(R.id.top_chat).performClick();
		StartApp.settle();
		MeSteps.comeBack(main);
		assertEquals("李四", ChatSteps.rowText(list, 0, R.id.name_tv));
	}

	@Test
	public void messagesToTheOpenChatAreReadAndUnreadOpensTheMessagesTabOnStart() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me(), li = Host.addUser("13800000002", "李四", "abc123");
		Host.send(li, me, ChatSteps.text("你好"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		Activity chat = ChatSteps.open(main, list, 0);
		Host.send(li, me, ChatSteps.text("在吗"));
		StartApp.settle();
		// A message to the open chat lands in its history as item 1 and counts as read, so the
		// badge stays hidden.
		assertEquals("在吗", ((TextView) ChatSteps.message(chat, 1).findViewById(R.id.tv_chatcontent)).getText().toString());
		TextView badge = (TextView) main.findViewById(R.id.unread_chat_count);
		assertEquals(View.GONE, badge.getVisibility());

		// Topmost first: the chat, then the main screen.
		main = ChatSteps.restart(chat, main);
		// With nothing unread, start does not open the messages tab.
		assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
		Host.send(li, me, ChatSteps.text("晚上见"));
		StartApp.settle();
		main = ChatSteps.restart(main);
		// An unread message makes start open the messages tab, with badge 1.
		assertTrue(((RadioButton) main.findViewById(R.id.radio0)).isChecked());
		assertEquals("1", ((TextView) main.findViewById(R.id.unread_chat_count)).getText().toString());
	}
}
