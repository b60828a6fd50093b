/*
 * Sorts contact rows by type, highest first; rows of equal type compare as 0, so a stable sort
 * keeps their order.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ContactListBean;

import java.util.Comparator;

public class SortSyncItemResult implements Comparator<ContactListBean>{

	@Override
	public int compare(ContactListBean lhs, ContactListBean rhs) {
		if(lhs.getType() == rhs.getType()){
			return 0;
		}else{
			return lhs.getType() < rhs.getType() ? 1 : -1;
		}
	}

}
