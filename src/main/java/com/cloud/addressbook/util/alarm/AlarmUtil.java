package com.cloud.addressbook.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.broadcast.AlarmReceiver;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;

import java.util.Calendar;
import java.util.Date;

/**
 * 生日提醒闹钟。bdalarm 为 "掩码;HH:mm"，掩码第0位为不提醒，第1-5位为当天、提前1天、2天、3天、7天
 */
public class AlarmUtil {
	/**
	 * Indexed by mask bit. Bit 0 (no reminder) and bit 1 (same day) both mean 0 days before.
	 */
	private static final int[] DAYS_BEFORE = { 0, 0, 1, 2, 3, 7 };

	private static PendingIntent pendingIntent(Context context, ContactListBean contact, int row) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// A distinct data URI per contact and row keeps the PendingIntents from matching one
		// another.
		intent.setData(Uri.parse("birthday://" + Uri.encode(String.valueOf(contact.getId())) + "/" + row));
		intent.putExtra("contact_id", contact.getId());
		// The request code is alarmIdFlag * 6 + row, so flag 3 and row 2 give 20.
		return PendingIntent.getBroadcast(context, contact.getAlarmIdFlag() * DAYS_BEFORE.length + row, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 按联系人的生日和提醒设置定下最近一次生日的提醒
	 */
	public static void setAlarm(Context context, ContactListBean contact) {
		// Cleared first, so reminders that were switched off, or a missing birthday, leave no old
		// alarm behind.
		clearAlarm(context, contact);
		Date birthday = LunarSolarConverter.currentBirthday(contact.getBirthday(), contact.getBirthflag());
		String[] alarm = contact.getBdalarm().split(";");
		if (birthday == null || !CheckUtil.isPureNumStr(alarm[0])) {
			return;
		}
		boolean[] rows = CheckUtil.checkDetailMask(Integer.parseInt(alarm[0]));
		if (rows[0]) {
			return;
		}
		// Defaults to 9:00 when the time is missing or malformed. A value like 25:70 passes the
		// pattern and rolls into the next day, because Calendar is lenient.
		int hour = 9, minute = 0;
		if (alarm.length > 1 && alarm[1].matches("\\d{1,2}:\\d{1,2}")) {
			hour = Integer.parseInt(alarm[1].split(":")[0]);
			minute = Integer.parseInt(alarm[1].split(":")[1]);
		}
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int row = 1; row < DAYS_BEFORE.length; row++) {
			if (!rows[row]) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTime(birthday);
			c.add(Calendar.DATE, -DAYS_BEFORE[row]);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			// Reminders already in the past are skipped, not moved to a later date.
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent(context, contact, row));
			}
		}
	}

	public static void clearAlarm(Context context, ContactListBean contact) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int row = 1; row < DAYS_BEFORE.length; row++) {
			PendingIntent pi = pendingIntent(context, contact, row);
			manager.cancel(pi);
			// The PendingIntent itself is also cancelled, not only its alarm.
			pi.cancel();
		}
	}
}
