/*
 * Turns a reply listing users into ContactListBean items and passes them to setActivityResult. The
 * raw reply is parsed directly as JSON with a "result" object, without going through ResultUtil.
 * Each user's id and cid are swapped after basic parsing. An absent or empty "users" array passes
 * an empty string instead of a list.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CommContactUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandOutBizCardParser extends BaseAsyncParser<Integer, ContactListBean, Object> {

	public HandOutBizCardParser(Activity activity) {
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
			JSONObject result = new JSONObject(param).getJSONObject("result");
			if (result.has("users")) {
				List<ContactListBean> resultList = new ArrayList<ContactListBean>();
				JSONArray arr = result.getJSONArray("users");
				// An empty array takes the same path as an absent one, so the caller sees ""
				// rather than an empty list.
				if (arr != null && arr.length() != 0) {
					for (int i = 0; i < arr.length(); i++) {
						ContactListBean contactListBean = CommContactUtil.parseBasicContactData(arr.getJSONObject(i), new ContactListBean());
						// The swap means the id and cid that basic parsing produces end up in each
						// other's fields; for example, id "7" and cid "c9" become id "c9" and cid
						// "7".
						String cid = contactListBean.getCid();
						contactListBean.setCid(contactListBean.getId());
						contactListBean.setId(cid);
						resultList.add(contactListBean);
					}
					setActivityResult(resultList);
				} else {
					setActivityResult("");
				}
			} else {
				setActivityResult("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {

	}
}
