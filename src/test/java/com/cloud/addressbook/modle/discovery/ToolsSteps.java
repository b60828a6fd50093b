package com.cloud.addressbook.modle.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** 发现页（工具）用例共用的步骤 */
public class ToolsSteps {

	/**
	 * 用例的开始和结束像应用进程的开始和结束：进程里的单例（DBHelper 开着的库、ContactManager 的联系人缓存，同一 JVM 里的用例共用）
	 * 不带到下一个用例；结束时停掉应用和后台替身
	 */
	public static TestRule app() {
		return new ExternalResource() {
			@Override
			protected void before() {
				ReflectionHelpers.setStaticField(DBHelper.class, "mDbHelper", null);
				ReflectionHelpers.setStaticField(ContactManager.class, "instance", null);
			}

			@Override
			protected void after() {
				StartApp.stop();
				before();
			}
		};
	}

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

	/** 同步联系人界面：点中间的圆开始同步，等它做完；返回结果对话框（界面在前台时才弹出）的第一行，点“知道了”关掉它 */
	public static String sync(Activity sync) throws Exception {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(sync, sync.getClass());
		shadowOf((ActivityManager) sync.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		sync.findViewById(R.id.sync_circle_iv).performClick();
		StartApp.settle();
		String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
		ShadowDialog.getLatestDialog().findViewById(R.id.one_button).performClick();
		StartApp.settle();
		return result.split("\n")[0];
	}

	/** 手机通讯录里各人的名字（排好序） */
	public static List<String> phone() {
		List<String> names = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
			while (c.moveToNext()) names.add(c.getString(0));
		}
		Collections.sort(names);
		return names;
	}

	/** 在手机通讯录里删掉名为 name 的联系人，像别的应用那样 */
	public static void deleteFromPhone(String name) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		try (Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.LOOKUP_KEY },
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null)) {
			while (c.moveToNext()) cr.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getString(0)), null, null);
		}
	}
}
