/*
 * Gates Android logging behind one static switch, off by default, that setShowLog turns on. Every
 * show method then writes under the fixed tag AddressBook. The two time helpers build their
 * message from a prefix plus DateUtil's current time and send it through showI.
 */
package com.cloud.addressbook.util.logutil;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.addressbook.util.DateUtil;

/**
 * 日志打印工具类，请于application中设置是否打印日志<br>
 * 
 */
public class LogUtil {
	private static boolean Show = false;
	
	private static final String TAG = "AddressBook";
	
	/**
	 * 是否打印日志
	 * @param show
	 */
	public static void setShowLog(boolean show) {
		Show = show;
	}
	
	public static void showE(String msg) {
		// TextUtils.isEmpty treats null and an empty string alike, so such messages are dropped
		// even when logging is on.
		if(Show && !TextUtils.isEmpty(msg)) {
			Log.e(TAG, msg);
		}
	}
	
	public static void showV(String msg) {
		if(Show && !TextUtils.isEmpty(msg)) {
			Log.v(TAG, msg);
		}
	}
	
	public static void showI(String msg) {
		if(Show && !TextUtils.isEmpty(msg)) {
			Log.i(TAG, msg);
		}
	}
	
	public static void showW(String msg) {
		if(Show && !TextUtils.isEmpty(msg)) {
			Log.e(TAG, msg);
		}
	}
	
	public static void showWtf(String msg) {
		if(Show && !TextUtils.isEmpty(msg)) {
			Log.wtf(TAG, msg);
		}
	}
	/**
	 * 系统级打印
	 * @param msg
	 */
	public static void SystemPrint(String msg) {
		if(Show && !TextUtils.isEmpty(msg)) {
			System.out.println(msg);
		}
	}
	
	/**
	 * 打印开始方法的时间信息
	 * @param prefix
	 */
	public static void showStartTime(String prefix) {
		showI(prefix + DateUtil.getCurrTime());
	}
	
	public static void showEndTime(String prefix) {
		showI(prefix + DateUtil.getCurrTime());
	}
	
}
