/*
 * Parses a mutual-contacts response into a list of basic contact beans. The list is returned in
 * every case: empty when there is no "contacts" array or the result is not valid JSON. If one
 * entry fails to parse, the contacts parsed before it are still returned, because the same list
 * object reaches the final return.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步共同好友
 */
public class SyncMutualContactParser extends
		BaseAsyncParser<Intent, Object, String> {

	public SyncMutualContactParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Intent... value) {
	}

	@Override
	public Object onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		ArrayList<ContactListBean> mContactBeans = new ArrayList<ContactListBean>();
		try {
			JSONObject mJsonObject = new JSONObject(jsonResult.getResult());
			if (mJsonObject.has("contacts")) {
				JSONArray jsonArray = mJsonObject
						.getJSONArray("contacts");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject bean = jsonArray.getJSONObject(i);
					mContactBeans.add(CommContactUtil.parseBasicContactData(
							bean, new ContactListBean()));
				}
				// Returning early inside the try gives the same list as the fallback return below.
				return mContactBeans;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mContactBeans;
	}

	@Override
	public void onAsyncEnd(Object result) {
	}
}
