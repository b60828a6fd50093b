package com.cloud.addressbook.modle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 云端冲突联系人：一个联系人的号码对应多个注册用户(cids)
 */
public class ConflictContactsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private int type;
	private List<ConflictItemBean> cids;

	public ConflictContactsBean() {
	}

	/**
	 * Keeps the given cids list itself, so later changes to that list show here.
	 */
	public ConflictContactsBean(String id, String username, int type, List<ConflictItemBean> cids) {
		this.id = id;
		this.username = username;
		this.type = type;
		this.cids = cids;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public List<ConflictItemBean> getCids() {
		return cids;
	}
}
