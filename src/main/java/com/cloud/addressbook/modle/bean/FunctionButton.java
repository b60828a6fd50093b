/*
 * Holds the five string fields of one function button (id, text, title, url, link) with plain
 * getters and setters; no field is checked or defaulted, so any of them may be null, and toString
 * prints all five.
 */
package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 功能按钮model
 */
public class FunctionButton implements Serializable {
	/**
	 * Fixed so that instances serialized earlier stay readable when the class changes, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 7781661345576160313L;
	private String icon_id;
	private String icon_str;
	private String icon_title;
	private String icon_url;
	private String icon_link;

	public String getIcon_id() {
		return icon_id;
	}

	public void setIcon_id(String icon_id) {
		this.icon_id = icon_id;
	}

	public String getIcon_str() {
		return icon_str;
	}

	public void setIcon_str(String icon_str) {
		this.icon_str = icon_str;
	}

	public String getIcon_title() {
		return icon_title;
	}

	public void setIcon_title(String icon_title) {
		this.icon_title = icon_title;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getIcon_link() {
		return icon_link;
	}

	public void setIcon_link(String icon_link) {
		this.icon_link = icon_link;
	}

	@Override
	public String toString() {
		return "FunctionButton [icon_id=" + icon_id + ", icon_str=" + icon_str
				+ ", icon_title=" + icon_title + ", icon_url=" + icon_url
				+ ", icon_link=" + icon_link + "]";
	}
}
