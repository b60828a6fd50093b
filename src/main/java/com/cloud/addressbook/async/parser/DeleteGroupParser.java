/*
 * Deletes a group and its membership rows from the local database, then returns to the group list;
 * the response string is not read.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.modle.contactscard.ContactsGroupActivity;

import java.util.List;

public class DeleteGroupParser extends BaseAsyncParser<String, String, Object>{
	public DeleteGroupParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onProgressUpdate(String... value) {
		
	}

	@Override
	public String onAsyncBackground(String result) {
		// Param 0 must be a non-null UserGroupBean.
		UserGroupBean userGroupBean = (UserGroupBean) getParam(0);
		getDataBase().delete(userGroupBean);
		// Only the membership rows held in the group's own list are deleted.
		List<ContactGroupBean> contactGroupBeans = userGroupBean.getContactGroupBeans();
		getDataBase().deleteList(contactGroupBeans);
		// A non-null empty string is returned; onAsyncEnd navigates regardless of it.
		return "";
	}
	
	@Override
	public void onAsyncEnd(String result) {
		Intent intent = new Intent(getActivity(),ContactsGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
