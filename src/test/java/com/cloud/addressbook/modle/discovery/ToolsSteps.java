package com.cloud.addressbook.modle.discovery;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.robolectric.shadows.ShadowMediaPlayer;

/** 发现页（工具）用例共用的步骤 */
public class ToolsSteps {

	/** 从填资料界面进入主界面；设备的媒体播放器能放应用的提示音（各一秒） */
	public static Activity main(Activity inputName) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return AccountSteps.profile(inputName);
	}

	/** 主界面 → 发现 → id 所指的一项，返回它打开的界面 */
	public static Activity tool(Activity main, int id) throws Exception {
		((RadioButton) main.findViewById(R.id.radio2)).performClick();
		StartApp.settle();
		main.findViewById(id).performClick();
		StartApp.settle();
		return StartApp.next(main);
	}

	/** 手指按住视图，竖直拖动 dy 像素后松开 */
	public static void drag(View v, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		StartApp.settle();
	}
}
