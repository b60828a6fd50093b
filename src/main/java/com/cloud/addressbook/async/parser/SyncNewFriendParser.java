/*
 * Decodes the friend requests under "applies" into NewFriendBean objects with Gson. It returns
 * null only when the result text is empty or null. Otherwise it returns the decoded list, or an
 * empty list when the key is missing or the JSON fails to parse. Callers must therefore tell "no
 * result text" (null) apart from "no requests" (empty).
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的朋友 邮箱好友 实体
 */
public class SyncNewFriendParser extends
		BaseAsyncParser<Integer, List<NewFriendBean>, String> {

	public SyncNewFriendParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
	}

	@Override
	public List<NewFriendBean> onAsyncBackground(String param) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
		List<NewFriendBean> friendBeans = null;
		try {
			// This check sits before the JSONObject is built, so empty text yields null rather
			// than a parse error.
			if (TextUtils.isEmpty(jsonResultBean.getResult())) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			if (jsonObject.has("applies")) {
				Gson gson = new Gson();
				friendBeans = gson.fromJson(
						jsonObject.getString("applies"),
						new TypeToken<List<NewFriendBean>>() {
						}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Gson may also yield null, and this covers that case along with the missing key and the
		// parse failure.
		if (friendBeans == null){
			friendBeans = new ArrayList<NewFriendBean>();
		}
		return friendBeans;
	}

	@Override
	public void onAsyncEnd(List<NewFriendBean> result) {
	}

}
