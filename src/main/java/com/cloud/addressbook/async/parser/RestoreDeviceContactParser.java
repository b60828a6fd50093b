/*
 * Restores the phone's contacts from a server backup. It parses every entry under "contacts" into
 * a ContactListBean with its groups, then deletes all device contacts and groups and inserts the
 * parsed list. Start, end and elapsed time are logged around this work. Everything happens in the
 * background step, which returns null, and the other callbacks do nothing beyond the base onStart.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreDeviceContactParser extends  
	BaseAsyncParser<Intent, Object, String>{

	public RestoreDeviceContactParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onProgressUpdate(Intent... value) {
	}

	@Override
	public Object onAsyncBackground(String param) {
		JsonResultBean jsonResult=ResultUtil.parserJson(param);
		ArrayList<ContactListBean> cList = new ArrayList<ContactListBean>();
		try {
			JSONObject obj=new JSONObject(jsonResult.getResult());
			
			if(obj.has("contacts")){
				JSONArray jsonArray=obj.getJSONArray("contacts");
				LogUtil.showE("begin time of update contact："+DateUtil.getCurrTime());
				long startTime=System.currentTimeMillis();
				// Every entry is parsed before anything on the device is deleted, so a
				// JSONException in any entry leaves device contacts untouched.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject bean = jsonArray.getJSONObject(i);
					ContactListBean contact = parserBean(bean);
					cList.add(contact);
				}
				// Replace all device contacts and groups with the restored list
				DeviceContactUtil.getInstance().deleteAllContactsInOpsWithLimits(getActivity());
				DeviceContactUtil.getInstance().deleteAllGroup(getActivity());
				DeviceContactUtil.getInstance().insertContactListToDevice(getActivity(), cList);
				long endTime=System.currentTimeMillis();
				LogUtil.showE("end time of update contact:"+DateUtil.getCurrTime());
				LogUtil.showE("all spend time："+(endTime-startTime)+"ms");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the basic contact fields with the shared helper, then attaches groups parsed from the
	 * "groups" JSON string. A contact without that key gets an empty group list.
	 */
	private ContactListBean parserBean(JSONObject object) throws JSONException {
		ContactListBean contact = CommContactUtil.parseBasicContactData(object, new ContactListBean());
		List<ContactGroupBean> groups = new ArrayList<ContactGroupBean>();
		if(object.has("groups")){
			groups = new Gson().fromJson(object
					.getString("groups"),
					new TypeToken<ArrayList<ContactGroupBean>>() {
					}.getType());
		}
		contact.setContactGroupBeans(groups);
		return contact;
	}

	@Override
	public void onAsyncEnd(Object result) {
	}
	
}
