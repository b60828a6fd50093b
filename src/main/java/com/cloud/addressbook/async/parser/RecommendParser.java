/*
 * Parses a page of recommended users and works out whether it is the last page. Callers read that
 * flag through isEnd after the background step, alongside the returned list. The list starts empty
 * and is replaced only when "users" is present.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.RecommendBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友推荐解析
 *
 */
public class RecommendParser extends BaseAsyncParser<String, List<RecommendBean>, String> {

	/**
	 * 是否到最后一页
	 */
	private boolean isEnd;

	public RecommendParser(Activity activity) {
		super(activity);

	}

	@Override
	public List<RecommendBean> onAsyncBackground(String param) {

		JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
		List<RecommendBean> beans = new ArrayList<RecommendBean>();
		// Reset to true on each call, so an empty or unparseable reply marks the end of paging.
		isEnd = true;
		try {
			if (!TextUtils.isEmpty(jsonResultBean.getResult())) {
				JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
				if (jsonObject.has("users")) {
					Gson gson = new Gson();
					beans = gson.fromJson(jsonObject.getString("users"), new TypeToken<List<RecommendBean>>() {
					}.getType());
				}
				// An explicit "last" key decides the flag: 1 means last page, and any other number
				// means more pages.
				if (jsonObject.has("last")) {
					if (jsonObject.getInt("last") == 1) {
						isEnd = true;
					} else {
						isEnd = false;
					}
				} else {
					// Without "last", a full page of 10 counts as possibly having more. For
					// example, 10 items gives isEnd false and 7 items gives true.
					if (beans.size() == 10) {
						isEnd = false;
					} else {
						isEnd = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	@Override
	public void onAsyncEnd(List<RecommendBean> result) {

	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	@Override
	public void onProgressUpdate(String... value) {

	}

}
