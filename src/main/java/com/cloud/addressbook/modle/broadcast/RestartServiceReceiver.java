/*
 * Schedules a repeating wake-up alarm that starts PhoneStateService, but only when that service's
 * process is not running and the saved "has_evil_phone_list" flag is true.
 */
package com.cloud.addressbook.modle.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.addressbook.modle.main.service.PhoneStateService;
import com.cloud.addressbook.util.ServiceUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import java.util.Calendar;

public class RestartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ServiceUtil.isProessRunning(context, "com.cloud.addressbook.modle.main.service.PhoneStateService")) {
			boolean hasEvilList = SharedPrefrenceUtil.getInstance().getBoolean("has_evil_phone_list");
			if (hasEvilList) {
				Calendar cal = Calendar.getInstance();
				Intent intents = new Intent(context, PhoneStateService.class);
				// Request code 0 with the same intent returns the same PendingIntent, so getting
				// this broadcast again replaces the repeating alarm instead of adding one. The
				// alarm first fires now and then repeats every 300,000 ms.
				PendingIntent pintent = PendingIntent.getService(context, 0, intents, 0);
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// 每五分钟启动一次服务
				alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60 * 5, pintent);
			}
		}
	}

}
