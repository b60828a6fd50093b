/*
 * Handles the reply to a phone change, reading "result" straight from the raw JSON. A "phones"
 * array is converted by Gson into a list of PhoneBean for setActivityResult. Otherwise a "contact"
 * replaces the cached contact with the same id in ContactManager and is itself passed to
 * setActivityResult. The background step always returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class AddPhoneParser extends BaseAsyncParser<Integer,PhoneBean,Object>{

	public AddPhoneParser(Activity activity) {
		super(activity);
	}

	@Override
	public PhoneBean onAsyncBackground(String t) {
		try {
			JSONObject object = new JSONObject(t);
			JSONObject rObj = object.getJSONObject("result");
			if(rObj.has("phones")){
				Gson gson = new Gson();
				List<PhoneBean> resultList = gson.fromJson(rObj.getString("phones"), new TypeToken<List<PhoneBean>>(){}.getType());
				setActivityResult(resultList);
			}else if(rObj.has("contact")){
				ContactListBean contact = new ContactListBean();
				//修改成功,移除当前此联系人，在添加该联系人
				contact = CommContactUtil.parseBasicContactData(rObj.getJSONObject("contact"), contact);
				// The lookup by id runs before addContact, so it finds the entry held before this
				// reply.
				ContactManager.getInstance().removeContact(ContactManager.getInstance().getContactById(contact.getId()), getActivity());
				ContactManager.getInstance().addContact(contact, getActivity());
				setActivityResult(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(PhoneBean result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
