/*
 * Holds a lunar date as plain public fields and renders it either as its own padded text or,
 * through LunarSolarConverter, as the matching solar date.
 */
package com.cloud.addressbook.util.lunarsolar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 农历实体类<br>
 * 
 */
public class Lunar {
	public int lunarDay;
	public int lunarMonth;
	public int lunarYear;
	public boolean isleap;

	public String toDate() {
		String month, day;
		// Only month and day are padded, so year 2020, month 3, day 7 gives 2020-03-07.
		month = (lunarMonth < 10) ? "0" + lunarMonth : "" + lunarMonth;
		day = (lunarDay < 10) ? "0" + lunarDay : "" + lunarDay;

		return lunarYear + "-" + month + "-" + day;
	}

	public Date toJavaDate() {
		Solar solar = LunarSolarConverter.LunarToSolar(this);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = df.parse(solar.toStringDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays null if parsing the converted solar text fails.
		return d;
	}
	
	public String toStringDate() {
		Solar solar = LunarSolarConverter.LunarToSolar(this);
		return solar.solarYear + "-" + solar.solarMonth + "-" + solar.solarDay;
	}
}
