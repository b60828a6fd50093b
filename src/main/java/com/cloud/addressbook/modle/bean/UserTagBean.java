package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 我的标签，clicked 为 1 表示我已点赞
 */
public class UserTagBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int count;
	private int clicked;
	private long time;
	/**
	 * username can be set but not read here.
	 */
	private String username;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getClicked() {
		return clicked;
	}

	/**
	 * Changing clicked does not adjust count, so callers update both.
	 */
	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
