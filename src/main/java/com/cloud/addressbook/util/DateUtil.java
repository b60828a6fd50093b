package com.cloud.addressbook.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（时间均为毫秒）
 */
public class DateUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, long time) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.CHINA)
				.format(new Date(time));
	}

	public static String getCurrTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/**
	 * 毫秒数字串按 pattern（为空时 yyyy-MM-dd HH:mm）格式化，不是数字时原样返回
	 */
	public static String getCurrTime(String time, String pattern) {
		try {
			return format(pattern, Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	public static String transferLongToDate(String pattern, long time) {
		return format(pattern, time);
	}

	public static String getDate(Date date) {
		return format(DEFAULT_PATTERN, date.getTime());
	}

	/**
	 * 年份；0 表示至今
	 */
	public static String formatTimeWithYear(long time) {
		return time == 0 ? "至今" : format("yyyy", time);
	}

	/**
	 * 日期 yyyy-MM-dd，秒数也按秒换算
	 */
	public static String formatTimeWithDate(long time) {
		// Values below 100000000000 are taken as seconds, so 1500000000 becomes 1500000000000 ms;
		// millisecond values that small are misread.
		return format("yyyy-MM-dd", time < 100000000000L ? time * 1000 : time);
	}

	/**
	 * 两个日期相隔的自然天数（end 减 start）
	 */
	public static int getBetweenDay(Date start, Date end) {
		return (int) (dayOf(end.getTime()) - dayOf(start.getTime()));
	}

	private static long dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Adds this instant's zone and DST offset so the division counts local midnights. At
		// UTC+8, 23:00 and 01:00 the next morning fall on different days.
		return (time + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24 * HOUR);
	}

	/**
	 * 通话时长（秒数串）转为 "X小时X分X秒"
	 */
	public static String getTimeStringBySecond(String seconds) {
		long s;
		try {
			s = Long.parseLong(seconds.trim());
		} catch (RuntimeException e) {
			// Catches RuntimeException so both a null and a non-number give "0秒".
			return "0秒";
		}
		StringBuilder sb = new StringBuilder();
		if (s >= 3600) {
			sb.append(s / 3600).append("小时");
		}
		if (s >= 60) {
			// 3661 gives "1小时1分1秒"; 3600 gives "1小时0分0秒".
			sb.append(s % 3600 / 60).append("分");
		}
		return sb.append(s % 60).append("秒").toString();
	}

	/**
	 * 距今多久：刚刚、X分钟前、X小时前、X天前（一周内），更早显示日期
	 */
	public static String getTimeViaPriority(long time) {
		long gap = System.currentTimeMillis() - time;
		if (gap < MINUTE) {
			return "刚刚";
		}
		if (gap < HOUR) {
			return gap / MINUTE + "分钟前";
		}
		if (gap < 24 * HOUR) {
			return gap / HOUR + "小时前";
		}
		// Past 24 hours, calendar days are counted, so 25.5 hours from 23:00 to 00:30 two days
		// later shows "2天前".
		int days = getBetweenDay(new Date(time), new Date());
		return days <= 7 ? days + "天前" : format("yyyy-MM-dd", time);
	}

	/**
	 * 通话记录时间：mode 为 "before" 时显示距今多久；否则今天 HH:mm、昨天、一周内星期几、今年 MM-dd、更早 yyyy-MM-dd。0 为 ""
	 */
	public static String getFormatTime4HistoryCall(long time, String mode) {
		if (time <= 0) {
			return "";
		}
		if ("before".equals(mode)) {
			return getTimeViaPriority(time);
		}
		int days = getBetweenDay(new Date(time), new Date());
		// Today and any future time show only HH:mm.
		if (days <= 0) {
			return format("HH:mm", time);
		}
		if (days == 1) {
			return "昨天";
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (days < 7) {
			// DAY_OF_WEEK is 1 for Sunday, so minus 1 indexes WEEK.
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		}
		return format(c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd", time);
	}
}
