/*
 * Turns a JSON reply into a ContactBean during the background step. The end, error and progress
 * callbacks do nothing, so the returned bean is the parser's only output.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingParser extends
		BaseAsyncParser<Integer, ContactBean, String> {
	public MessageSettingParser(Activity activity) {
		super(activity);
	}

	@Override
	public ContactBean onAsyncBackground(String param) {	
		// Stays null when "result" has no "contact" key or when the JSON cannot be read, so
		// callers must handle a null result.
		ContactBean contact = null;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(param);
			JSONObject result = jsonObject.getJSONObject("result");
			if (result.has("contact")) {
				contact = gson.fromJson(result.getString("contact"), ContactBean.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contact;
	}

	@Override
	public void onAsyncEnd(ContactBean result) {
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
		
	}

}
