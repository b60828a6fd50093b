/*
 * Callbacks for deleting a conflicted contact that leave all work to the caller: every hook is
 * empty and onAsyncBackground returns null without reading the response or the database.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;

public class DeleteConflictedContactParser extends BaseAsyncParser<Integer, CommentBean, Object>{

	public DeleteConflictedContactParser(Activity activity) {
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
