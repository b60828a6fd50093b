package com.cloud.addressbook.modle.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 骚扰号码拦截名单中的一条（号码为主键）
 */
public class AnnoyNumberBean {
	/**
	 * The number is the primary key, so each number is stored at most once.
	 */
	@Id
	private String phoneNumber;
	private String name;

	public AnnoyNumberBean() {
	}

	public AnnoyNumberBean(String phoneNumber, String name) {
		this.phoneNumber = phoneNumber;
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getName() {
		return name;
	}
}
