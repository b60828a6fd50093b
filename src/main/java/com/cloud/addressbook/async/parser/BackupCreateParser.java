/*
 * Turns the reply to creating a backup into a BackupData object by unwrapping the result envelope
 * and mapping its payload with Gson.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BackupCreateParser extends BaseAsyncParser<String, BackupData, String> {

	public BackupCreateParser(Activity activity) {
		super(activity);
	}

	@Override
	public BackupData onAsyncBackground(String t) {
		BackupData data = null;
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(t);
			Gson gson = new Gson();
			data = gson.fromJson(resultBean.getResult(), new TypeToken<BackupData>() {
	        }.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception during unwrapping or mapping is printed and null is returned, so callers
		// must expect null.
		return data;
	}

	@Override
	public void onProgressUpdate(String... values) {
	}

	@Override
	public void onAsyncEnd(BackupData result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
