/*
 * Turns a stored birthday string into display text, either as a solar date in digits or Chinese
 * units, or as a lunar date spelled in Chinese numerals. Most public methods take a flag that
 * CheckUtil.checkMask splits into booleans. In several of them a set second entry means the string
 * is split on "-" and used as it stands; otherwise LunarSolarConverter converts the full date
 * first. getYear, getMonth and getDay map numbers onto the three character tables. Every formatter
 * that takes a birthday string is synchronized on the class.
 */
package com.cloud.addressbook.util.lunarsolar;

import android.text.TextUtils;

import com.cloud.addressbook.util.CheckUtil;

import java.util.Calendar;
import java.util.Date;

public class LunarSolarStringUtil {
	/**
	 * 数字转换单元
	 */
	private static char[] number = { '零', '一', '二', '三', '四', '五', '六', '七',
			'八', '九' };
	/**
	 * 月份转换单元
	 */
	private static char[] monthNumber = { '正', '二', '三', '四', '五', '六', '七',
			'八', '九', '十', '冬', '腊' };
	/**
	 * 日份转换单元
	 */
	private static char[] days = { '初', '十', '廿', '三' };

	/**
	 * 表示阳历字符
	 */
	public static synchronized String getSolar(String cbirthday, int birthflag) {
		String birthday = "";
		if (!TextUtils.isEmpty(cbirthday)) {
			// Only the second entry of the mask is read here; when it is set, just month and day
			// are kept.
			boolean[] bs = CheckUtil.checkMask(birthflag);
			// 阳历
			Solar solar = LunarSolarConverter.getSolar(cbirthday);
			if (bs[1]) {
				birthday = addZeroDate(solar.solarMonth) + "-" + addZeroDate(solar.solarDay);
			} else {
				birthday = addZeroDate(solar.solarYear) + "-"
						+ addZeroDate(solar.solarMonth) + "-"
						+ addZeroDate(solar.solarDay);
			}
		}
		return birthday;
	}
	
	private static String addZeroDate(int date) {
		return date < 10 ? ("0" + date) :(date + "");
	}
	
	/**
	 * 返回当前周年的阳历(中文)
	 */
	public static synchronized String getChinaCurrentBirthdaySolar(String cbirthday, int birthflag) {
		String birthday = "";
		if (!TextUtils.isEmpty(cbirthday)) {
			Date date = LunarSolarConverter.currentBirthday(cbirthday, birthflag);
			Calendar c = Calendar.getInstance();
			// Calendar months count from zero, hence the +1 below.
			c.setTimeInMillis(date.getTime());
			birthday = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
					+ c.get(Calendar.DAY_OF_MONTH) + "日";
		}
		return birthday;
	}

	/**
	 * 阴历
	 */
	public static synchronized String getLunar(String cbirthday, int birthflag) {
		String birthday = "";
		if (!TextUtils.isEmpty(cbirthday)) {
			boolean[] bs = CheckUtil.checkMask(birthflag);
			if (bs[1]) {
				// In this branch the string itself is read as month then day, with no conversion.
				String[] dateStrs = cbirthday.split("-");
				birthday = getMonth(Integer.valueOf(dateStrs[0]))
						+ getDay(Integer.valueOf(dateStrs[1]));
			} else {
				// 农历
				Lunar lunar = LunarSolarConverter.solarToLunar(cbirthday);
				birthday = getYear(lunar.lunarYear)
						+ getMonth(lunar.lunarMonth)
						+ getDay(lunar.lunarDay);
			}
		}
		return birthday;
	}

	/**
	 * 农历无年
	 */
	public static synchronized String getWithoutYearLunar(String cbirthday) {
		String birthday = "";
		if (!TextUtils.isEmpty(cbirthday)) {
			// 农历
			Lunar lunar = LunarSolarConverter.solarToLunar(cbirthday);
			birthday = getMonth(lunar.lunarMonth)
					+ getDay(lunar.lunarDay);
		}
		return birthday;
	}

	/**
	 * 普通日期格式
	 *          生成日可以是阴历也可以是是阳历
	 */
	public static synchronized String getSimpleSolar(String cbirthday, int birthflag) {
		String birthday = "";
		if (!TextUtils.isEmpty(cbirthday)) {
			// 阳历
			String[] dateStrs = cbirthday.split("-");
			// Unlike getLunar, this year-less branch takes the second and third parts as month and
			// day.
			boolean[] bs = CheckUtil.checkMask(birthflag);
			if (!bs[1]) {
				Solar solar = LunarSolarConverter.getSolar(cbirthday);
				birthday = solar.solarYear + "-" + solar.solarMonth
						+ "-" + solar.solarDay;
			} else {
				birthday = dateStrs[1] + "-" + dateStrs[2];
			}
		}
		return birthday;
	}

	/**
	 * 阳历无年月日+月+日
	 */
	public static synchronized String getChinaSimpleSolarNoYear(String cbirthday, int birthflag) {
		// Unlike the methods above, empty input gives null here rather than an empty string.
		String birthday = null;
		if (!TextUtils.isEmpty(cbirthday)) {
			boolean[] bs = CheckUtil.checkMask(birthflag);
			String[] dateStrs = cbirthday.split("-");
			if (!bs[1]) {
				Solar solar = LunarSolarConverter.getSolar(cbirthday);
				birthday = solar.solarMonth + "月" + solar.solarDay + "日";
			} else {
				birthday = dateStrs[0] + "月" + dateStrs[1] + "日";
			}
		}
		return birthday;
	}

	/**
	 * 阴历无年月日+月+日
	 */
	public static synchronized String getSimpleLunar(String cbirthday, int birthflag) {
		String birthday = null;
		if (!TextUtils.isEmpty(cbirthday)) {
			boolean[] bs = CheckUtil.checkMask(birthflag);
			if (!bs[1]) {
				// 农历
				Lunar lunar = LunarSolarConverter.solarToLunar(cbirthday);
				birthday = getMonth(lunar.lunarMonth)
						+ getDay(lunar.lunarDay).replace("日", "");
			} else if (bs[0]){
				// 阴历
				String[] dates = cbirthday.split("-");
				birthday = getMonth(Integer.valueOf(dates[0]))
						+ getDay(Integer.valueOf(dates[1])).replace("日", "");
			}
		}
		return birthday;
	}

	/**
	 * 阴历无年汉字方式
	 */
	public static synchronized String getChinaSimpleLunarNoYear(String cbirthday, int birthflag) {
		String birthday = null;
		if (!TextUtils.isEmpty(cbirthday)) {
			boolean[] bs = CheckUtil.checkMask(birthflag);
			if (!bs[1]) {
				// 农历
				Lunar lunar = LunarSolarConverter.solarToLunar(cbirthday);
				birthday = getMonth(lunar.lunarMonth)
						+ getDay(lunar.lunarDay).replace("日", "");
			} else {
				// This branch only prints the input, so the result stays null.
				System.out.println("cbirthday:" + cbirthday);
			}
		}
		return birthday;
	}

	/**
	 * 将数字转换为年
	 */
	public static String getYear(int result) {
		// Digits are mapped one by one from thousands down to units, so 2023 gives 二零二三年. Values
		// above 9999 or below zero index outside the table.
		String year = "";
		year += number[result / 1000];
		year += number[result % 1000 / 100];
		year += number[result % 1000 % 100 / 10];
		year += number[result % 1000 % 100 % 10];
		year += "年";
		return year;
	}

	/**
	 * 将数字转换为月
	 */
	public static String getMonth(int result) {
		String month = "";
		// Month 1 maps to 正, and 11 and 12 map to 冬 and 腊. Anything outside 1 to 12 indexes
		// outside the table.
		month += monthNumber[result - 1];
		month += "月";
		return month;
	}

	/**
	 * 将数字转换为日
	 */
	public static String getDay(int result) {
		String day = "";

		// Any value from 30 to 39 gives 三十, since the units digit is not read here.
		if (result / 10 == 3) {
			day += days[result / 10];
			day += days[1];
		} else {
			// Multiples of ten use the tens prefix plus 十, e.g. 10 gives 初十 and 20 gives 二十.
			if (result % 10 == 0) {
				day += result == 20 ? number[2] : days[result / 10];
				day += days[1];
			} else {
				// Other days take the tens prefix and the units numeral: 5 gives 初五, 15 gives 十五,
				// 23 gives 廿三.
				day += days[result / 10];
				day += number[result % 10];
			}
		}
		return day;
	}
}
