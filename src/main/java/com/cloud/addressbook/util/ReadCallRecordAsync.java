/*
 * Background task that builds call-history entries and hands them to an optional listener on the
 * UI thread. doInBackground picks a mode from params[0]: empty reads the whole system call log,
 * digits only builds a single entry for that number, and anything else re-reads the log and
 * enriches the entries whose number matches params[1]. Every entry passes through
 * beanInAppContactBook, which fills contact details from the app database and sets a call count
 * from the system call log. mHistoryCallList holds the result and is rebuilt on every run.
 */
package com.cloud.addressbook.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ReadCallRecordAsync extends AsyncTask<String,Integer,ArrayList<ContactListBean>> {
	private List<ContactListBean> mAllContactList;
	private ArrayList<ContactListBean> mHistoryCallList;
	/**
	 * These fields are set when the task is constructed, so the application object and database
	 * must already exist by then.
	 */
	private Context mContext = AddressBookApplication.getApplication();
	private ContentResolver mContentResolver = mContext.getContentResolver();
	private onReadCallEndListener listener;
	private FinalDb mFinalDb = DBHelper.getInstance(mContext).getFinalDb();
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ArrayList<ContactListBean> result) {
		super.onPostExecute(result);
		// onPostExecute runs on the UI thread, so the listener can touch views directly.
		if(listener != null){
			listener.onReadCallEnd(result);
		}
	}
	
	
	@Override
	protected ArrayList<ContactListBean> doInBackground(String... params) {
		// Reset on each run, so in the digits-only mode the result holds exactly one entry.
		mHistoryCallList = new ArrayList<ContactListBean>();
		mAllContactList = new ArrayList<ContactListBean>();
		mAllContactList.addAll(ContactManager.getInstance().getAllContactFromCache(mContext, false));
			// params[0] may be null or empty; the other two modes also read params[1].
			if(!TextUtils.isEmpty(params[0])){
				if(TextUtils.isDigitsOnly(params[0])){
					updateHistoryList(params);
				}else{
					updateHistoryListWithPhoneNum(params[1]);
				}
			}else{
				getHistoryAppDial();
			}
			
		return mHistoryCallList;
	}

	private void updateHistoryListWithPhoneNum(String phoneNum) {
		// The list was just reset, so this always loads the whole call log first.
		if(mHistoryCallList == null || mHistoryCallList.size() < 1){
			getHistoryAppDial();
		}
		for (ContactListBean cbean : mHistoryCallList) {
			// A log entry matches if the numbers agree with the area code removed or with +86
			// removed; matches are enriched again in place.
			if(PhoneUtil.splitAreaNum(phoneNum).equals(PhoneUtil.splitAreaNum(cbean.getLastCallNum()))||
					PhoneUtil.split86(phoneNum).equals(PhoneUtil.split86(cbean.getLastCallNum()))){
				beanInAppContactBook(cbean);
			}
		}
	}
	private void updateHistoryList(String... param) {
		ContactListBean cbean = new ContactListBean();
		// param[1] is the call type and must parse as an int, otherwise NumberFormatException
		// escapes doInBackground.
		cbean = newHistoryBean("", param[0], System.currentTimeMillis(), Integer.valueOf(param[1]));
		cbean = beanInAppContactBook(cbean);
		// Index 0 puts the new call at the head of the list.
		mHistoryCallList.add(0, cbean);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	/**
	 * 查询通话记录并存入mHistoryCallList中
	 */ 
	private void getHistoryAppDial() {
		// Duplicates are dropped only as far as ContactListBean's equals and hashCode treat them
		// as equal.
		HashSet<ContactListBean> hs = new HashSet<ContactListBean>();
		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI,
				new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, // 姓名
				CallLog.Calls.TYPE, CallLog.Calls.DATE, 
				CallLog.Calls.DURATION, CallLog.Calls._ID }, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		// With an empty log the cursor is already past the end, so the loop adds nothing.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String lName = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// DATE is stored in epoch milliseconds and read here as text, then parsed.
			long callTime = Long.parseLong(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE)));
			String number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER)); //号码
			int call_state = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE)));  //类型
			ContactListBean mClb = newHistoryBean(lName, number, callTime, call_state);
			hs.add(mClb);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (hs.size() > 0) {
			mHistoryCallList.addAll(hs);
			// Sorted by ContactListBean's own compareTo, then each entry is enriched in that
			// order.
			Collections.sort(mHistoryCallList);
			for (ContactListBean bean : mHistoryCallList) {
				   beanInAppContactBook(bean);
				}
		} else {
			return;
		}
	}
	/**
	 * 生成历史记录bean
	 * @param lName
	 * @param phoneNum
	 * @param callTime
	 * @param call_state
	 * @return
	 */
	private ContactListBean newHistoryBean(String lName, String phoneNum,
			                             long callTime, int call_state) {
		ContactListBean mClb = new ContactListBean();
		mClb.setName(lName);
		mClb.setBakname(lName);
		mClb.setLastCallNum(phoneNum);
		// Each bean built here is flagged with isAppCalled 1 and keeps the last character of the
		// number as endName.
		mClb.setIsAppCalled(1);
		mClb.setLastCallTime(callTime);
		mClb.setEndName(String.valueOf(CheckUtil.getLastChar(phoneNum)));
		mClb.setLastCallState(call_state);
		return mClb;
	}
	/**
	 * 在app内部通讯录中寻找匹配的联系人
	 * @param mCompareBean
	 * @return
	 */
	private ContactListBean beanInAppContactBook(ContactListBean mCompareBean) {
		// On devices whose model string contains the checked name, an empty cached name is filled
		// from the system contacts phone filter.
		if(TextUtils.isEmpty(mCompareBean.getName()) && (Build.MODEL.contains("Meizu")|| Build.MODEL.contains("meizu"))){
			mCompareBean.setName(getNameFromOtherTable(mCompareBean.getLastCallNum()));
		}
		// Looks up stored phones whose fphone is "+86 " plus the number with +86 removed; single
		// quotes are doubled first.
		List<PhoneBean> phones = mFinalDb.findAllByWhere(
				PhoneBean.class, "fphone='" + "+86 "+escapeSqlValue(PhoneUtil.split86(mCompareBean.getLastCallNum())) + "'");
		if (!phones.isEmpty()) {
			// Tries the first phone's personId as the contact id, then falls back to its
			// contactId.
			List<ContactListBean> listBeans = mFinalDb.findAllByWhere(
					ContactListBean.class, "id='"
							+ phones.get(0).getPersonId() + "'");
			if (listBeans.isEmpty()) {
				listBeans = mFinalDb.findAllByWhere(
						ContactListBean.class, "id='"
								+ phones.get(0).getContactId() + "'");
			}
			if (!listBeans.isEmpty()) {
				ContactListBean listBean = listBeans.get(0);
				// The display name prefers bakname and uses name only when bakname is empty.
				mCompareBean.setName(TextUtils.isEmpty(listBean.getBakname())?listBean.getName():listBean.getBakname());
				mCompareBean.setSex(listBean.getSex());
				// Replaces the call number with the contact's mobile, so the call count below uses
				// that number rather than the logged one.
				mCompareBean.setLastCallNum(PhoneUtil.split86(listBean.getMobile()));
				mCompareBean.setImageUrl(listBean.getImageUrl());
				mCompareBean.setCid(listBean.getCid());
				mCompareBean.setId(listBean.getId());
				mCompareBean.setCompany(listBean.getCompany());
				mCompareBean.setBakname(listBean.getBakname());
			} else {
				// A phone row with no matching contact returns early, leaving callTimes unset.
				return mCompareBean;
			}
		}
		// Reached when no phone row matched or a contact was copied in.
		mCompareBean.setCallTimes(getDialTimes(mCompareBean.getLastCallNum()));
		return mCompareBean;
	}
	/** 转义单引号，避免号码破坏拼接的查询条件 */
	private static String escapeSqlValue(String value) {
		// For example O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 获取拨打号码的次数
	 * @return
	 */
	private int getDialTimes(String number) {
		int callTimes = 0;
		Cursor cursor4CallTimes = null;
		try {
			// Counts only call-log rows whose NUMBER equals the string exactly; a failed query
			// leaves the count at 0.
			cursor4CallTimes = mContentResolver.query(
					CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=?",
					new String[] { number }, CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
		}
		if (cursor4CallTimes != null)
		{
			callTimes = cursor4CallTimes.getCount();
		}
		if (cursor4CallTimes != null) {
			cursor4CallTimes.close();
		}
		return callTimes;
	}
	
	private String getNameFromOtherTable(String phoneNum){
		String name = "";
		String phoneUri = "content://com.android.contacts/data/phones/filter/";
		// The phone number goes into the filter path so the contacts provider does the number
		// matching.
		Uri uri = Uri.parse(phoneUri+phoneNum);
		Cursor cursor = mContentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
		// Takes the display name of the first match; with no match the name stays empty.
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
			LogUtil.showE("其他表中查出的名字："+name);
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}
	/**回调接口*/
	public interface onReadCallEndListener{
		/**
		 * Receives the finished list on the UI thread.
		 */
		public void onReadCallEnd(ArrayList<ContactListBean> data);
	}
	
	public void setListener(onReadCallEndListener listener) {
		this.listener = listener;
	}
}
