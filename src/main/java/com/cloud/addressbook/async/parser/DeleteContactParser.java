/*
 * Removes contacts locally after a delete request, ignoring the response body. A single
 * ContactBean in param 0 and a list in param 1 may both be given; each is deleted by id from the
 * ContactBean table and through ContactManager, and the task always returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

public class DeleteContactParser extends BaseAsyncParser<Integer, Object,Object>{
	
	public DeleteContactParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public ContactBean onAsyncBackground(String result) {
		
		if(getParam(0) != null) {
			ContactBean contactBean = (ContactBean) getParam(0);
			if (contactBean != null) {
				// The id is escaped as a SQL string literal before it goes into the where clause.
				getDataBase().deleteByWhere(ContactBean.class, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactBean.getId())));
				ContactManager.getInstance().deleteContact(contactBean.getId(),getActivity());
			}else {
				LogUtil.showE("联系人参数不能为空，本地未对应删除此联系人");
			}
		}
		
		if(getParam(1) != null) {
			// Param 1 must be a List of ContactListBean; each entry is removed and its id logged.
			List<ContactListBean> list = (List<ContactListBean>) getParam(1);
			
			for (int i = 0; i < list.size(); i++) {
				getDataBase().deleteByWhere(ContactBean.class, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(list.get(i).getId())));
				ContactManager.getInstance().deleteContact(list.get(i).getId(),getActivity());
				LogUtil.showE("---delete id:" + list.get(i).getId());
			}
			return null;
		}
		return null;
	}

	@Override
	public void onAsyncEnd(Object result) {
	}

}
