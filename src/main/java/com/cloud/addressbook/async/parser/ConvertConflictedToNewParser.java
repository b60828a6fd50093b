/*
 * Extracts the "contact" object from a server reply into a new ContactListBean and passes it to
 * the activity through setActivityResult.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONObject;

public class ConvertConflictedToNewParser extends BaseAsyncParser<Integer, ContactListBean, Object>{

	public ConvertConflictedToNewParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public ContactListBean onAsyncBackground(String result) {
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(result);
			if (resultBean.getResult() != null) {
				JSONObject jsonObj = new JSONObject(resultBean.getResult());
				if (jsonObj.has("contact")) {
					JSONObject obj = jsonObj.getJSONObject("contact");
					// The result reaches the caller only this way; onAsyncBackground always
					// returns null, so onAsyncEnd receives null.
					setActivityResult(CommContactUtil.parseBasicContactData(obj, new ContactListBean()));
				}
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
