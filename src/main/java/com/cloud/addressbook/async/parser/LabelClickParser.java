/*
 * Toggles the clicked state of the ContactLabels in param 0 and keeps its count in step. The bean
 * is changed in place and the background step returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactLabels;

public class LabelClickParser extends BaseAsyncParser<Integer, ContactLabels, ContactLabels> {

	public LabelClickParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

	@Override
	public ContactLabels onAsyncBackground(String param) {
		ContactLabels contactLabels = getParam(0);

		// Only a value of 0 counts as not clicked; for example, clicked 0 with count 3 becomes 1
		// and 4. Any other value is reset to 0 and lowers the count by one.
		if (contactLabels.getClicked() == 0) {
			contactLabels.setClicked(1);
			contactLabels.setCount(contactLabels.getCount()+1);

		} else {
			contactLabels.setCount(contactLabels.getCount()-1);
			contactLabels.setClicked(0);
		}

		return null;
	}

	@Override
	public void onAsyncEnd(ContactLabels result) {

	}

}
