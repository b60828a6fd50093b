/*
 * Pairs two conflicting ContactBean entries, top and bottom, identified only by conflictId. Like
 * ConflictContactListBean it bases equals and hashCode on that id alone, but it holds ContactBean
 * objects and records no conflict type or display text.
 */
package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

/**
 * 一对互相冲突的联系人
 */
public class ConflictDeivceBean implements Serializable {

	/**
	 * 序列化
	 **/
	private static final long serialVersionUID = 7929877084776547504L;
	private String conflictId;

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

	public ContactBean getTop() {
		return top;
	}

	public void setTop(ContactBean top) {
		this.top = top;
	}

	public ContactBean getBottom() {
		return bottom;
	}

	public void setBottom(ContactBean bottom) {
		this.bottom = bottom;
	}

	private ContactBean top;
	private ContactBean bottom;

	/**
	 * conflictId stays null here, so pairs made with this constructor compare equal to each other
	 * until an id is assigned.
	 */
	public ConflictDeivceBean(ContactBean top, ContactBean bottom) {
		super();
		this.top = top;
		this.bottom = bottom;
	}

	public ConflictDeivceBean() {
		super();
	}

	/**
	 * A null id yields 31 (31 * 1 + 0); otherwise the id's string hash is added to 31.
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
		// Requires the exact same class, so subclasses never compare equal to this type.
		if (getClass() != obj.getClass())
			return false;
		ConflictDeivceBean other = (ConflictDeivceBean) obj;
		if (conflictId == null) {
			if (other.conflictId != null)
				return false;
		} else if (!conflictId.equals(other.conflictId))
			return false;
		return true;
	}
	
	

}
