/*
 * Reads a server response, takes its "contact" object, converts it into a ContactListBean and
 * hands that to setActivityResult. onAsyncBackground always returns null, so onAsyncEnd never
 * receives the contact. The other callbacks do nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONObject;

/**
 * 查看对方
 */
public class MergeConflictedContactParser extends BaseAsyncParser<Integer, ContactListBean, Object> {

	public MergeConflictedContactParser(Activity activity) {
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
			if (jsonObj.has("contact")) {
				JSONObject obj = jsonObj.getJSONObject("contact");
				setActivityResult(CommContactUtil.parseBasicContactData(obj, new ContactListBean()));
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
