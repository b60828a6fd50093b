package com.cloud.addressbook.modle.bean;

/**
 * Tells which owner, user or contact, and which kind of history, job or education, a record
 * belongs to.
 */
public enum HistoryType {
	/** 用户工作历史记录 */
	USER_JOB,
	/** 用户学历历史记录 */
	USER_EDUCATION,
	/** 联系人工作历史记录 */
	CONTACT_JOB,
	/** 联系人学历历史记录 */
	CONTACT_EDUCATION
}
