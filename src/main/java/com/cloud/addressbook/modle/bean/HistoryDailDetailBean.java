package com.cloud.addressbook.modle.bean;

/**
 * 一条通话记录明细
 */
public class HistoryDailDetailBean {
	/**
	 * id can be set but not read here.
	 */
	private String id;
	private String phoneNumber;
	/**
	 * callState and duration are strings, so any arithmetic on duration has to parse it first.
	 */
	private String callState;
	private String duration;
	private long time;

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCallState() {
		return callState;
	}

	public void setCallState(String callState) {
		this.callState = callState;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
