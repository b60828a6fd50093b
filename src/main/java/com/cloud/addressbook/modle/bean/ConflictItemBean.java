package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 冲突中的一个注册用户及其号码
 */
public class ConflictItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String mobile;

	public ConflictItemBean() {
	}

	/**
	 * id identifies the registered user; only mobile has a getter.
	 */
	public ConflictItemBean(String id, String mobile) {
		this.id = id;
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}
}
