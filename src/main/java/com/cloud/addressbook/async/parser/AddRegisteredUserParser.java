/*
 * Stores contacts returned for registered users. Each element of the "contacts" array is parsed
 * and added through ContactManager. Its id is then copied onto the caller-supplied contactBean,
 * which is saved through getDataBase(). The step returns an empty string whatever happens.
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

public class AddRegisteredUserParser extends
		BaseAsyncParser<Integer, String, String> {
	
	
	
	/**
	 * Must be set before the background step runs on a reply with contacts. The same object is
	 * saved once per element, so after several elements it carries the last id.
	 */
	private ContactBean contactBean;
	public ContactBean getContactBean() {
		return contactBean;
	}

	public void setContactBean(ContactBean contactBean) {
		this.contactBean = contactBean;
	}

	public AddRegisteredUserParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String t) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
		try {
			JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
			// A missing "contacts" key throws JSONException, which is printed, and nothing is
			// added.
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
			e.printStackTrace();
		}
		
		return "";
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
