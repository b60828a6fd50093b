/*
 * Applies a server contact sync response to the local database, the alarm schedule and the
 * in-memory ContactManager list, then returns the refreshed list sorted for display. onStart
 * records the contact count before the sync and onAsyncBackground records it afterwards, so
 * callers can compare the two getters once the task ends. Each entry is either deleted or saved
 * under its own alarm id. If a ContactInsertListener is set, it is told the total, each saved
 * entry and the final count.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.widget.ProgressBar;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataContactParser extends BaseAsyncParser<Integer, Object, String> {
	protected static final String TAG = UpdataContactParser.class
			.getSimpleName();

	private int mBeforeUpdataContactCount;
	
	private int mAfterUpdataContactCount;
	
	private Activity mActivity;

	private ContactInsertListener dataInsertListener;
	private ProgressBar progressBar;
	/**
	 * Running number of saved entries reported to the listener. It is reset to zero only after
	 * onFinish, so without a listener it keeps growing across runs.
	 */
	private int counter;

	public ContactInsertListener getDataInsertListener() {
		return dataInsertListener;
	}

	public void setDataInsertListener(ContactInsertListener dataInsertListener) {
		this.dataInsertListener = dataInsertListener;
	}

	public int getBeforeUpdataContactCount() {
		return mBeforeUpdataContactCount;
	}

	public int getAfterUpdataContactCount() {
		return mAfterUpdataContactCount;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public UpdataContactParser(Activity activity) {
		super(activity);
		this.mActivity = activity;
		setRate(100);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Taken before onAsyncBackground changes the list, so it reflects the contacts as they
		// were before this response.
		mBeforeUpdataContactCount = ContactManager.getInstance().getContactList().size();
	}

	@Override
	public Object onAsyncBackground(String argument) {
		JsonResultBean jsonResult = ResultUtil.parserJson(argument);
		// Alarm ids continue from where the previous sync stopped, and a stored -1 starts them at
		// 0.
		int ring_id = SharedPrefrenceUtil.getInstance().getInt("ring_count_id");
		if (ring_id == -1) {
			ring_id = 0;
		}
		
		try {
			ArrayList<ContactListBean> mContactBeans = new ArrayList<ContactListBean>();
			ArrayList<ContactListBean> mDeleteContactBeans = new ArrayList<ContactListBean>();
			JSONObject jsonObject = new JSONObject(jsonResult.getResult());
			if(jsonObject.has("contacts")) {
				JSONArray jsonArray = jsonObject.getJSONArray("contacts");
				// The total is the full array length, deleted entries included, while onProgress
				// fires only for saved entries.
				if (dataInsertListener != null) {
					dataInsertListener.onStart(jsonArray.length());
				}
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject bean = jsonArray.getJSONObject(i);
					ContactListBean contactListBean = parserBean(bean);
					// Deleted entries lose their alarm and their group links, are later removed
					// from memory, and use up no alarm id.
					if(contactListBean.getDelete() == 1) {
						mDeleteContactBeans.add(contactListBean);
						AlarmUtil.clearAlarm(getActivity(), contactListBean);
						getDataBase().deleteList(contactListBean.getContactGroupBeans());
					}else{
						// An updated contact that already has a database row keeps the alarm id
						// stored there. New contacts, and updated ones with no stored row, take
						// the current ring_id.
						if (contactListBean.getUpdata()) {
							ContactListBean oldContactListBean = getDataBase().findById(contactListBean.getId(), ContactListBean.class);
							if (oldContactListBean != null) {
								contactListBean.setAlarmIdFlag(oldContactListBean.getAlarmIdFlag());
							} else {
								contactListBean.setAlarmIdFlag(ring_id);
							}
						} else {
							contactListBean.setAlarmIdFlag(ring_id);
						}
						
						AlarmUtil.setAlarm(getActivity(), contactListBean);
						getDataBase().saveList(contactListBean.getContactGroupBeans());
						// Advances by 5 for every saved entry, even when an old id was kept. For
						// example, from a stored 10, three new contacts get 10, 15 and 20, and 25
						// is written back.
						ring_id += 5;

						if (dataInsertListener != null) {
							// Post-increment, so the first saved entry reports 0 and the counter
							// ends equal to the number saved.
							dataInsertListener.onProgress(counter++);
						}
						mContactBeans.add(contactListBean);
					}
				}
				
				// Every user group the application knows is written to the database, not only the
				// groups named in this response.
				HashMap<String, UserGroupBean> hashMap = AddressBookApplication.getApplication().getGroupBeans();
				Set<String> set = hashMap.keySet();
				Iterator<String> iterator = set.iterator();
				while(iterator.hasNext()) {
					UserGroupBean userGroupBean = hashMap.get(iterator.next());
					getDataBase().save(userGroupBean);
				}
			}
			// Every local contact row is cleared after the old alarm ids were read and before the
			// response is applied; contacts absent from this response are not re-saved here.
			getDataBase().deleteAll(ContactListBean.class);
			
			//每次都更新内存中的联系人
			ContactManager.getInstance().removeContact(mDeleteContactBeans, getActivity());
			ContactManager.getInstance().addContacts(mContactBeans, getActivity());
			
			SharedPrefrenceUtil.getInstance().setBoolean("is_updata", true);
			
			// When the server time is present, it is stored under the sync key and, as text, as
			// the last upload time, and it is passed to setActivityResult.
			if(jsonObject.has("time")) {
				long time = jsonObject.getLong("time");
				SharedPrefrenceUtil.getInstance().setLong(SharedPrefrenceUtil.getInstance().getSyncContactTimeKey(), time);
				SharedPrefrenceUtil.getInstance().setString("last_upload_contact_time", String.valueOf(time));
				setActivityResult(time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a JSONException, so ids advanced before the failure are still
		// saved.
		SharedPrefrenceUtil.getInstance().setInt("ring_count_id", ring_id);
		// Memory is reloaded from the database before counting and sorting, so the returned list
		// matches the stored rows.
		ContactManager.getInstance().reFreshCacheWithDB(mActivity);
		
		mAfterUpdataContactCount = ContactManager.getInstance().getContactList().size();
		
		if (dataInsertListener != null) {
			//每次执行插入操作后，都完成最后一次计数
			dataInsertListener.onFinish(counter);
			counter = 0;
		}
		
		return renewList(ContactManager.getInstance().getContactList());
	}

	private ArrayList<HeaderNameInter> renewList(ArrayList<ContactListBean> mContactBeans) {
		if(mContactBeans != null) {
			// Hands the contact count to the base parser as text, or "0" when the list is null.
			setParams(100, mContactBeans.size() + "");
		} else {
			setParams(100, "0");
		}
		
		return ListSort.sortContactList(mContactBeans);
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}
	
	@Override
	public void onLoading(long count, long current) {
		super.onLoading(count, current);
		LogUtil.showE(TAG + "--count:" + count + "--current:" + current);
		
	}

	@Override
	public void onAsyncEnd(Object result) {
	}
	
	@Override
	public void onErrorCallBack(Integer code) {
	}

	/**
	 * Builds a contact from one JSON entry with CommContactUtil, then links it to each listed
	 * group whose id the application already knows. Unknown group ids are skipped, and a missing
	 * "groups" key gives an empty list.
	 */
	private ContactListBean parserBean(JSONObject object)
			throws JSONException {
		ContactListBean contactListBean = null;
		contactListBean = CommContactUtil.parseBasicContactData(object, contactListBean);
		List<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
		if(object.has("groups")) {
			HashMap<String, UserGroupBean> hashMap = AddressBookApplication.getApplication().getGroupBeans();
			JSONArray group = object.getJSONArray("groups");
			for(int i=0; i<group.length(); i++) {
				JSONObject groupJsonObject = group.getJSONObject(i);
				if(groupJsonObject.has("id")) {
					String id = groupJsonObject.getString("id");
					if(hashMap.containsKey(id)) {
						ContactGroupBean contactGroupBean = new ContactGroupBean();
						UserGroupBean userGroupBean = hashMap.get(id);
						// The link id is the contact id followed by the group id as text; for
						// example, contact 42 in group "7" gives "427".
						contactGroupBean.setId(String.valueOf(contactListBean.getId()) + userGroupBean.getId());
						contactGroupBean.setName(userGroupBean.getName());
						contactGroupBean.setTime(userGroupBean.getTime());
						contactGroupBean.setUserGroupId(userGroupBean.getId());
						contactGroupBean.setContactid(contactListBean.getId());
						contactGroupBeans.add(contactGroupBean);
					}
				}
			}
			
		}
		contactListBean.setContactGroupBeans(contactGroupBeans);
		return contactListBean;
	}
	
	/**
	 * Callbacks arrive in this order: onStart, then onProgress for each saved entry, then onFinish
	 * with the saved count.
	 */
	public interface ContactInsertListener {
		public void onStart(int total);
		public void onProgress(int progress);
		public void onFinish(int length);
	}
}
