package com.cloud.addressbook.im.util;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字：表情以 Unicode 字符收发，由系统字体显示
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, String text) {
		// null becomes an empty Spannable, so callers never get null.
		return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
	}
}
