package com.cloud.addressbook.util.lunarsolar;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历、阳历互转（1900-2100）及生日计算。<br>
 * 生日串为 yyyy-MM-dd 的阳历日期；不含年份时为 MM-dd，农历生日（birthflag 第0位）此时为农历月日。
 */
public class LunarSolarConverter {
	/**
	 * 1900-2100 农历年数据：低4位为闰月（0 无闰月），第4-15位为正月到十二月的大小（正月在第15位，1 为30天），第16位为闰月大小
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};
	private static final int MIN_YEAR = 1900;
	private static final long DAY_MILLIS = 24L * 3600 * 1000;
	/** 农历1900年正月初一 = 阳历1900-01-31 */
	private static final long BASE_DAY = day(1900, 1, 31);

	private static int info(int year) {
		if (year < MIN_YEAR || year >= MIN_YEAR + LUNAR_INFO.length) {
			throw new IllegalArgumentException("农历年份超出范围: " + year);
		}
		return LUNAR_INFO[year - MIN_YEAR];
	}

	private static int leapMonth(int year) {
		return info(year) & 0xf;
	}

	private static int monthDays(int year, int month) {
		return (info(year) & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapDays(int year) {
		return leapMonth(year) == 0 ? 0 : (info(year) & 0x10000) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		int sum = 0;
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(year, m);
		}
		return sum + leapDays(year);
	}

	/** 阳历日期距1970-01-01的天数 */
	private static long day(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / DAY_MILLIS;
	}

	private static Solar solarOfDay(long day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(day * DAY_MILLIS);
		Solar solar = new Solar();
		solar.solarYear = c.get(Calendar.YEAR);
		solar.solarMonth = c.get(Calendar.MONTH) + 1;
		solar.solarDay = c.get(Calendar.DAY_OF_MONTH);
		return solar;
	}

	private static Lunar toLunar(Solar solar) {
		int offset = (int) (day(solar.solarYear, solar.solarMonth, solar.solarDay) - BASE_DAY);
		if (offset < 0) {
			throw new IllegalArgumentException("日期早于1900-01-31: " + solar.toStringDate());
		}
		Lunar lunar = new Lunar();
		int year = MIN_YEAR;
		while (offset >= yearDays(year)) {
			offset -= yearDays(year++);
		}
		int leap = leapMonth(year);
		int month = 1;
		while (true) {
			int days = monthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (month == leap) {
				if (offset < leapDays(year)) {
					lunar.isleap = true;
					break;
				}
				offset -= leapDays(year);
			}
			month++;
		}
		lunar.lunarYear = year;
		lunar.lunarMonth = month;
		lunar.lunarDay = offset + 1;
		return lunar;
	}

	/**
	 * 阳历 yyyy-MM-dd 转农历
	 */
	public static Lunar solarToLunar(String date) {
		return toLunar(getSolar(date));
	}

	public static Solar LunarToSolar(Lunar lunar) {
		long offset = 0;
		for (int y = MIN_YEAR; y < lunar.lunarYear; y++) {
			offset += yearDays(y);
		}
		int leap = leapMonth(lunar.lunarYear);
		for (int m = 1; m < lunar.lunarMonth; m++) {
			offset += monthDays(lunar.lunarYear, m);
			if (m == leap) {
				offset += leapDays(lunar.lunarYear);
			}
		}
		if (lunar.isleap && leap == lunar.lunarMonth) {
			offset += monthDays(lunar.lunarYear, leap);
		}
		return solarOfDay(BASE_DAY + offset + lunar.lunarDay - 1);
	}

	/**
	 * 解析 yyyy-MM-dd（或无年份的 MM-dd，此时年份为0）
	 */
	public static Solar getSolar(String date) {
		String[] parts = date.trim().split("-");
		Solar solar = new Solar();
		int i = parts.length - 2;
		solar.solarYear = i > 0 ? Integer.parseInt(parts[0].trim()) : 0;
		solar.solarMonth = Integer.parseInt(parts[i].trim());
		solar.solarDay = Integer.parseInt(parts[i + 1].trim());
		return solar;
	}

	private static Solar parse(String cbirthday) {
		if (TextUtils.isEmpty(cbirthday)) {
			return null;
		}
		try {
			Solar solar = getSolar(cbirthday);
			return solar.solarMonth < 1 || solar.solarMonth > 12 || solar.solarDay < 1 || solar.solarDay > 31 ? null
					: solar;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Date toDate(Solar solar) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(solar.solarYear, solar.solarMonth - 1, 1);
		c.set(Calendar.DAY_OF_MONTH, Math.min(solar.solarDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return c.getTime();
	}

	private static long localDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** 农历某年某月某日对应的阳历，日数超过当月天数时取月末 */
	private static Solar lunarDayToSolar(int year, int month, int day) {
		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		lunar.lunarMonth = month;
		lunar.lunarDay = Math.min(day, monthDays(year, month));
		return LunarToSolar(lunar);
	}

	/**
	 * 出生日期（阳历）；无年份时为今年的这一天，不能解析时为 null
	 */
	public static Date birthday(String cbirthday, int birthflag) {
		Solar solar = parse(cbirthday);
		if (solar == null) {
			return null;
		}
		if (solar.solarYear > 0) {
			return toDate(solar);
		}
		Solar today = solarOfDay(localDay(new Date()));
		if ((birthflag & 1) != 0) {
			return toDate(lunarDayToSolar(toLunar(today).lunarYear, solar.solarMonth, solar.solarDay));
		}
		solar.solarYear = today.solarYear;
		return toDate(solar);
	}

	/**
	 * 今天或之后最近的一次生日（阳历日期），农历生日按农历月日推算；不能解析时为 null
	 */
	public static Date currentBirthday(String cbirthday, int birthflag) {
		Solar solar = parse(cbirthday);
		if (solar == null) {
			return null;
		}
		long today = localDay(new Date());
		Solar todaySolar = solarOfDay(today);
		if ((birthflag & 1) != 0) {
			int month = solar.solarMonth, day = solar.solarDay;
			if (solar.solarYear > 0) {
				Lunar lunar = toLunar(solar);
				month = lunar.lunarMonth;
				day = lunar.lunarDay;
			}
			int year = toLunar(todaySolar).lunarYear;
			Solar next = lunarDayToSolar(year, month, day);
			if (day(next.solarYear, next.solarMonth, next.solarDay) < today) {
				next = lunarDayToSolar(year + 1, month, day);
			}
			return toDate(next);
		}
		solar.solarYear = todaySolar.solarYear;
		if (localDay(toDate(solar)) < today) {
			solar.solarYear++;
		}
		return toDate(solar);
	}

	/**
	 * 今天到 date 相隔的天数
	 */
	public static int betweenDay(Date date) {
		return (int) (localDay(date) - localDay(new Date()));
	}

	/**
	 * 今天或之后最近一次生日时的周岁
	 */
	public static int currentAge(Date birthday) {
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH), birthMonth = birth.get(Calendar.MONTH);
		if (birthMonth < nowMonth
				|| (birthMonth == nowMonth && birth.get(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH))) {
			age++;
		}
		return age;
	}
}
