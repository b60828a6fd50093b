package com.cloud.addressbook.modle.bean;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 用户自建的联系人分组
 */
public class UserGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private long time;
	@Transient
	private List<ContactGroupBean> contactGroupBeans;
	@Transient
	private int contactsCount;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<ContactGroupBean> getContactGroupBeans() {
		return contactGroupBeans;
	}

	public void setContactGroupBeans(List<ContactGroupBean> contactGroupBeans) {
		this.contactGroupBeans = contactGroupBeans;
	}

	public int getContactsCount() {
		return contactsCount;
	}

	public void setContactsCount(int contactsCount) {
		this.contactsCount = contactsCount;
	}
}
