package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.cloud.addressbook.modle.message.ChatSteps;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的名片经“分享到云端好友”选王五、确认，进入与他的聊天并以名片消息发出，到了王五那里；分享到微信时列出名片文字，本机没有微信即提示 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShareCardJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void myCardReachesAFriendsChat() throws Exception {
		Activity main = ChatSteps.mainWithContacts();
		// The left title button opens my own card.
		Activity card = ContactsSteps.tap(main, R.id.image_left_button);
		card.findViewById(R.id.right_layout).performClick();
		// The latest dialog is the share-method chooser.
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_icon).performClick();
		Activity share = StartApp.next(card);
		// Only cloud friends are listed.
		assertEquals(Arrays.asList("李四", "王五"), FriendsSteps.texts(share, R.id.contacts_listView, R.id.name_textView));
		FriendsSteps.row(share, R.id.contacts_listView, R.id.name_textView, "王五").performClick();
		StartApp.settle();
		// The confirm dialog names the chosen recipient.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString().contains("王五"));
		AccountSteps.confirmDialog();
		assertTrue(StartApp.next(share) instanceof ChatActivity);
		// Wang's inbox must hold exactly this one message. Its content is itself a JSON card.
		JSONArray inbox = Host.inbox(Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"));
		assertEquals(1, inbox.length());
		JSONObject cardMessage = new JSONObject(inbox.getJSONObject(0).getString("content"));
		String me = Host.user(AccountSteps.PHONE).getString("id");
		// The card carries the mobile with an "86 " prefix, while the WeChat text below uses the
		// bare phone.
		assertEquals("4 张三 86 13800000001 " + me, cardMessage.getInt("type") + " " + cardMessage.getString("userName") + " "
				+ cardMessage.getString("mobileTel") + " " + cardMessage.getString("cid"));
		assertEquals(me, inbox.getJSONObject(0).getString("from"));

		// Robolectric has no WeChat installed, so confirming the WeChat text ends in the
		// no_wechat_app toast.
		card.findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weichat_icon).performClick();
		AlertDialog wx = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("姓名：张三\n手机：" + AccountSteps.PHONE, shadowOf(wx).getMessage().toString());
		wx.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals(card.getString(R.string.no_wechat_app), ShadowToast.getTextOfLatestToast());
	}
}
