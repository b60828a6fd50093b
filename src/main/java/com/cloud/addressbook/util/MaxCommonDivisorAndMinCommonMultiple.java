package com.cloud.addressbook.util;

/**
 * 最大公约数
 */
public class MaxCommonDivisorAndMinCommonMultiple {
	/**
	 * 辗转相除法求最大公约数
	 */
	public static int maxCommonDivisor(int m, int n) {
		m = Math.abs(m);
		n = Math.abs(n);
		// Euclid on absolute values: 12 and -18 give 6; both zero give 0.
		while (n != 0) {
			int r = m % n;
			m = n;
			n = r;
		}
		return m;
	}
}
