/*
 * Counts how many entries of a sync response's "contacts" array are not marked deleted and returns
 * that count as the task result. Each element is parsed into a ContactListBean only to read its
 * delete flag. Both counters are instance fields.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactCountParser extends BaseAsyncParser<Intent, Integer, String> {
	private int deletedCount;
	private int addedCount;

	public SyncContactCountParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer i) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onProgressUpdate(Intent... values) {

	}

	@Override
	public Integer onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		try {
			JSONObject mJsonObject = new JSONObject(jsonResult.getResult());

			if (mJsonObject.has("contacts")) {
				JSONArray jsonArray = mJsonObject.getJSONArray("contacts");

				try {
					ContactListBean c;
					JSONObject bean;
					// The count starts from the full array length and deletions are subtracted
					// after the loop. For example, 5 entries with 2 whose delete flag is 1 give 5
					// - 2 = 3.
					addedCount = jsonArray.length();

					for (int i = 0; i < jsonArray.length(); i++) {
						bean = jsonArray.getJSONObject(i);

						c = this.parserBean(bean);

						if (c.getDelete() == 1) {
							deletedCount++;
						}
					}

					addedCount -= deletedCount;
				} catch (Exception e) {
					// If any element fails to parse, the subtraction is skipped and addedCount
					// keeps the full array length.
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When "contacts" is missing or the result is not valid JSON, the field's current value is
		// returned, which is 0 on a fresh instance.
		return addedCount;
	}

	/**
	 * 解析json数组的每个元素为联系人信息
	 */
	private ContactListBean parserBean(JSONObject object) throws JSONException {

		return CommContactUtil.parseBasicContactData(object, new ContactListBean());
	}

	@Override
	public void onAsyncEnd(Integer result) {

	}
}
