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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationListJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void newestFirstWithLastMessageAndUnreadOpeningClearsIt() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		String li = Host.addUser("13800000002", "李四", "abc123"), wang = Host.addUser("13800000003", "王五", "abc123");
		Host.send(li, me, ChatSteps.text("你好"));
		Host.send(wang, me, ChatSteps.text("在吗"));
		Host.send(wang, me, ChatSteps.text("晚上吃饭"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		// Wang sent last, so he is first, with 2 unread for his two messages.
		assertRow(list, 0, "王五", "晚上吃饭", "2");
		assertRow(list, 1, "李四", "你好", "1");
		TextView badge = (TextView) main.findViewById(R.id.unread_chat_count);
		// The badge sums unread across conversations: 2 + 1 = 3.
		assertEquals("3", badge.getText().toString());

		Activity chat = ChatSteps.open(main, list, 0);
		assertTrue(chat instanceof ChatActivity);
		assertEquals("王五", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
		chat.findViewById(R.id.left_button).performClick();
		StartApp.settle();
		// Opening and leaving Wang's chat clears his unread, leaving only Li's 1 on the badge.
		assertEquals(View.GONE, ChatSteps.row(list, 0).findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals("1", badge.getText().toString());

		Host.send(li, me, ChatSteps.text("明天见"));
		StartApp.settle();
		// A new message moves Li back to the top, and his unread goes 1 + 1 = 2.
		assertRow(list, 0, "李四", "明天见", "2");
		assertEquals("王五", ChatSteps.rowText(list, 1, R.id.name_tv));
		assertEquals("2", badge.getText().toString());
	}

	private static void assertRow(ListView list, int i, String name, String message, String unread) {
		assertEquals(name, ChatSteps.rowText(list, i, R.id.name_tv));
		assertEquals(message, ChatSteps.rowText(list, i, R.id.message_tv));
		assertEquals(unread, ChatSteps.rowText(list, i, R.id.unread_msg_number));
	}
}
