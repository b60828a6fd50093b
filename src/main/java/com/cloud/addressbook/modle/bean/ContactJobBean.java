package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 联系人的工作经历
 */
public class ContactJobBean implements History, Serializable {
	private static final long serialVersionUID = 1L;

	private String contactid;
	private String company;
	private String position;
	private long btime;
	private long etime;	// 0 表示至今

	/**
	 * Only contactid has a setter; the other fields are read-only here.
	 */
	public void setContactid(String contactid) {
		this.contactid = contactid;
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

	/**
	 * 0 means the job is current.
	 */
	public long getEtime() {
		return etime;
	}
}
