package com.cloud.addressbook.modle.bean;

/**
 * 同步时联系人被修改的字段（username、company、position、phones），即一份只填了改动内容的联系人
 */
public class CModifications extends ContactListBean {

	/**
	 * Adds no fields; it reuses ContactListBean's fields and serialized form.
	 */
	private static final long serialVersionUID = 1L;
}
