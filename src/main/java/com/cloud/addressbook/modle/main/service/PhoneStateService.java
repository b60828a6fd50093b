/*
 * Keeps a PhoneStateReceiver registered for outgoing-call and phone-state broadcasts from onCreate
 * until onDestroy. onStartCommand returns START_STICKY so the system can recreate the service
 * after killing it. Both starting and binding try to raise the service to the foreground, which
 * happens only below API 18.
 */
package com.cloud.addressbook.modle.main.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.cloud.addressbook.modle.broadcast.PhoneStateReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhoneStateService extends Service {

	private PhoneStateReceiver mPsReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		startForegroundCompat("bind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 使用标志START_STICKY，当系统终止此服务后，若资源够了便会被重建。
		startForegroundCompat("onStartCommand");

		return START_STICKY;
	}

	private void initPhoneStateReceiver() {
		mPsReceiver = new PhoneStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(mPsReceiver, filter);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initPhoneStateReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver is created only in onCreate.
		if (mPsReceiver != null) {
			unregisterReceiver(mPsReceiver);
		}
	}

	/**
	 * 将service设为前台进程
	 */
	@SuppressWarnings("deprecation")
	private void startForegroundCompat(String step) {
		try {
			// Below API 18 an empty Notification under id 1120 makes the service foreground. Newer
			// versions skip this, and any exception is only logged.
			if (Build.VERSION.SDK_INT < 18) {
				Log.e(getDateAndTime(), step + "：重新开启Service为前台进程  ");
				Notification notification = new Notification();
				startForeground(1120, notification);
			}
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}

	/**
	 * Formats the current time down to milliseconds and is used above as the log tag.
	 */
	public static String getDateAndTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.CHINA);
		String str = sdf.format(new Date(Long.valueOf(System
				.currentTimeMillis())));

		return str;
	}
}
