/*
 * Reads the reply to a group change. The unwrapped result gives a "time" string and an optional
 * "users" array, and each user is parsed into a fresh ContactListBean. The time and the list are
 * handed to setActivityResult together, and the background step always returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupChangeParser extends
		BaseAsyncParser<Integer, ContactListBean, Object> {

	/**
	 * Kept across runs: when a reply lacks "users", setActivityResult receives the list from an
	 * earlier run, or null on the first run.
	 */
	private List<ContactListBean> conList;

	public AddGroupChangeParser(Activity activity) {
		super(activity);
	}

	@Override
	public ContactListBean onAsyncBackground(String t) {
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(t);
			JSONObject jsonObj = new JSONObject(resultBean.getResult());
			// A missing "time" throws before the list is built, so setActivityResult is skipped.
			String time = jsonObj.getString("time");
			if (jsonObj.has("users")) {
				JSONArray arr = jsonObj.getJSONArray("users");
				conList = new ArrayList<ContactListBean>();
				for (int i = 0; i < arr.length(); i++) {
					ContactListBean contactListBean = CommContactUtil
							.parseBasicContactData(arr.getJSONObject(i),
									new ContactListBean());
					conList.add(contactListBean);
				}
			}
			setActivityResult(time, conList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
