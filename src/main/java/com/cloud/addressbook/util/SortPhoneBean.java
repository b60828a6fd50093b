/*
 * Sorts phone entries by flag, highest first; equal flags compare as 0.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.Comparator;

public class SortPhoneBean implements Comparator<PhoneBean>{

	@Override
	public int compare(PhoneBean lhs, PhoneBean rhs) {
		if(lhs.getFlag() == rhs.getFlag()){
			return 0;
		}else{
			return lhs.getFlag() < rhs.getFlag() ? 1 : -1;
		}
	}

}
