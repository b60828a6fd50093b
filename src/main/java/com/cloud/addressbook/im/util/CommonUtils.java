package com.cloud.addressbook.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 聊天相关的公共方法
 */
public class CommonUtils {
	/**
	 * 当前最上层 Activity 的类名，取不到时为 ""
	 */
	public static String getTopActivity(Activity activity) {
		// Since API 21 getRunningTasks returns only this app's own tasks.
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task is examined.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null ? ""
				: tasks.get(0).topActivity.getClassName();
	}
}
