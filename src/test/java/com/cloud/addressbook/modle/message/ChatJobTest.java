package com.cloud.addressbook.modle.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.mine.MeSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;
import com.cloud.addressbook.util.voice.SoundMeter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics keep real pixels in bitmaps, and the pixel checks below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void sendsTextPictureAndVoiceThatReachThePeerAndKeepsHistoryAcrossRestart() throws Exception {
		// The picture and voice steps expect external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = ChatSteps.main();
		String me = ChatSteps.me(), li = Host.addUser("13800000002", "李四", "abc123");
		// Start with an incoming message, so the conversation is row 0 of the message list and the
		// chat opens with one entry.
		Host.send(li, me, ChatSteps.text("你好"));
		StartApp.settle();
		Activity chat = ChatSteps.open(main, ChatSteps.messages(main), 0);

		ChatSteps.say(chat, "你好，李四");
		assertEquals("你好，李四", text(chat, 1, R.id.tv_chatcontent));
		// After the host has the message, neither the sending spinner nor the status mark shows.
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.pb_sending).getVisibility());
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.msg_status).getVisibility());
		JSONArray got = Host.inbox(li);
		assertEquals(me, got.getJSONObject(0).getString("from"));
		assertEquals("你好，李四", new JSONObject(got.getJSONObject(0).getString("content")).getString("text"));

		// 相册交回一张 30×20 的图；按住说话两秒多，录音机写下录音
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// A solid colour lets any pixel, such as the centre (15, 10) of 30×20, be compared after
		// the round trip.
		picture.eraseColor(0xff336699);
		File png = new File(chat.getCacheDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		// The picker's result is delivered by hand as a file URI pointing at the PNG.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		StartApp.settle();
		chat.findViewById(R.id.btn_set_mode).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		StartApp.settle();
		byte[] sound = "#!AMR\n李四你好".getBytes(StandardCharsets.UTF_8);
		// Write the recording into the recorder's own file path, and compare these bytes on the
		// host later.
		Files.write(Paths.get(((SoundMeter) ReflectionHelpers.getField(speak, "mSensor")).getRecordFilePath()), sound);
		// Hold for just over two seconds of real time, so the message reports time 2 and the row
		// shows 2".
		Thread.sleep(2100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		StartApp.settle();
		got = Host.inbox(li);
		// Inbox order on the host: 0 is the text, 1 the picture, 2 the voice.
		JSONObject image = new JSONObject(got.getJSONObject(1).getString("content")), voice = new JSONObject(got.getJSONObject(2).getString("content"));
		assertEquals(2, image.getInt("type"));
		// The width is stored as a string.
		assertEquals("30", image.getString("w"));
		// The uploaded picture must match the PNG file byte for byte.
		assertArrayEquals(Files.readAllBytes(png.toPath()), SafeSteps.fetch(image.getString("url")));
		assertEquals(3, voice.getInt("type"));
		assertEquals(2, voice.getInt("time"));
		assertArrayEquals(sound, SafeSteps.fetch(voice.getString("url")));
		assertEquals(View.GONE, ChatSteps.message(chat, 2).findViewById(R.id.progressBar).getVisibility());

		// 对方看到的：李四把收到的原样发回，图有像素，点开看大图，语音能放
		Host.send(li, me, got.getJSONObject(1).getString("content"));
		Host.send(li, me, got.getJSONObject(2).getString("content"));
		StartApp.settle();
		ImageView shown = (ImageView) ChatSteps.message(chat, 4).findViewById(R.id.iv_sendPicture);
		assertEquals(0xff336699, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(15, 10));
		assertEquals("2\"", text(chat, 5, R.id.tv_length));
		shown.performClick();
		Activity viewer = StartApp.next(chat);
		ImageView big = (ImageView) viewer.findViewById(R.id.user_icon_iv);
		assertEquals(0xff336699, ((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(15, 10));
		MeSteps.back(viewer, chat);
		// The click position is 6 while the view is message 5, so list positions run one ahead of
		// the message index.
		ChatSteps.history(chat).performItemClick(ChatSteps.message(chat, 5), 6, 0);
		StartApp.settle();
		// STARTED means the player opened the voice file and began playing.
		MediaPlayer player = ReflectionHelpers.getField(chat, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// History must survive a restart, with the first four rows in the same order: text, own
		// text, picture, voice.
		main = ChatSteps.restart(chat, main);
		assertTrue(main instanceof MainTabActivity);
		chat = ChatSteps.open(main, ChatSteps.messages(main), 0);
		assertEquals("你好", text(chat, 0, R.id.tv_chatcontent));
		assertEquals("你好，李四", text(chat, 1, R.id.tv_chatcontent));
		// After the restart, the sent message is not shown as still sending.
		assertEquals(View.GONE, ChatSteps.message(chat, 1).findViewById(R.id.pb_sending).getVisibility());
		assertTrue(ChatSteps.message(chat, 2).findViewById(R.id.iv_sendPicture) != null);
		assertEquals("2\"", text(chat, 3, R.id.tv_length));
	}

	private static String text(Activity chat, int i, int id) {
		return ((TextView) ChatSteps.message(chat, i).findViewById(id)).getText().toString();
	}
}
