/*
 * Passes the response string through unchanged as the background result, leaving any parsing to
 * whoever receives it; the progress, end and error callbacks are empty.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class CommonParser extends BaseAsyncParser<String, String, String> {

	public CommonParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String t) {
		return t;
	}

	@Override
	public void onProgressUpdate(String... values) {
	}

	@Override
	public void onAsyncEnd(String result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
