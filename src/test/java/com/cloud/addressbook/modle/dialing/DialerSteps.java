package com.cloud.addressbook.modle.dialing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** 拨号、来电类用例共用的步骤：拨号盘按键、进入骚扰拦截，以及设备一方的存储卡、到时的闹钟、来电广播和悬浮窗 */
public class DialerSteps {

	/** 拨号盘上非数字的键：收起、拨号、删除 */
	public static final int KEY_HIDE = -3, KEY_CALL = 1149, KEY_DELETE = -5;

	/** 手机的存储卡已挂载；注册并填好资料，停在主界面 */
	public static Activity main() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return AccountSteps.profile(AccountSteps.register());
	}

	public static void tab(Activity main, int radio) throws Exception {
		((RadioButton) main.findViewById(radio)).performClick();
		StartApp.settle();
	}

	/** 工具 → 骚扰拦截 */
	public static Activity blocker(Activity main) throws Exception {
		tab(main, R.id.radio2);
		main.findViewById(R.id.manage_contacts_layout).performClick();
		return StartApp.next(main);
	}

	/** 在拨号盘上依次点这些数字键 */
	public static void press(Activity main, String digits) throws Exception {
		for (char c : digits.toCharArray()) key(main, c);
	}

	/** 点拨号盘上的一个键（按键中心）：数字的字符码，或 KEY_HIDE、KEY_CALL、KEY_DELETE */
	public static void key(Activity main, int code) throws Exception {
		ViewGroup holder = main.findViewById(R.id.rl_keyboard);
		// The pad view is the last child of rl_keyboard.
		KeyboardView pad = (KeyboardView) holder.getChildAt(holder.getChildCount() - 1);
		// The loop does not stop at the first match, so every key whose first code equals code is
		// pressed.
		for (Keyboard.Key k : pad.getKeyboard().getKeys()) {
			if (k.codes[0] != code) continue;
			long t = SystemClock.uptimeMillis();
			// The touch lands at the key centre. For example, x=0 and width=120 gives x=60.
			float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
			// DOWN and then UP 50 ms later at the same point is needed for KeyboardView to count a
			// tap.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		StartApp.settle();
	}

	/** 列表屏上各行里 id 这一项的文字 */
	public static List<String> rows(Activity a, int list, int id) {
		List<String> rows = new ArrayList<String>();
		ViewGroup l = a.findViewById(list);
		// Only rows with built views are seen, and children without the id view are skipped.
		for (int i = 0; i < l.getChildCount(); i++) {
			View t = l.getChildAt(i).findViewById(id);
			if (t != null) rows.add(text(t));
		}
		return rows;
	}

	/** 列表屏上 id 这一项显示 text 的那一行，没有则 null */
	private static View row(Activity a, int list, int id, String text) {
		ViewGroup l = a.findViewById(list);
		for (int i = 0; i < l.getChildCount(); i++) {
			View t = l.getChildAt(i).findViewById(id);
			if (t != null && text.equals(text(t))) return l.getChildAt(i);
		}
		return null;
	}

	/** 点列表屏上 id 这一项显示 text 的那一行 */
	public static void tapRow(Activity a, int list, int id, String text) throws Exception {
		// Throws NullPointerException when no row shows the text.
		row(a, list, id, text).performClick();
		StartApp.settle();
	}

	/** 点拨号页通话历史里显示 name 的那一行的详情按钮，返回通话详情 */
	public static Activity callDetail(Activity main, String name) throws Exception {
		row(main, R.id.lv_historyContacts, R.id.tv_name, name).findViewById(R.id.iv_more_intent).performClick();
		return StartApp.next(main);
	}

	/** child 结束后回到 parent：parent 收到 child 的结果，回到前台 */
	public static void back(Activity child, Activity parent) throws Exception {
		// The order follows Android's return path: pause the parent, deliver the result, then
		// resume, so onActivityResult runs before onResume.
		Instrumentation i = ReflectionHelpers.getField(parent, "mInstrumentation");
		i.callActivityOnPause(parent);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		i.callActivityOnResume(parent);
		StartApp.settle();
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** 设备触发已到时的闹钟（应用用闹钟启动来电服务） */
	public static void fireDueAlarms() throws Exception {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Only alarms already due fire. Later ones stay scheduled.
			if (a.triggerAtTime <= System.currentTimeMillis()) shadowOf(am).fireAlarm(a);
		}
		StartApp.settle();
	}

	/** 设备发出的来电状态广播：state 为 TelephonyManager.EXTRA_STATE_RINGING / OFFHOOK / IDLE */
	public static void call(String state, String number) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		StartApp.settle();
	}

	/** 屏幕上的来电悬浮窗，没有则 null */
	public static View callerWindow() {
		// The caller window is recognised by containing tv_income_name.
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.tv_income_name) != null) return v;
		}
		return null;
	}
}
