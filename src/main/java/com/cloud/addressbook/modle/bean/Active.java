package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 号码的通话活跃度：本周、本月、本年的通话次数
 */
public class Active implements Serializable {
	/**
	 * A fixed UID keeps serialized copies compatible when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int week;
	private int month;
	private int year;

	public int getWeek() {
		return week;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
