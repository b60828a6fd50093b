package com.cloud.addressbook.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 栈
 */
public class ActivityManager {
	private static ActivityManager mInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ActivityManager getScreenManager() {
		// Lazily created under the class lock, so concurrent first calls share one instance.
		if (mInstance == null) {
			mInstance = new ActivityManager();
		}
		return mInstance;
	}

	public synchronized void pushActivity(Activity activity) {
		// Finishing activities are pruned on each push so the list does not keep them.
		removeFinished();
		mActivities.add(activity);
	}

	private void removeFinished() {
		// Walks backward so removing by index never skips an element.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (mActivities.get(i).isFinishing()) {
				mActivities.remove(i);
			}
		}
	}

	/**
	 * 回到栈中最近的 cls 实例：关闭它之上的 Activity 并返回它，没有时为 null
	 */
	public synchronized Activity toActivity(Class<? extends Activity> cls) {
		removeFinished();
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i);
			// Exact class match; subclasses of cls are not found.
			if (activity.getClass() == cls) {
				while (mActivities.size() > i + 1) {
					// Removes and finishes everything above the match, nearest first.
					mActivities.remove(i + 1).finish();
				}
				return activity;
			}
		}
		return null;
	}

	public synchronized void exitAllActivity() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}
}
