/*
 * Stores contacts returned after adding unregistered entries. Each element of the "contacts" array
 * is parsed and added through ContactManager. Its id is then copied onto the caller-supplied
 * contactBean before that bean is saved through getDataBase(). The step always returns null.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUnRegistContactParser extends
		BaseAsyncParser<Integer, String, String> {
	/**
	 * Needs to be set before any reply that contains contacts. One object is reused for every
	 * element, so each save carries the id just parsed, and the object ends with the last one.
	 */
	private ContactBean contactBean;

	public ContactBean getContactBean() {
		return contactBean;
	}

	public void setContactBean(ContactBean contactBean) {
		this.contactBean = contactBean;
	}

	public AddUnRegistContactParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String t) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
		try {
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			JSONArray jsonArray = jsonObject.getJSONArray("contacts");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject bean = jsonArray.getJSONObject(i);
				ContactListBean contactListBean = new ContactListBean();
				contactListBean = CommContactUtil.parseBasicContactData(bean,
						contactListBean);
				if (contactListBean != null) {
					ContactManager.getInstance().addContact(contactListBean, getActivity());
					contactBean.setId(contactListBean.getId());
					getDataBase().save(contactBean);
				}
			}
		} catch (JSONException e) {

		}
		// A JSONException, such as a missing "contacts" key, is dropped without logging. Contacts
		// handled before it stay added.
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(String result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
