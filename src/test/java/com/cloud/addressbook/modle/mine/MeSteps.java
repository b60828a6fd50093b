package com.cloud.addressbook.modle.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.robolectric.util.ReflectionHelpers;

/** “我”类用例共用的步骤：注册后到“我”页，点开界面，找屏幕上的字 */
public class MeSteps {

	/** 注册、填资料，停在主界面的“我”页 */
	public static Activity meTab() throws Exception {
		return meTab(AccountSteps.profile(AccountSteps.register()));
	}

	/** 主界面切到“我”页 */
	public static Activity meTab(Activity main) throws Exception {
		((RadioButton) main.findViewById(R.id.radio3)).performClick();
		StartApp.settle();
		return main;
	}

	/** 用户离开 a 又回来（pause → stop → restart → start → resume），界面在 onRestart/onResume 里刷新 */
	public static void comeBack(Activity a) throws Exception {
		// With a null child, only the parent's lifecycle runs and no result is delivered.
		back(null, a);
	}

	/** child 结束后回到 parent：parent 重新开始、收到 child 的结果、回到前台 */
	public static void back(Activity child, Activity parent) throws Exception {
		// Calls go through the activity's own Instrumentation, read by reflection, so the real
		// onRestart and onResume code runs.
		Instrumentation i = ReflectionHelpers.getField(parent, "mInstrumentation");
		// Finishes the child unless it has already finished itself.
		if (child != null && !child.isFinishing()) child.finish();
		i.callActivityOnPause(parent);
		i.callActivityOnStop(parent);
		i.callActivityOnRestart(parent);
		i.callActivityOnStart(parent);
		// The result arrives after onStart and before onResume, the platform's order.
		if (child != null) shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		i.callActivityOnResume(parent);
		StartApp.settle();
	}

	/** 点 v 里显示 text 的条目：列表里的点整行 */
	public static void tap(View v, String text) throws Exception {
		// Throws NullPointerException when no shown view contains text.
		View t = text(v, text);
		// Climbs from the text view to its nearest clickable ancestor, stopping just below an
		// AdapterView.
		while (t.getParent() instanceof View && !(t.getParent() instanceof AdapterView)) {
			if (t.hasOnClickListeners()) break;
			t = (View) t.getParent();
		}
		if (t.hasOnClickListeners()) {
			t.performClick();
		} else {
			// Throws ClassCastException if nothing was clickable and t is not inside an
			// AdapterView.
			AdapterView<?> list = (AdapterView<?>) t.getParent();
			int p = list.getPositionForView(t);
			list.performItemClick(t, p, list.getItemIdAtPosition(p));
		}
		StartApp.settle();
	}

	public static void tap(Activity a, String text) throws Exception {
		tap(a.getWindow().getDecorView(), text);
	}

	/** 界面上第一个显示 text（含有即可）的文字视图，没有则 null */
	public static TextView text(View v, String text) {
		// Matches on a substring and only on views that are shown. The search is depth-first and
		// the first match wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static TextView text(Activity a, String text) {
		return text(a.getWindow().getDecorView(), text);
	}
}
