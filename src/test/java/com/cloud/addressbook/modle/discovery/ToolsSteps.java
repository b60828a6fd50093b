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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 发现页（工具）用例共用的步骤 */
public class ToolsSteps {

	/** 两个账号各有老赵的一个号码 */
	public static final String ZHAO_A = "13900000011", ZHAO_B = "13900000012";

	/** 用例结束时停掉应用和后台替身 */
	public static TestRule app() {
		return new ExternalResource() {
			@Override
			protected void after() {
				// after() runs whether the test passed or failed.
				StartApp.stop();
			}
		};
	}

	/** 从填资料界面进入主界面；设备的媒体播放器能放应用的提示音（各一秒） */
	public static Activity main(Activity inputName) throws Exception {
		// Every source reports a 1000 ms duration and a 0 ms preparation delay, so playing prompt
		// sounds does not fail for lack of media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return AccountSteps.profile(inputName);
	}

	/**
	 * 手机里有两个张伟（号码不同）、共用一个号码的任盈盈和圣姑、老赵（两个号码分属两个账号）：注册、填资料，打开通讯录页上传，
	 * 返回主界面。云端因而有同名的、同号的两对重复联系人和一个冲突联系人。
	 */
	public static Activity registerWithDuplicates() throws Exception {
		Host.start();
		// Both accounts exist before upload, so the contact holding both numbers matches two
		// accounts, which makes the one conflict.
		Host.addUser(ZHAO_A, "赵一", "zhao123");
		Host.addUser(ZHAO_B, "赵二", "zhao123");
		Activity a = AccountSteps.register();
		ContactsSteps.putContact("张伟", "13700000021");
		ContactsSteps.putContact("张伟", "13700000022");
		ContactsSteps.putContact("任盈盈", "13812340003");
		// The same digits written with spaces form the same-number pair with the line above.
		ContactsSteps.putContact("圣姑", "138 1234 0003");
		ContactsSteps.putContact("老赵", ZHAO_A, ZHAO_B);
		return ContactsSteps.openContacts(AccountSteps.profile(a));
	}

	/** 主界面 → 发现 → id 所指的一项，返回它打开的界面 */
	public static Activity tool(Activity main, int id) throws Exception {
		((RadioButton) main.findViewById(R.id.radio2)).performClick();
		// Each click is followed by settle() so the screen it opens exists before StartApp.next()
		// is called.
		StartApp.settle();
		main.findViewById(id).performClick();
		StartApp.settle();
		return StartApp.next(main);
	}

	/** 手指按住视图，竖直拖动 dy 像素后松开 */
	public static void drag(View v, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The touch point is the view's centre, in its parent's coordinates.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// MOVE and UP share the end point. The event times are t, t+100 and t+200 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		StartApp.settle();
	}

	/** 同步联系人界面：点中间的圆开始同步，等它做完；返回结果对话框（界面在前台时才弹出）的第一行，点“知道了”关掉它 */
	public static String sync(Activity sync) throws Exception {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(sync, sync.getClass());
		// The sync screen is reported as the top task, because the result dialog only appears
		// while the screen is in front.
		shadowOf((ActivityManager) sync.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		sync.findViewById(R.id.sync_circle_iv).performClick();
		StartApp.settle();
		// The text is read before the dialog is closed by the next line.
		String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
		ShadowDialog.getLatestDialog().findViewById(R.id.one_button).performClick();
		StartApp.settle();
		// Only the first line, the add/delete counts, is returned.
		return result.split("\n")[0];
	}

	/** 手机通讯录里各人的名字（排好序） */
	public static List<String> phone() {
		List<String> names = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
			while (c.moveToNext()) names.add(c.getString(0));
		}
		// Sorted so comparisons do not depend on the provider's row order.
		Collections.sort(names);
		return names;
	}

	/** 手机上名为 name 的各号码（排好序） */
	public static List<String> numbers(String name) {
		List<String> n = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.DISPLAY_NAME + " = ?", new String[] { name }, null)) {
			while (c.moveToNext()) n.add(c.getString(0));
		}
		Collections.sort(n);
		return n;
	}

	/** 在手机通讯录里删掉名为 name 的联系人，像别的应用那样 */
	public static void deleteFromPhone(String name) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		try (Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.LOOKUP_KEY },
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null)) {
			while (c.moveToNext()) cr.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getString(0)), null, null);
		}
	}

	/** a 最近启动的界面的类名（不打开它） */
	public static String started(Activity a) {
		// getNextStartedActivity removes the intent from the queue. If nothing was started it
		// returns null, and this line throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** 视图里 id 所指文字 */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
