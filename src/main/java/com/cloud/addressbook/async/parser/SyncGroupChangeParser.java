/*
 * Parses a group-change response into a time value and a list of basic contacts, and passes both
 * to the activity result. The list is kept in the conList field between runs. A response without
 * "users" therefore passes the previous run's list, or null on the first run. The method always
 * returns null, so callers get the data only through setActivityResult.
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

public class SyncGroupChangeParser extends
		BaseAsyncParser<Integer, ContactListBean, Object> {
	private List<ContactListBean> conList;

	public SyncGroupChangeParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

	@Override
	public ContactListBean onAsyncBackground(String param) {
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(param);
			JSONObject jsonObj = new JSONObject(resultBean.getResult());
			// A missing "time" key throws. The handler then prints the error, and no activity
			// result is set.
			String time = jsonObj.getString("time");
			if (jsonObj.has("users")) {
				JSONArray arr = jsonObj
						.getJSONArray("users");
				conList = new ArrayList<ContactListBean>();
				for (int i = 0; i < arr.length(); i++) {
					ContactListBean bean = CommContactUtil
							.parseBasicContactData(arr.getJSONObject(i),
									new ContactListBean());
					// cid is copied from id for each contact parsed here.
					bean.setCid(bean.getId());
					conList.add(bean);
				}
			}
			setActivityResult(time, conList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {

	}

}
