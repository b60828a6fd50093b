package com.cloud.addressbook.modle.bean;

/**
 * 发给未注册联系人的短信
 */
public class MessageBean {
	/**
	 * id can be set but not read here.
	 */
	private String id;
	private String contactId;
	private String content;
	private long time;
	/**
	 * success stays false until set, so a message nobody marked reads as failed.
	 */
	private boolean success;

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
