/*
 * Completes a label the caller created locally with the id and time the server returned, sets its
 * count to 1 and stores it when it belongs to a contact.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactLabels;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsLabelParser extends BaseAsyncParser<Integer, ContactLabels, Object>{

	public ContactsLabelParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public ContactLabels onAsyncBackground(String result) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
		// Param 0 is updated in place and also returned, so the caller's object sees the server
		// id.
		ContactLabels contactLabels = (ContactLabels) getParam(0);
		try {
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			if (jsonObject.has("time")) {
				contactLabels.setTime(jsonObject.getLong("time"));
			}
			
			if (jsonObject.has("id")) {
				contactLabels.setId(jsonObject.getString("id"));
			}
			contactLabels.setCount(1);
			// A label with no contact id is returned but not saved.
			if (contactLabels.getContactid() != null) {
				getDataBase().save(contactLabels);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactLabels;
	}
	
	@Override
	public void onAsyncEnd(ContactLabels result) {
		
	}
}
