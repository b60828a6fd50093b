package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 一次联系人备份：时间、联系人数量、号码数量
 */
public class BackupData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private long time;
	private int count;
	private int bkphonecount;

	public String getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public int getBkphonecount() {
		return bkphonecount;
	}

	/**
	 * For logging; prints every field, with time as the raw long.
	 */
	@Override
	public String toString() {
		return "BackupData [id=" + id + ", time=" + time + ", count=" + count
				+ ", bkphonecount=" + bkphonecount + "]";
	}
}
