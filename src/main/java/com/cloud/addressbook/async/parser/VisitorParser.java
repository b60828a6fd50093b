/*
 * Unwraps a server response with ResultUtil and deserializes its "visits" array into VisitorBean
 * objects with Gson; the other callbacks are empty.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.VisitorBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorParser extends BaseAsyncParser<Integer, List<VisitorBean>, Object> {

	public VisitorParser(Activity activity) {
		super(activity);
	}

	@Override
	public List<VisitorBean> onAsyncBackground(String arg0) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(arg0);
		
		ArrayList<VisitorBean> data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			if(jsonObject.has("visits")) {
				Gson gson = new Gson();

				data = gson.fromJson(jsonObject.getString("visits"), new TypeToken<List<VisitorBean>>(){}.getType());
				// Gson yields null for a JSON null value, so a present but empty "visits" key
				// returns an empty list rather than null.
				if(data == null) {
					data = new ArrayList<VisitorBean>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Still null when "visits" is absent or a JSONException was thrown before the list was
		// built.
		return data;
	}

	@Override
	public void onAsyncEnd(List<VisitorBean> result) {

	}
	
	@Override
	public void onErrorCallBack(Integer code) {

	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}
}
