package com.cloud.addressbook.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * 桌面图标上的未读消息数（支持角标广播的桌面）
 */
public class IconDesktopCountUtil {
	private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
	private final Activity mActivity;

	public IconDesktopCountUtil(Activity activity) {
		mActivity = activity;
	}

	public void setMessageCount(int count) {
		Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
		// With no launcher activity there is no component, and nothing is sent.
		ComponentName component = launch == null ? null : launch.getComponent();
		if (component == null) {
			return;
		}
		Intent intent = new Intent(ACTION_BADGE);
		// Negative counts are sent as 0.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", component.getPackageName());
		// Launchers match the badge to the launch activity by package and class name.
		intent.putExtra("badge_count_class_name", component.getClassName());
		mActivity.sendBroadcast(intent);
	}
}
