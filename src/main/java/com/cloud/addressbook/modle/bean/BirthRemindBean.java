package com.cloud.addressbook.modle.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 生日提醒，按用户 uid 存储
 */
public class BirthRemindBean {
	/**
	 * uid is the primary key, so each user has at most one reminder.
	 */
	@Id
	private String uid;
	private String username;
	private String url;	// 头像
	private String birthday;
	private int birthflag;	// 1 阳历，0 阴历
	private String bdalarm;	// 提前提醒时间，如 5;10;2
	private int alarmIdFlag;
	private int sex;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Kept as text; whether it is solar or lunar depends on birthflag, so set both together.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getBirthflag() {
		return birthflag;
	}

	public void setBirthflag(int birthflag) {
		this.birthflag = birthflag;
	}

	public String getBdalarm() {
		return bdalarm;
	}

	public void setBdalarm(String bdalarm) {
		this.bdalarm = bdalarm;
	}

	public int getAlarmIdFlag() {
		return alarmIdFlag;
	}

	public void setAlarmIdFlag(int alarmIdFlag) {
		this.alarmIdFlag = alarmIdFlag;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
