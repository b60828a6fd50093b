/*
 * Reads the "phones" array under "result" into a list of PhoneBean and passes it to the activity
 * with setActivityResult. The background step returns null, so the typed result carries nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class PhoneDeleteParser extends BaseAsyncParser<Integer, PhoneBean, Object>{
	
	public PhoneDeleteParser(Activity activity) {
		super(activity);
	}

	@Override
	public PhoneBean onAsyncBackground(String param) {
		try {
			JSONObject resultObj = new JSONObject(param);
			if (resultObj.has("result")) {
				JSONObject result = resultObj.getJSONObject("result");
				List<PhoneBean> resultList = new Gson().fromJson(
						result.getString("phones"),
						new TypeToken<List<PhoneBean>>() {
						}.getType());
				setActivityResult(resultList);
			}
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
