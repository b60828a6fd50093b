package com.cloud.addressbook.modle.bean;

/**
 * 黑名单中的一个人
 */
public class StopContactBean {
	/**
	 * There are no setters; bid is the only identifier this bean holds.
	 */
	private String bid;
	private String username;
	private String mobile;
	private String image;
	private int color;

	public String getBid() {
		return bid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getImage() {
		return image;
	}

	public int getColor() {
		return color;
	}
}
