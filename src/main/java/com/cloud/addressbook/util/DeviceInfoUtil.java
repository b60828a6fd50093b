/*
 * Builds "Android-<release>-<model>", so release "9" and model "X1" give "Android-9-X1", and reads
 * the IMEI from the application's TelephonyManager. Each value is logged before it is returned.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.util.logutil.LogUtil;

public class DeviceInfoUtil {
	/**
	 * 获取系统版本和手机型号
	 */
	public static String getDevice(){
		String os = "Android-" + Build.VERSION.RELEASE + "-" + Build.MODEL;
		LogUtil.showE(os);
		return os;
	}
	/**
	 * 获取手机IMEI
	 */
	public static String getImei() {
		TelephonyManager mTm = (TelephonyManager) AddressBookApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.showE(mTm.getDeviceId());
		return mTm.getDeviceId();
	}
}
