package com.cloud.addressbook.util.lunarsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 下一次阳历生日（生日列表的天数、分段和年龄）：今天就是当天，过了的到明年，2 月 29 日在平年过 2 月 28 日 */
@RunWith(RobolectricTestRunner.class)
public class NextBirthdayTest {

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/** 1990 年的这个月日 */
	private static String born(Calendar c) {
		// %tm and %td zero-pad, for example "1990-03-07".
		return String.format("1990-%tm-%td", c, c);
	}

	@Test
	public void todayCountsZeroAndAPassedBirthdayMovesToNextYear() {
		Calendar today = day(0), yesterday = day(-1);
		assertEquals(0, LunarSolarConverter.betweenDay(LunarSolarConverter.currentBirthday(born(today), 0)));
		// Age is counted at the next birthday: on the day itself it is this year minus 1990.
		assertEquals(today.get(Calendar.YEAR) - 1990, LunarSolarConverter.currentAge(LunarSolarConverter.birthday(born(today), 0)));

		Calendar next = (Calendar) yesterday.clone();
		next.add(Calendar.YEAR, 1);
		// Rounding to whole days absorbs a 23- or 25-hour day from a daylight-saving change. The
		// result is usually 364, or 365 when a 29 February lies between.
		int days = (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
		assertEquals(days, LunarSolarConverter.betweenDay(LunarSolarConverter.currentBirthday(born(yesterday), 0)));
		// The birthday has passed, so the age is taken from next year's birthday.
		assertEquals(next.get(Calendar.YEAR) - 1990, LunarSolarConverter.currentAge(LunarSolarConverter.birthday(born(yesterday), 0)));

		// 不带年份（月-日）
		assertEquals(1, LunarSolarConverter.betweenDay(LunarSolarConverter.currentBirthday(String.format("%tm-%td", day(1), day(1)), 2)));
	}

	@Test
	public void leapDayBirthdayFallsOnTheLastDayOfFebruary() {
		Calendar today = day(0);
		// The expected date is the last day of February, 28 or 29 depending on the year. If that
		// day has already passed this year, next year's is used.
		GregorianCalendar next = new GregorianCalendar(today.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
		next.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
		if (next.before(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)))) {
			next = new GregorianCalendar(today.get(Calendar.YEAR) + 1, Calendar.FEBRUARY, 1);
			next.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		Calendar got = Calendar.getInstance();
		got.setTime(LunarSolarConverter.currentBirthday("1992-02-29", 0));
		assertEquals(String.format("%tF", next), String.format("%tF", got));
	}

	@Test
	public void unreadableBirthdaysHaveNoNextDate() {
		// Empty text, a 13th month and text that is not a date all give null.
		assertNull(LunarSolarConverter.currentBirthday("", 0));
		assertNull(LunarSolarConverter.currentBirthday("1990-13-01", 0));
		assertNull(LunarSolarConverter.currentBirthday("生日", 1));
	}
}
