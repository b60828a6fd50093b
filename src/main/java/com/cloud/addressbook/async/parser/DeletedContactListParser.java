/*
 * Reads the list of deleted contacts from "result.contact" in a server reply and hands it both to
 * the activity and to the caller.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.RecycleContactBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class DeletedContactListParser extends BaseAsyncParser<Integer, List<RecycleContactBean>, Object>{

	public DeletedContactListParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public List<RecycleContactBean> onAsyncBackground(String result) {
		
		JSONObject resultObj;
		List<RecycleContactBean> resultList = null;
		try {
			resultObj = new JSONObject(result);
			if (resultObj.has("result")) {
				JSONObject result2 = resultObj.getJSONObject("result");
				// The TypeToken keeps the element type so Gson builds RecycleContactBean objects
				// rather than maps.
				resultList =  new Gson().fromJson(result2.getString("contact"), 
						new TypeToken<List<RecycleContactBean>>() {}.getType());
				setActivityResult(resultList);
			}
		} catch (Exception e) {
			// A missing "contact" key or malformed JSON is only logged, leaving the result null
			// and no activity result set.
			e.printStackTrace();
		}
		
		return resultList;
	}

	@Override
	public void onAsyncEnd(List<RecycleContactBean> result) {
		
	}
}
