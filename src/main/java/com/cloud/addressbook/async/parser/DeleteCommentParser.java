/*
 * Callbacks for a comment deletion request that do nothing with the response: all hooks are empty
 * and onAsyncBackground returns null, so the local database is untouched.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;

public class DeleteCommentParser extends BaseAsyncParser<Integer, CommentBean, Object>{

	public DeleteCommentParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}


	@Override
	public CommentBean onAsyncBackground(String result) {
		return null;
	}
	
	@Override
	public void onAsyncEnd(CommentBean result) {
	}
}
