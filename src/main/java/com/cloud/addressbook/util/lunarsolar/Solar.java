package com.cloud.addressbook.util.lunarsolar;

/**
 * 阳历实体类
 */
public class Solar {
	public int solarDay;
	public int solarMonth;
	public int solarYear;

	/**
	 * yyyy-MM-dd
	 */
	public String toStringDate() {
		return solarYear + "-" + (solarMonth < 10 ? "0" : "") + solarMonth + "-" + (solarDay < 10 ? "0" : "")
				+ solarDay;
	}
}
