/*
 * A parser that takes no action: its background step ignores the reply and returns null, and every
 * callback has an empty body.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class GroupMessageParser extends BaseAsyncParser<String, String,Object> {

	public GroupMessageParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(String... value) {

	}

	@Override
	public String onAsyncBackground(String param) {

		return null;
	}

	@Override
	public void onAsyncEnd(String result) {

	}

}
