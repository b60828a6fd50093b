package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void sendsTextReceivesPictureAndVoiceKeepsHistoryAcrossRestart() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me(), li = Host.addUser("13800000002", "李四", "abc123");
		Host.send(li, me, ChatSteps.text("你好"));
		StartApp.settle();
		Activity chat = ChatSteps.open(main, ChatSteps.messages(main), 0);

		ChatSteps.say(chat, "你好，李四");
		assertEquals("你好，李四", text(chat, 1, R.id.tv_chatcontent));
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.pb_sending).getVisibility());
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.msg_status).getVisibility());
		JSONArray got = Host.inbox(li);
		assertEquals(me, got.getJSONObject(0).getString("from"));
		assertEquals("你好，李四", new JSONObject(got.getJSONObject(0).getString("content")).getString("text"));

		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = Host.file(png.toByteArray()), voice = Host.file(new byte[64]);
		Host.send(li, me, "{\"color\":0,\"type\":2,\"fid\":\"/sdcard/a.png\",\"w\":\"40\",\"h\":\"30\",\"url\":\"" + url + "\"}");
		Host.send(li, me, "{\"color\":0,\"type\":3,\"fid\":\"3,01\",\"url\":\"" + voice + "\",\"time\":5}");
		StartApp.settle();
		ImageView shown = (ImageView) ChatSteps.message(chat, 2).findViewById(R.id.iv_sendPicture);
		assertTrue(shown.getDrawable() instanceof BitmapDrawable);
		assertEquals(0xff336699, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 15));
		assertEquals("5\"", text(chat, 3, R.id.tv_length));
		ChatSteps.history(chat).performItemClick(ChatSteps.message(chat, 3), 4, 0);
		StartApp.settle();
		MediaPlayer player = ReflectionHelpers.getField(chat, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		main = ChatSteps.restart(chat, main);
		assertTrue(main instanceof MainTabActivity);
		chat = ChatSteps.open(main, ChatSteps.messages(main), 0);
		assertEquals("你好", text(chat, 0, R.id.tv_chatcontent));
		assertEquals("你好，李四", text(chat, 1, R.id.tv_chatcontent));
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.pb_sending).getVisibility());
		assertTrue(ChatSteps.message(chat, 2).findViewById(R.id.iv_sendPicture) != null);
		assertEquals("5\"", text(chat, 3, R.id.tv_length));
	}

	private static String text(Activity chat, int i, int id) {
		return ((TextView) ChatSteps.message(chat, i).findViewById(id)).getText().toString();
	}
}
