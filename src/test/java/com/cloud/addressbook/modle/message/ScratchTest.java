package com.cloud.addressbook.modle.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchTest {
	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void repro() throws Exception {
		Activity main = ChatSteps.main();
		String me = ChatSteps.me();
		String bob = Host.addUser("13800000002", "李四", "abc123");
		Host.send(bob, me, ChatSteps.text("你好"));
		StartApp.settle();
		ListView list = ChatSteps.messages(main);
		Activity chat = ChatSteps.open(main, list, 0);
		ChatSteps.say(chat, "你好，李四");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		String pic = Host.file(o.toByteArray());
		Host.send(bob, me, "{\"color\":0,\"type\":2,\"fid\":\"/sdcard/a.png\",\"w\":\"40\",\"h\":\"30\",\"url\":\"" + pic + "\"}");
		String voice = Host.file(new byte[100]);
		Host.send(bob, me, "{\"color\":0,\"type\":3,\"fid\":\"3,01\",\"url\":\"" + voice + "\",\"time\":5}");
		StartApp.settle();
		StartApp.shot(chat, "scratch/chat");
		ListView h = ChatSteps.history(chat);
		System.out.println("HIST " + h.getCount() + " children " + h.getChildCount());
		for (int i = 0; i < h.getChildCount(); i++) System.out.println("CH " + i + " " + h.getChildAt(i).getClass().getSimpleName() + " " + h.getItemAtPosition(h.getFirstVisiblePosition() + i));
		System.out.println("INBOX " + Host.inbox(bob));
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
		h.performItemClick(h.getChildAt(4), 4, 0);
		StartApp.settle();
		android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getField(chat, "mPlayer"); System.out.println("PLAYER " + mp + " " + org.robolectric.Shadows.shadowOf(mp).getState());
		android.app.Instrumentation ins = org.robolectric.util.ReflectionHelpers.getField(main, "mInstrumentation");
		for (Activity a : new Activity[] { chat, main }) {
			ins.callActivityOnPause(a);
			ins.callActivityOnStop(a);
			ins.callActivityOnDestroy(a);
		}
		StartApp.settle();
		Activity m2 = StartApp.next(StartApp.launch());
		System.out.println("M2 " + m2);
		ListView l2 = ChatSteps.messages(m2);
		System.out.println("ROW " + ChatSteps.rowText(l2, 0, R.id.name_tv) + " " + ChatSteps.rowText(l2, 0, R.id.message_tv));
		Activity c2 = ChatSteps.open(m2, l2, 0);
		ListView h2 = ChatSteps.history(c2);
		for (int i = 0; i < h2.getChildCount(); i++) System.out.println("CH2 " + i + " " + h2.getItemAtPosition(h2.getFirstVisiblePosition() + i));
		StartApp.shot(c2, "scratch/chat2");
	}
}
