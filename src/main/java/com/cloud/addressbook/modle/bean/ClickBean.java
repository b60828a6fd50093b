package com.cloud.addressbook.modle.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 别人点赞我的标签的记录；同一标签 id 有多条，beanid(id+cid+flag) 为主键
 */
public class ClickBean {
	@Id
	private String beanid;
	private String id;	// 标签 id
	private String cid;
	private String username;
	private String tagname;
	private int flag;
	private long time;

	/**
	 * Must be set to id+cid+flag before saving, because the tag id alone repeats across clicks.
	 */
	public void setBeanid(String beanid) {
		this.beanid = beanid;
	}

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getUsername() {
		return username;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public int getFlag() {
		return flag;
	}

	public long getTime() {
		return time;
	}
}
