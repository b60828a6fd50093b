/*
 * Integer codes for the kind of contact change to save: none (-1), modify, delete, add, or reload
 * all contacts.
 */
package com.cloud.addressbook.manager;

/**
 *联系人改变保存操作
 */
public class ContactChangeType {
	public static final int None = -1;
	/**
	 * 修改联系人值
	 */
	public static final int Contact_Modify = 0;
	/**
	 * 删除联系人
	 */
	public static final int Contact_Delete = 1;
	/**
	 * 添加联系人
	 */
	public static final int Contact_Add = 2;
	/**
	 * 重新加载所有联系人
	 */
	public static final int Contact_All = 3;
	
}
