package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 联系人的备注（评论）
 */
public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String personId;

	/**
	 * Links this comment to its contact; id has no accessor.
	 */
	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
