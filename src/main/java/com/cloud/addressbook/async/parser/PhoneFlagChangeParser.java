/*
 * Parses the "phones" list under "result" into PhoneBean objects and delivers it through
 * setActivityResult, returning null from the background step.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class PhoneFlagChangeParser extends
		BaseAsyncParser<Integer, PhoneBean, Object> {

	public PhoneFlagChangeParser(Activity activity) {
		super(activity);
	}

	@Override
	public PhoneBean onAsyncBackground(String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			// There is no has check, so getJSONObject throws when "result" is absent. The broad
			// catch then logs it, and the activity receives no list.
			JSONObject result = jsonObject.getJSONObject("result");
			List<PhoneBean> resultList = new Gson().fromJson(
					result.getString("phones"),
					new TypeToken<List<PhoneBean>>() {
					}.getType());
			setActivityResult(resultList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onAsyncEnd(PhoneBean result) {

	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
	}

}
