package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ContactListBean;

import java.util.Comparator;

/**
 * Puts unread entries first. The result depends only on lhs, so it is not symmetric.
 */
public class SortNewRegisterBean implements Comparator<ContactListBean>{

	@Override
	public int compare(ContactListBean lhs, ContactListBean rhs) {
		return lhs.isUnRead() ? -1 : 1;
	}

}
