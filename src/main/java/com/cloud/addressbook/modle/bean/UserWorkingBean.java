package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 我的工作经历；selected 为 1 表示默认显示
 */
public class UserWorkingBean implements History, Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String id;
	@Expose
	private String company;
	@Expose
	private String position;
	@Expose
	private long btime;
	@Expose
	private long etime;	// 0 表示至今
	@Expose
	private int selected;
	private long time;

	public UserWorkingBean() {
	}

	/**
	 * The parameter order is company, position, then id, unlike the field order.
	 */
	public UserWorkingBean(String company, String position, String id, long btime, long etime, int selected) {
		this.company = company;
		this.position = position;
		this.id = id;
		this.btime = btime;
		this.etime = etime;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public long getBtime() {
		return btime;
	}

	public long getEtime() {
		return etime;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public long getTime() {
		return time;
	}

	/**
	 * 公司、职位和起止时间都相同即为同一经历
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserWorkingBean))
			return false;
		UserWorkingBean w = (UserWorkingBean) o;
		// id, selected and time are ignored, so entries with the same company, position and dates
		// are equal.
		return TextUtils.equals(company, w.company) && TextUtils.equals(position, w.position) && btime == w.btime
				&& etime == w.etime;
	}

	@Override
	public int hashCode() {
		// Only the dates feed the hash, which stays consistent with equals. Example: btime 1000,
		// etime 0 gives 1000.
		return (int) (btime ^ etime);
	}
}
