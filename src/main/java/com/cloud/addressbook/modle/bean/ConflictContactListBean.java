/*
 * Pairs two ContactListBean entries, top and bottom, that conflict, and records whether they share
 * a number or a name plus the text shown for each side. Identity rests only on conflictId: equals
 * and hashCode ignore the contacts and the type, so two pairs with the same id count as one in
 * sets and maps.
 */
package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 一对互相冲突的联系人
 */
public class ConflictContactListBean implements Serializable{

	/**冲突类型：相同号码**/
	public static final int SAME_MOBILE=0;
	/** 冲突类型 ：相同名称**/
	public static final int SAME_NAME=1;


	/** 冲突类型：相同号码  or相同名称**/
	private int sameType;
	/** 上面显示的冲突内容**/
	private String mTopSameContent;
	/** 下面显示的冲突内容**/
	private String mBottomSameContent;

    /**
	 * 序列化
	 **/
	private static final long serialVersionUID = 7929877084776547504L;
	/**
	 * Sole key for equals and hashCode; changing it while the object sits in a HashSet or HashMap
	 * leaves it filed under the old hash.
	 */
	private String conflictId;

	/**
	 * Holds SAME_MOBILE (0) or SAME_NAME (1); an unset field defaults to 0 and so reads as a
	 * same-number conflict.
	 */
	public int getSameType() {
		return sameType;
	}

	public void setSameType(int sameType) {
		this.sameType = sameType;
	}

	public String getmTopSameContent() {
		return mTopSameContent;
	}

	public void setmTopSameContent(String mTopSameContent) {
		this.mTopSameContent = mTopSameContent;
	}

	public String getmBottomSameContent() {
		return mBottomSameContent;
	}

	public void setmBottomSameContent(String mBottomSameContent) {
		this.mBottomSameContent = mBottomSameContent;
	}

	public String getConflictId() {
		return conflictId;
	}

	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	@Override
	public String toString() {
		return "ConflictDeivceBean [top=" + top + ", bottom=" + bottom
				+ ", conflictId=" + conflictId + "]";
	}

	public ContactListBean getTop() {
		return top;
	}

	public void setTop(ContactListBean top) {
		this.top = top;
	}

	public ContactListBean getBottom() {
		return bottom;
	}

	public void setBottom(ContactListBean bottom) {
		this.bottom = bottom;
	}

	private ContactListBean top;
	private ContactListBean bottom;

	/**
	 * Leaves conflictId null, so every pair built this way equals every other until an id is set.
	 */
	public ConflictContactListBean(ContactListBean top, ContactListBean bottom) {
		super();
		this.top = top;
		this.bottom = bottom;
	}

	public ConflictContactListBean() {
		super();
	}

	/**
	 * A null id hashes to 31 (31 * 1 + 0); any other id gives 31 plus the string's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((conflictId == null) ? 0 : conflictId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a base instance even with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		ConflictContactListBean other = (ConflictContactListBean) obj;
		// Two null ids count as equal, which keeps this consistent with hashCode giving 31 for
		// both.
		if (conflictId == null) {
			if (other.conflictId != null)
				return false;
		} else if (!conflictId.equals(other.conflictId))
			return false;
		return true;
	}

}
