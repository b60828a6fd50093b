/*
 * Every hook here is empty, and the background step returns null, so the server reply is discarded
 * and nothing reaches the activity.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class MyActionDeleteParser extends
		BaseAsyncParser<Integer, String, Integer> {

	public MyActionDeleteParser(Activity activity) {
		super(activity);

	}

	@Override
	public String onAsyncBackground(String param) {
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {

	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

}
