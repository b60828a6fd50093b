package com.cloud.addressbook.util.lunarsolar;

/**
 * 星座
 */
public class Constellation {
	/** 每个星座的起始日，下标为月份-1 */
	private static final int[] START_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/** 下标为月份-1，起始日之前属于上一个星座 */
	private static final String[] NAMES = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * 由阳历月、日得到星座
	 */
	public static String getConstellation(int month, int day) {
		int i = month - 1;
		return day >= START_DAYS[i] ? NAMES[i] : NAMES[(i + 11) % 12];
	}
}
