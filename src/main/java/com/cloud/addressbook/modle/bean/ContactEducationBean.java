package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 联系人的教育经历
 */
public class ContactEducationBean implements History, Serializable {
	private static final long serialVersionUID = 1L;

	private String contactid;
	private String institution;
	private String profession;
	private int degree;
	private long btime;
	private long etime;	// 0 表示至今

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getInstitution() {
		return institution;
	}

	public String getProfession() {
		return profession;
	}

	public int getDegree() {
		return degree;
	}

	public long getBtime() {
		return btime;
	}

	/**
	 * 0 means still ongoing, so check for 0 before treating etime as an end time.
	 */
	public long getEtime() {
		return etime;
	}
}
