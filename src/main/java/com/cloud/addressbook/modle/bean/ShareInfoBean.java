package com.cloud.addressbook.modle.bean;

/**
 * 别人对该联系人的称呼、公司等，count 为填写人数
 */
public class ShareInfoBean {
	private String name;
	private int count;
	/**
	 * There are no setters, so name, count and degree stay as constructed or deserialized.
	 */
	private int degree;

	public ShareInfoBean() {
	}

	public ShareInfoBean(String name, int count, int degree) {
		this.name = name;
		this.count = count;
		this.degree = degree;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getDegree() {
		return degree;
	}
}
