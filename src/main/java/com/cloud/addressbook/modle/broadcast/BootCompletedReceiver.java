/*
 * Sets a birthday alarm for every cached contact on a background thread unless the saved "exit"
 * flag is true. It then schedules this same receiver to run again at the coming midnight, so the
 * alarms are rebuilt once a day.
 */
package com.cloud.addressbook.modle.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 为所有联系人设置生日提醒,并在次日0点再次触发本广播
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent arg1) {
		final boolean isExit = SharedPrefrenceUtil.getInstance().getBoolean("exit");
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				if (!isExit) {
					List<ContactListBean> contactListBeans = ContactManager.getInstance().getAllContactFromCache(context, false);
					for (int i = 0; i < contactListBeans.size(); i++) {
						AlarmUtil.setAlarm(context, contactListBeans.get(i));
					}
				} 
			}
		};
		thread.start();

		Calendar cal = Calendar.getInstance();
		// Example: if this runs at 15:30, adding 86,400,000 ms gives 15:30 tomorrow, and the
		// fields set below cut that to 00:00:00 tomorrow.
		cal.setTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000)); // 当前时间加一天
		cal.set(Calendar.HOUR_OF_DAY, 0); // 0点
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Intent intent = new Intent(context, BootCompletedReceiver.class); // 创建一个Intent包装对象
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A fixed request code and an identical intent yield the same PendingIntent each day, so
		// set() replaces the pending alarm instead of adding another one. The rescheduling runs
		// whether or not the exit flag is set.
		PendingIntent pi = PendingIntent.getBroadcast(context, -5, intent, 0);// 获取一个PendingIntent对象
		alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
}
