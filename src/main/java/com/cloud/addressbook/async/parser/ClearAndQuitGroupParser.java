/*
 * Ignores the reply to clearing and quitting a group: the background step returns null without
 * reading the response, and the progress, end and error callbacks do nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;

public class ClearAndQuitGroupParser extends
		BaseAsyncParser<Integer, CommentBean, Object> {

	public ClearAndQuitGroupParser(Activity activity) {
		super(activity);
	}

	@Override
	public CommentBean onAsyncBackground(String t) {
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(CommentBean result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
