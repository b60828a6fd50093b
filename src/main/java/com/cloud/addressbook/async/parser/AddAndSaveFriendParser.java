/*
 * Handles the server reply to adding a friend. It unwraps the result envelope and reads an
 * optional "contact" object into a ContactListBean. The bean is stamped with a per-user alarm id
 * taken from shared preferences and stored through ContactManager, and the advanced counter is
 * written back. The progress, end and error callbacks are empty, and the background step returns
 * null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAndSaveFriendParser extends
		BaseAsyncParser<Integer, ContactBean, Object> {

	public AddAndSaveFriendParser(Activity activity) {
		super(activity);
	}

	@Override
	public ContactBean onAsyncBackground(String t) {
		String userId = SharedPrefrenceUtil.getInstance().getString(
				"user_id");
		// The counter key is the stored user id followed by "ring_count_id", so each user id keeps
		// a separate counter.
		int count = SharedPrefrenceUtil.getInstance().getInt(userId+"ring_count_id");
		ContactListBean contactListBean = new ContactListBean();
		JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
		try {
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			if (jsonObject.has("contact")) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("contact");
				contactListBean = CommContactUtil.parseBasicContactData(
						jsonObject2, contactListBean);
				contactListBean.setAlarmIdFlag(count);
				// Each parsed contact takes the current value, and the counter then moves on by 5.
				// For example, a stored 10 gives this contact 10 and saves 15. With no "contact"
				// key the unchanged value is written back.
				count += 5;
			}
			SharedPrefrenceUtil.getInstance().setInt(userId+"ring_count_id", count);
			// The ContactListBean is added only when the response has a "contact" object.
			if (jsonObject.has("contact")) {
				ContactManager.getInstance().addContact(contactListBean, getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(ContactBean result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}
}
