/*
 * Applies a merge response. When the returned array is non-empty, it deletes the two conflicting
 * contacts passed as parameter 0, parses the first array element into a ContactBean and adds its
 * list entry through ContactManager. onAsyncBackground returns that bean, or an empty bean when
 * the array is empty or parsing fails. The other callbacks do nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 合并联系人
 */
public class MergeContactParser extends BaseAsyncParser<Intent, ContactBean, ConflictContactListBean> {

	private Activity mActivity;
	public MergeContactParser(Activity activity) {
		super(activity);
		mActivity=activity;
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
	public ContactBean onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		ContactBean result = new ContactBean();
		try {
			JSONArray arr = new JSONArray(jsonResult.getResult());
			// With an empty array, nothing is deleted or added, and the empty ContactBean is
			// returned.
			if (arr != null && arr.length() > 0) {
				ConflictContactListBean confBean=getParam(0);
				// The deletions happen only when a conflict pair was passed in, and they remove
				// the top and bottom contacts before the merged one is added.
				if(confBean!=null){
					 ContactManager.getInstance().deleteContact(confBean.getTop().getId(), getActivity());
					 ContactManager.getInstance().deleteContact(confBean.getBottom().getId(), getActivity());
				}
				result = CommContactUtil.parseContactDetail(arr.getJSONObject(0), result);
				 ContactManager.getInstance().addContact(result.getContactListBean(),mActivity);
			}
		} catch (JSONException e) {
			// A JSONException is printed, and whatever the bean held at that point is still
			// returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onAsyncEnd(ContactBean result) {
	
	}
  
}
