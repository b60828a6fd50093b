/*
 * Reads a list of nearby users from a server reply and builds a ContactListBean for each one. The
 * whole list goes to the activity through setActivityResult during the background step. The
 * method's return value is always null, so it carries nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPersonParser extends
		BaseAsyncParser<Integer, ContactListBean, Object> {

	public NearbyPersonParser(Activity activity) {
		super(activity);
	}

	@Override
	public ContactListBean onAsyncBackground(String param) {
		List<ContactListBean> cList = new ArrayList<ContactListBean>();
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(param);
			JSONObject jsonObj = new JSONObject(resultBean.getResult());
			if (jsonObj.has("users")) {
				JSONArray arr = jsonObj.getJSONArray("users");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					// The shared contact parser fills each bean, and then its cid and id are
					// swapped. For example, id "7" with cid "42" ends as id "42" with cid "7".
					ContactListBean contactListBean = CommContactUtil
							.parseBasicContactData(object,
									new ContactListBean());
					String cid = contactListBean.getCid();
					contactListBean.setCid(contactListBean.getId());
					contactListBean.setId(cid);
					cList.add(contactListBean);
				}
			} else {
				LogUtil.showE(getClass().getSimpleName() + "--服务返回格式错误");
			}
			// Also runs when "users" is missing, so the activity then gets an empty list. A
			// JSONException skips this call entirely.
			setActivityResult(cList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {

	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

}
