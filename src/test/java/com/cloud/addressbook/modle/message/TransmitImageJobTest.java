package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransmitImageJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void forwardsAPictureToAConversationAndAContactAndSendsACard() throws Exception {
		Activity main = ChatSteps.mainWithContacts();
		String me = ChatSteps.me(), wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"), li = Host.user("13700000003").getString("id");
		String url = Host.file(new byte[] { 1, 2, 3 });
		Host.send(li, me, ChatSteps.text("在吗"));
		// A type 2 image message. Wang sends after Li, so Wang is row 0.
		Host.send(wang, me, "{\"color\":0,\"type\":2,\"fid\":\"/sdcard/a.png\",\"w\":\"40\",\"h\":\"30\",\"url\":\"" + url + "\"}");
		StartApp.settle();
		Activity chat = ChatSteps.open(main, ChatSteps.messages(main), 0);
		assertEquals("王五", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
		// The picture is Wang's only message, item 0.
		ChatSteps.message(chat, 0).findViewById(R.id.iv_sendPicture).performClick();
		Activity picture = StartApp.next(chat);
		picture.findViewById(R.id.user_icon_iv).performLongClick();
		ChatSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_layout), picture.getString(R.string.send_to_friends));
		Activity transmit = StartApp.next(picture);

		ChatSteps.tap(transmit.findViewById(R.id.listView), "李四");
		Activity toLi = StartApp.next(transmit);
		assertEquals("李四", ((TextView) toLi.findViewById(R.id.title_textView)).getText().toString());
		// Tapping a conversation sends the picture at once and opens that chat.
		assertEquals(url, new JSONObject(last(li).getString("content")).getString("url"));
		toLi.findViewById(R.id.btn_more).performClick();
		toLi.findViewById(R.id.btn_card).performClick();
		Activity share = StartApp.next(toLi);
		ChatSteps.tap(share.findViewById(R.id.contacts_listView), "陈晨");
		// The share screen finished with the chosen contact, and its result goes back to Li's
		// chat.
		ChatSteps.result(share, toLi);
		JSONObject card = new JSONObject(last(li).getString("content"));
		assertEquals(4, card.getInt("type"));
		assertEquals("陈晨", card.getString("userName"));
		// Li's history holds his text, the picture and the card, so the card is item 2.
		assertEquals("陈晨", ((TextView) ChatSteps.message(toLi, 2).findViewById(R.id.contact_name)).getText().toString());

		// The forward screen is still under Li's chat. Forwarding to a contact asks for
		// confirmation first.
		transmit.findViewById(R.id.contact_layout).performClick();
		Activity contacts = StartApp.next(transmit);
		ChatSteps.tap(contacts.findViewById(R.id.contacts_listView), "王五");
		AccountSteps.confirmDialog();
		Activity toWang = StartApp.next(contacts);
		assertTrue(toWang instanceof ChatActivity);
		JSONObject back = last(wang);
		assertEquals(me, back.getString("from"));
		assertEquals(url, new JSONObject(back.getString("content")).getString("url"));
	}

	/** 清空过记录的会话没有最后一条消息，转发时仍列出它 */
	@Test
	public void aClearedConversationIsStillOfferedForForwarding() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me(), li = Host.addUser("13800000002", "李四", "abc123"), wang = Host.addUser("13800000003", "王五", "abc123");
		Host.send(li, me, ChatSteps.text("在吗"));
		Host.send(wang, me, "{\"color\":0,\"type\":2,\"fid\":\"/sdcard/a.png\",\"w\":\"40\",\"h\":\"30\",\"url\":\"" + Host.file(new byte[] { 1 }) + "\"}");
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		// Wang's later message puts him at row 0, so row 1 is Li, whose history is cleared here.
		Activity chat = ChatSteps.open(main, list, 1);
		chat.findViewById(R.id.right_button).performClick();
		Activity settings = StartApp.next(chat);
		settings.findViewById(R.id.clean_item).performClick();
		AccountSteps.confirmDialog();
		chat = ChatSteps.open(main, list, 0);
		ChatSteps.message(chat, 0).findViewById(R.id.iv_sendPicture).performClick();
		Activity picture = StartApp.next(chat);
		picture.findViewById(R.id.user_icon_iv).performLongClick();
		ChatSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_layout), picture.getString(R.string.send_to_friends));
		Activity transmit = StartApp.next(picture);
		// Both conversations are offered, including Li's, which has no last message.
		assertEquals(2, ((ListView) transmit.findViewById(R.id.listView)).getAdapter().getCount());
	}

	private static JSONObject last(String user) throws Exception {
		JSONArray got = Host.inbox(user);
		return got.getJSONObject(got.length() - 1);
	}
}
