/*
 * Uses its two request parameters instead of the server reply. Parameter 1 selects which
 * preference stores parameter 0. On completion, the same value goes back to the calling activity
 * as a "detail" or "back" extra with RESULT_OK, and then the activity finishes.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

public class PrivateGroupParser extends BaseAsyncParser<Integer, String, String> {

	public PrivateGroupParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String param) {
		// Selector 1 maps to user_able_detail_group and 2 to user_able_background_group. Any other
		// value stores nothing, and the result intent then has no extra.
		if(Integer.valueOf(getParam(1)) == 1){
			SharedPrefrenceUtil.getInstance().setString(
					"user_able_detail_group", getParam(0));
		} else if(Integer.valueOf(getParam(1)) == 2){
			SharedPrefrenceUtil.getInstance().setString(
					"user_able_background_group",
					getParam(0));
		}
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {
		Intent intent = new Intent();
		if(Integer.valueOf(getParam(1)) == 1){
			intent.putExtra("detail", getParam(0));
		} else if(Integer.valueOf(getParam(1)) == 2){
			intent.putExtra("back", getParam(0));
		}
		getActivity().setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

}
