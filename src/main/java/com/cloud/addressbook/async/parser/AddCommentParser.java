/*
 * Reads the reply to posting a comment. The unwrapped result carries the new comment's "id" and
 * "time", and both are handed to setActivityResult in that order. The background step always
 * returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONObject;

public class AddCommentParser extends
		BaseAsyncParser<Integer, CommentBean, Object> {

	public AddCommentParser(Activity activity) {
		super(activity);
	}

	@Override
	public CommentBean onAsyncBackground(String t) {
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(t);
			JSONObject jsonObj = new JSONObject(resultBean.getResult());
			// If either key is missing, or "time" cannot be read as a long, JSONException stops
			// the step before setActivityResult and the error is only printed.
			String cmtId = jsonObj.getString("id");
			long createTime = jsonObj.getLong("time");
			setActivityResult(cmtId, createTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
