/*
 * Toggles a user's mark on a tag and saves it: the first parameter's clicked flag flips between 0
 * and 1, and its count moves with it.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.UserTagBean;

public class UserTagParser extends BaseAsyncParser<Integer, String, UserTagBean> {

	public UserTagParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String argument) {
		UserTagBean contactLabels = getParam(0);
		// Any nonzero flag counts as set. For example, clicked 0 with count 3 becomes 1 and 4, and
		// a second run restores 0 and 3.
		if(contactLabels.getClicked() == 0) {
			contactLabels.setClicked(1);
			contactLabels.setCount(contactLabels.getCount() + 1);
		} else {
			contactLabels.setCount(contactLabels.getCount() - 1);
			contactLabels.setClicked(0);
		}
		getDataBase().save(contactLabels);
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {

	}
	
	@Override
	public void onErrorCallBack(Integer code) {

	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}
}
