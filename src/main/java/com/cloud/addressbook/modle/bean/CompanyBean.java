package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 公司资料
 */
public class CompanyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field has only a getter and is null when absent from the data.
	 */
	private String logo;
	private String profile;
	private String address;
	private String companyUrl;
	private String email;
	private String mobile;

	public String getLogo() {
		return logo;
	}

	public String getProfile() {
		return profile;
	}

	public String getAddress() {
		return address;
	}

	public String getCompanyUrl() {
		return companyUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}
}
