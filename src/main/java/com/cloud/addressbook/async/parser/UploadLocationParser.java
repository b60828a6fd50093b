/*
 * Parser whose background step ignores its argument and returns null, and whose end, error and
 * progress callbacks are empty, so it adds no behaviour of its own.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;

public class UploadLocationParser extends BaseAsyncParser<Integer, CommentBean, Object> {

	public UploadLocationParser(Activity activity) {
		super(activity);
	}

	@Override
	public CommentBean onAsyncBackground(String arg0) {
		return null;
	}

	@Override
	public void onAsyncEnd(CommentBean result) {
	}
	
	@Override
	public void onErrorCallBack(Integer code) {
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}
	
}
