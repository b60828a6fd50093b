/*
 * Finishes a group create or rename: it builds the group from the server reply, or from caller
 * params when the reply has no result, rewrites the group's membership rows from mChanggeContact,
 * saves the group and returns to the group list. setmChanggeContact must be called before the task
 * runs for members to be written, and onAsyncEnd re-adds the group to the application cache that
 * updataMap cleared.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.modle.contactscard.ContactsGroupActivity;
import com.cloud.addressbook.util.ResultUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupParser extends BaseAsyncParser<Integer, UserGroupBean, Object>{
	
	/**
	 * Keys are contact ids to place in the group; only the keys are read here.
	 */
	public HashMap<String, HeaderNameInter> mChanggeContact;
	
	public CreateGroupParser(Activity activity) {
		super(activity);
	}

	public HashMap<String, HeaderNameInter> getmChanggeContact() {
		return mChanggeContact;
	}

	public void setmChanggeContact(HashMap<String, HeaderNameInter> mChanggeContact) {
		this.mChanggeContact = mChanggeContact;
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public UserGroupBean onAsyncBackground(String result) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
		
		try {
			String name = null;
			String id = null;
			long time = 0;
			UserGroupBean group;
			
			if (jsonResultBean.getResult() == null) {
				// With no result, param 2 must be an existing UserGroupBean and param 3 its new
				// name; the group keeps its stored id and time.
				group = (UserGroupBean) getParam(2);
				group.setName((String) getParam(3));
				
				name = group.getName();
				id = group.getId();
				time = group.getTime();
			} else {
				JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
				
				if (jsonObject.has("name")) {
				    name = jsonObject.getString("name");
				}
				
				if(jsonObject.has("id")) {
				    id = jsonObject.getString("id");
				}
			    
			    if (jsonObject.has("time")) {
				    time = jsonObject.getLong("time");
			    }
			    
				group = new UserGroupBean();
						
				group.setName(name);
				group.setId(id);
				group.setTime(time);
			}
			
			// Membership is rewritten only with a name, an id and a non-zero time; a group with
			// time 0 is saved without touching its members.
			if (TextUtils.isEmpty(name) == false && TextUtils.isEmpty(id) == false && time != 0) {
				updataMap(mChanggeContact, 1, id, name, time);
			}
			
			getDataBase().save(group);
			
			return group;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void updataMap(HashMap<String, HeaderNameInter> changeConmap,
			  int operate, String userGroupId, String groupName, long time) {
		// All existing membership rows for the group are removed first, so a null map leaves the
		// group with no members.
		getDataBase().deleteByWhere(ContactGroupBean.class, "userGroupId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userGroupId)));
		AddressBookApplication.getApplication().removeGroupBean(userGroupId);
		if (null != changeConmap) {
			Set<String> set = changeConmap.keySet();
			Iterator<String> inter = set.iterator();
			while (inter.hasNext()) {
				ContactGroupBean contactGroupBean = new ContactGroupBean();
				contactGroupBean.setName(groupName);
				contactGroupBean.setTime(time);
				String contactId = inter.next();
				contactGroupBean.setContactid(contactId);
				// Row ids join contact and group ids, e.g. contact "c1" in group "g9" gives
				// "c1g9".
				contactGroupBean.setId(contactId + userGroupId);
				contactGroupBean.setUserGroupId(userGroupId);
				getDataBase().save(contactGroupBean);
			}
		}
	}
	
	@Override
	public void onAsyncEnd(UserGroupBean result) {
		// A null result, from a JSON error, skips both the cache update and the navigation.
		if (result != null) {
			AddressBookApplication.getApplication().addGroupBeans(result);
			Intent intent = new Intent(getActivity(),ContactsGroupActivity.class);
			// CLEAR_TOP returns to an existing group list instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
