/*
 * Parses newly registered friends from a reply and marks each one as an unread notification. It
 * saves them into the local contact store through ContactManager, records the server's sync time,
 * and returns the list. Every other path returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRigestFriendParser extends
		BaseAsyncParser<Integer, List<ContactListBean>, String> {

	public NewRigestFriendParser(Activity activity) {
		super(activity);
	}

	@Override
	public List<ContactListBean> onAsyncBackground(String param) {
		JsonResultBean jsonResultBean=ResultUtil.parserJson(param);
		try {
			// A blank result string ends parsing before a JSONObject is built, so no JSONException
			// is raised for empty input.
			if(TextUtils.isEmpty(jsonResultBean.getResult()))return null;
			JSONObject jsonObject=new JSONObject(jsonResultBean.getResult());
			List<ContactListBean> c=null;
			if(jsonObject.has("contacts")){
				String contacts=jsonObject.getString("contacts");
				if(TextUtils.isEmpty(contacts)){
					return null;
				}
				Gson gson = new Gson();
				c=gson.fromJson(contacts, 
					    new TypeToken<ArrayList<ContactListBean>>(){}.getType());
				// Copies each entry's username into its display name and flags it unread with
				// notification type 1 before the list is stored locally.
				for (int i = 0; i < c.size(); i++) {
					c.get(i).setName(c.get(i).getUsername());
					c.get(i).setUnRead(true);
					c.get(i).setNotificationType(1);
				}
				//将新注册朋友更新到本地表中
				ContactManager.getInstance().addContactList(c,getActivity());
				// The sync time is saved under user_sync_new_registerd_contact_time. A reply
				// without "time" leaves the earlier value in place.
				if(jsonObject.has("time")){
					SharedPrefrenceUtil.getInstance().setLong("user_sync_new_registerd_contact_time", jsonObject.getLong("time"));
				}
				return c;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAsyncEnd(List<ContactListBean> result) {
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

}
