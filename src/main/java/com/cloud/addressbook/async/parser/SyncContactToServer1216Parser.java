/*
 * Parses a sync response into contact beans without touching the database, collecting them in the
 * shared static Constants.syncContactList, which is cleared at the start of each run and returned
 * as the result. The response time is passed back as the activity result, and the "contcount"
 * value is stored as parameter 0.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SyncContactToServer1216Parser extends
		BaseAsyncParser<Intent, Object, String> {

	public SyncContactToServer1216Parser(Activity context) {
		super(context);
	}

	@Override
	public void onErrorCallBack(Integer arg0) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onProgressUpdate(Intent... progress) {

	}

	@Override
	public Object onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		SharedPrefrenceUtil.getInstance().getString("user_id");
		Constants.syncContactList.clear();
		try {
			JSONObject obj = new JSONObject(jsonResult.getResult());
			if (obj.has("contacts")) {
				long startTime = 1;
				JSONArray jsonArray = obj.getJSONArray("contacts");
				// An entry that fails to parse ends the loop but keeps the contacts already added.
				// With five entries and a failure on the third, the list holds two, and time and
				// contcount are still read.
				try {
					LogUtil.showE("begin time of update contact："
							+ DateUtil.getCurrTime());
					startTime = System.currentTimeMillis();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject childObj = jsonArray.getJSONObject(i);
						ContactListBean bean = parserBean(childObj);
						Constants.syncContactList.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				long endTime = System.currentTimeMillis();
				LogUtil.showE("end time of update contact:"
						+ DateUtil.getCurrTime());
				LogUtil.showE("all spend time：" + (endTime - startTime) + "ms");
			}
			if (obj.has("time")) {
				Long time = obj.getLong("time");
				setActivityResult(time);
			}
			if (obj.has("contcount")) {
				setParams(0, String.valueOf(obj.getInt("contcount")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.showI("-----parser:" + Constants.syncContactList);
		// The caller receives the shared static list itself, so every later run clears and refills
		// this same object.
		return Constants.syncContactList;
	}

	@Override
	public void onAsyncEnd(Object result) {

	}

	/*
	 * 将联系人转为bean对象
	 */
	private ContactListBean parserBean(JSONObject object) throws JSONException {
		return CommContactUtil.parseBasicContactData(object,
				new ContactListBean());
	}
}
