/*
 * Keeps one shared in-memory list of recent-call entries and updates it as calls, contacts and
 * call records change. Each read of the call log uses a new ReadCallRecordAsync task whose
 * listener writes into mHistoryCallList. The list a method returns is therefore the same object
 * that fills or changes later, when its task ends. Methods that find the list null first start a
 * full load through getHistoryCallList. DEL_CONTACT and ADD_CONTACT select the branch in
 * updateHistoryCallList4Contact.
 */
package com.cloud.addressbook.manager;

import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ReadCallRecordAsync;
import com.cloud.addressbook.util.ReadCallRecordAsync.onReadCallEndListener;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *   历史通话单例管理器
 */
public class CallRecordManager{
	public static final int DEL_CONTACT = 0;
	public static final int ADD_CONTACT = 1;
	private ArrayList<ContactListBean> mHistoryCallList;
	/**
	 * Created on first getInstance call and shared by every caller after that.
	 */
	private static CallRecordManager instance;

	public static CallRecordManager getInstance(){
		if(instance == null){
			instance = new CallRecordManager();
		}
		return instance;
	}
	
	/**
	 * 开启异步线程，查询联系人通话记录
	 */
	public ArrayList<ContactListBean> getHistoryCallList(){
		// A fresh list replaces the old reference. The caller gets it empty, and the task's whole
		// result is added to it when the read ends.
		mHistoryCallList = new ArrayList<ContactListBean>();
		ReadCallRecordAsync rra = new ReadCallRecordAsync();
		rra.execute("");
		rra.setListener(new onReadCallEndListener() {
			
			@Override
			public void onReadCallEnd(ArrayList<ContactListBean> result) {
				mHistoryCallList.addAll(result);
			}
		});
		return mHistoryCallList;
	}
	
	/**
	 * 更新历史通话列表
	 * param: String... param 号码
	 * return ： ArrayList<ContactListBean>
	 */
	public ArrayList<ContactListBean> updateHistoryCallList(String ...param) {
		// param[0] must be present; it is the number whose old entries are removed before its
		// newest record is read.
		if (mHistoryCallList == null) {
			mHistoryCallList = getHistoryCallList();
		}
		if (mHistoryCallList.size() > 0) {
			ContactListBean cbean = new ContactListBean();
			Iterator<ContactListBean> it = mHistoryCallList.iterator();
			while (it.hasNext()) {
				ContactListBean clb = it.next();
				// Both sides pass through PhoneUtil.split86 before equals, and each matching entry
				// is removed. Removing through the iterator lets the loop keep going without
				// ConcurrentModificationException.
				if (PhoneUtil.split86(param[0]).equals(PhoneUtil.split86(clb.getLastCallNum()))) {
					it.remove();
				}
			}
		}
		ReadCallRecordAsync rra = new ReadCallRecordAsync();
		rra.execute(param);
		rra.setListener(new onReadCallEndListener() {
			@Override
			public void onReadCallEnd(ArrayList<ContactListBean> result) {
				if(result != null && !result.isEmpty()){
					ContactListBean clb = result.get(0);
					// Only the first record of the result is kept, inserted at index 0 so the
					// latest call comes first.
					mHistoryCallList.add(0, clb);
				}
			}
		});
		return mHistoryCallList;
	}
	
	/**
	 * 刷新历史通话记录联系人，针对联系人编辑、删除、添加
	 * @param bean 联系人列表某一项联系人
	 * @param type 删除还是添加,0表示删除，1表示添加,
	 */
	public ArrayList<ContactListBean> updateHistoryCallList4Contact(ContactListBean bean, int type) {
		if (mHistoryCallList == null) {
			mHistoryCallList = getHistoryCallList();
		}
		// contains and indexOf rely on ContactListBean.equals. The first matching entry stays in
		// the list but has its name, id and cid blanked.
		if (mHistoryCallList.size() > 0 && mHistoryCallList.contains(bean) && type == DEL_CONTACT) {
			ContactListBean clb = mHistoryCallList.get(mHistoryCallList.indexOf(bean));
			clb.setName("");
			clb.setId("");
			clb.setCid("");	
		}
		if (mHistoryCallList.size() > 0 && type == ADD_CONTACT) {
			for (ContactListBean c : mHistoryCallList) {
				// Each entry's stored last-call number is compared with the bean's number after
				// split86.
				if (c.getLastCallNum().equals(PhoneUtil.split86(bean.getNumber()))) {
					bean.setLastCallNum(c.getLastCallNum());
				}
			}
		}
		return mHistoryCallList;
	}
	
	/**
	 * 更新历史通话记录，针对删除历史通话记录
	 * @param param 附带更新数量，更新哪些记录
	 * @return
	 */
	public ArrayList<ContactListBean> updateHistoryCallListWithPhoneNum(String ...param) {
		// Unlike the other methods, this one also reloads when the list exists but is empty.
		if (mHistoryCallList == null || mHistoryCallList.size()<1) {
			mHistoryCallList = getHistoryCallList();
		}
		int count = mHistoryCallList.size();
		ReadCallRecordAsync rra = new ReadCallRecordAsync();
		rra.execute(param);
		rra.setListener(new onReadCallEndListener() {
			
			@Override
			public void onReadCallEnd(ArrayList<ContactListBean> result) {
				// A non-empty result replaces the contents in place, so callers holding the list
				// see the new records. A null or empty result leaves the old entries.
				if (result != null && result.size() > 0) {
					mHistoryCallList.clear();
					mHistoryCallList.addAll(result);
				}
			}
		});
		return mHistoryCallList;
	}
	
	/**
	 * 更新历史通话记录，针对联系人编辑
	 * @param param phone,contactID,name, link
	 */
	public void updateHistoryCallListWithEditPerson(String ...param) {
		if (mHistoryCallList == null) {
			mHistoryCallList = getHistoryCallList();
		}
		// Needs four params in the order phone, id, name, image URL. The phone is compared with
		// plain equals, without split86.
		for (ContactListBean bean : mHistoryCallList) {
			if (bean.getLastCallNum().equals(param[0])) {
				bean.setId(param[1]);
				bean.setName(param[2]);
				bean.setImageUrl(param[3]);
			}
		}
	}
	
	public ArrayList<ContactListBean> getHistoryCallListFromCache() {
		if (mHistoryCallList == null) {
			mHistoryCallList = getHistoryCallList();
		}
		return mHistoryCallList;
	}
	
	/**
	 * Empties the list but keeps the reference. getHistoryCallListFromCache then returns it empty
	 * without reloading, while updateHistoryCallListWithPhoneNum reloads because it also checks
	 * for an empty list.
	 */
	public void clearCache() {
		if (mHistoryCallList != null) {
			mHistoryCallList.clear();
		}
	}
}
