/*
 * Applies the server's answer to a friend request passed in as parameter 0. The "apply" state is
 * copied onto that NewFriendBean. A returned "contact" is stored through ContactManager and
 * dropped from the birthday reminder list if present. The parsed contact, or null, is logged and
 * returned.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.im.manager.BirthRemindManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsParser extends BaseAsyncParser<Integer,ContactListBean,NewFriendBean>{
	public AddFriendsParser(Activity activity) {
		super(activity);
		// Fetches the FinalDb from the shared DBHelper when the parser is built; the returned
		// value is not kept.
		DBHelper.getInstance(activity).getFinalDb();
		
	}

	@Override
	public ContactListBean onAsyncBackground(String t) {
		// The caller must supply a NewFriendBean as the first parameter when the reply has
		// "apply", because its state is changed in place.
		NewFriendBean newFriendBean = getParam(0);
		JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
		JSONObject jsonObject;
		ContactListBean contactListBean = null;
		try {
			jsonObject = new JSONObject(jsonResultBean.getResult());
			if(jsonObject.has("apply")){
				JSONObject jsonObject2 = jsonObject.getJSONObject("apply");
				newFriendBean.setState(jsonObject2.getInt("state"));
			}
			if(jsonObject.has("contact")){
				JSONObject jsonObject2 = jsonObject.getJSONObject("contact");
				contactListBean = CommContactUtil.parseBasicContactData(jsonObject2, contactListBean);
				ContactManager.getInstance().addContact(contactListBean, getActivity());
				// The reminder list is loaded before isExist is checked. A contact with an empty
				// cid skips the removal.
				BirthRemindManager.getInstance().getBirthRemindList(getActivity());
				if(!TextUtils.isEmpty(contactListBean.getCid()) && BirthRemindManager.getInstance().isExist(contactListBean.getCid())){
					BirthRemindManager.getInstance().removeRemindBean(getActivity(), contactListBean.getCid());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.showE(getClass().getSimpleName()+"--contactListBean:"+contactListBean);
		return contactListBean;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
