package com.cloud.addressbook.modle.bean;

/**
 * 版本更新信息，v_type：0 不更新，2 强制更新
 */
public class UpdateConfigFile {
	private String v_no;
	/**
	 * v_type is a String, so compare it with "0" and "2" as text, not as numbers.
	 */
	private String v_type;
	private String v_url;
	private long v_starttime;
	private String v_size;
	private String v_info;

	public String getV_no() {
		return v_no;
	}

	public String getV_type() {
		return v_type;
	}

	public String getV_url() {
		return v_url;
	}

	public long getV_starttime() {
		return v_starttime;
	}

	public String getV_size() {
		return v_size;
	}

	public String getV_info() {
		return v_info;
	}
}
