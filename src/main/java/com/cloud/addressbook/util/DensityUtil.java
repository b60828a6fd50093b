package com.cloud.addressbook.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, giving 5px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
