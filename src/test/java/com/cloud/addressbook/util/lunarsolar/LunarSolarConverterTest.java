package com.cloud.addressbook.util.lunarsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LunarSolarConverterTest {

	private static Lunar lunar(int year, int month, int day, boolean leap) {
		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		lunar.lunarMonth = month;
		lunar.lunarDay = day;
		lunar.isleap = leap;
		return lunar;
	}

	@Test
	public void lunarBirthdayIsShownInLunarAndConvertsBackToItsSolarDate() {
		// 农历生日以阳历日期保存（birthflag 第0位为农历）
		assertEquals("一九九零年八月十五", LunarSolarStringUtil.getLunar("1990-10-03", 1));
		assertEquals("八月十五", LunarSolarStringUtil.getSimpleLunar("1990-10-03", 1));
		// The day is not zero-padded in this form: "1990-10-3".
		assertEquals("1990-10-3", lunar(1990, 8, 15, false).toStringDate());
	}

	@Test
	public void leapMonthsAndLunarYearBoundaries() {
		// 2023 has a leap 2nd month, and 2023-04-01 falls inside it.
		Lunar leap = LunarSolarConverter.solarToLunar("2023-04-01");
		assertEquals(2023, leap.lunarYear);
		assertEquals(2, leap.lunarMonth);
		assertEquals(11, leap.lunarDay);
		assertTrue(leap.isleap);
		// The leap flag chooses between the two 2nd months: leap day 11 is 04-01, ordinary day 11
		// is 03-02.
		assertEquals("2023-04-01", LunarSolarConverter.LunarToSolar(lunar(2023, 2, 11, true)).toStringDate());
		assertEquals("2023-03-02", LunarSolarConverter.LunarToSolar(lunar(2023, 2, 11, false)).toStringDate());
		// 阳历年初仍属上一个农历年
		assertEquals("1984-11-11", LunarSolarConverter.solarToLunar("1985-01-01").toDate());
		// toDate gives the lunar date; 2024-02-10 is the first day of the new lunar year.
		assertEquals("2024-01-01", LunarSolarConverter.solarToLunar("2024-02-10").toDate());
	}

	@Test
	public void nextLunarBirthdayKeepsTheLunarMonthAndDay() {
		Date next = LunarSolarConverter.currentBirthday("1990-10-03", 1);
		int days = LunarSolarConverter.betweenDay(next);
		// A lunar year can run to 385 days, so the next lunar birthday may lie more than 365 days
		// away.
		assertTrue(days >= 0 && days < 390);
		Calendar c = Calendar.getInstance();
		c.setTime(next);
		Lunar lunar = LunarSolarConverter.solarToLunar(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH));
		assertEquals(8, lunar.lunarMonth);
		assertEquals(15, lunar.lunarDay);
		// 不带年份的农历生日（农历月-日）得到同一天
		assertEquals(next, LunarSolarConverter.currentBirthday("8-15", 3));
	}
}
