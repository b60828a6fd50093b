package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 职位、学历、学校、公司等的导航或搜索项
 */
public class NavigateBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public NavigateBean() {
	}

	/**
	 * There are no setters; id and name change only through this constructor or deserialization.
	 */
	public NavigateBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
