package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 联系人的标签
 */
public class ContactLabels implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String contactid;
	private int count;
	private int clicked;
	private long time;

	/**
	 * id and time can be set but not read back; only contactid, count and clicked have getters.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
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
	 * Setting clicked leaves count unchanged, so callers adjust both themselves.
	 */
	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
