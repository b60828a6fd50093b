package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 联系人与分组的关联，id 为联系人 id 加分组 id
 */
public class ContactGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Per the class comment, id combines contact id and group id, so one contact in two groups
	 * gives two beans.
	 */
	private String id;
	private String contactid;
	private String userGroupId;
	private String name;
	private long time;

	public ContactGroupBean() {
	}

	/**
	 * Sets only id and name; contactid and userGroupId stay null and time stays 0.
	 */
	public ContactGroupBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
