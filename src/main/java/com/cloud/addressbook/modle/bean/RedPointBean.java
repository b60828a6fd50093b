/*
 * Holds a conflicts string and an integer state; both are plain fields with no checks or defaults.
 */
package com.cloud.addressbook.modle.bean;

public class RedPointBean {
	private String conflicts;
	private int state;

	public String getConflicts() {
		return conflicts;
	}

	public void setConflicts(String conflicts) {
		this.conflicts = conflicts;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
