/*
 * Applies a contact sync response to the local database and the in-memory contact manager inside a
 * single transaction. When the restore flag is set, it first wipes the local contact tables and
 * the in-memory list. It then processes the "contacts" array (delete or upsert with alarms and
 * group rows) and the "birchRemind" array of birthday reminders. Next it reloads all contacts from
 * the manager's cache and stores the sync time, the alarm id counter and the is_updata flag before
 * marking the transaction successful. After the transaction ends, the reloaded list goes to the
 * pinyin search helper and is returned sorted; setRestore and setRegist only take effect if called
 * before the task runs.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BirthRemindBean;
import com.cloud.addressbook.modle.bean.CommentBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactEducationBean;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactJobBean;
import com.cloud.addressbook.modle.bean.ContactLabels;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.keyboardutil.pinyinsearch.ContactsHelper;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactParser extends BaseAsyncParser<Intent, Object, String> {
	private String mUserId;
	/**
	 * When true, the local contact data is cleared before the server contacts are applied.
	 */
	private boolean isRestore;
	/**
	 * Passed to getAllContactFromCache when the list is reloaded after the sync.
	 */
	private boolean isRegist;

	public boolean isRestore() {
		return isRestore;
	}

	public boolean isRegist() {
		return isRegist;
	}

	public void setRegist(boolean isRegist) {
		this.isRegist = isRegist;
	}

	public void setRestore(boolean isRestore) {
		this.isRestore = isRestore;
	}

	public SyncContactParser(Activity activity) {
		super(activity);
		mUserId = SharedPrefrenceUtil.getInstance().getString("user_id");
	}

	@Override
	public void onErrorCallBack(Integer arg0) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onProgressUpdate(Intent... progress) {

	}

	@Override
	public Object onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		String contactId = SharedPrefrenceUtil.getInstance().getString(
				"user_id");
		int ringId = SharedPrefrenceUtil.getInstance().getInt(
				contactId + "ring_count_id");
		ArrayList<ContactListBean> mContactBeans = new ArrayList<ContactListBean>();
		ArrayList<ContactListBean> mDeleteContactBeans = new ArrayList<ContactListBean>();
		// The transaction begins before the response is parsed, so a JSONException anywhere, even
		// a non-JSON result, skips setTransactionSuccessful, and the finally block ends the
		// transaction uncommitted.
		FinalDb mFinalDb = getDataBase();
		try {
			mFinalDb.beginTransaction();
			JSONObject mJsonObject = new JSONObject(jsonResult.getResult());
			
			if (mJsonObject.has("contacts")) {
				long startTime = 1;
				LogUtil.showI(getClass().getSimpleName() + "---isRestore:" + isRestore);
				if (isRestore) {
					// 恢复数据 删除本地所有数据
					mFinalDb.deleteAll(ContactListBean.class);
					mFinalDb.deleteAll(ContactBean.class);
					mFinalDb.deleteAll(ContactLabels.class);
					mFinalDb.deleteAll(ContactEducationBean.class);
					mFinalDb.deleteAll(ContactJobBean.class);
					mFinalDb.deleteAll(CommentBean.class);
					mFinalDb.deleteAll(ContactGroupBean.class);
					// Phone rows whose personId equals the signed-in user's id are kept; all other
					// phone rows are removed.
					mFinalDb.deleteByWhere(PhoneBean.class, "personId<>'" + escapeSql(mUserId) + "'");
					
					ContactManager.getInstance().clearListWithOutListener();
					
					// The pinyin search helper instance is also reset; it is handed the reloaded
					// list at the end of the method.
					ContactsHelper.getInstance().setInstanceNull();
				} 
				
				if (mJsonObject.has("contacts")) {
					JSONArray jsonArray = mJsonObject.getJSONArray("contacts");
					// Called with true before any contact in this batch is removed or added; its
					// return value is not used.
					ContactManager.getInstance().getAllContactFromCache(getActivity(), true); 
					LogUtil.showE("begin time of update contact：" + DateUtil.getCurrTime());
					startTime = System.currentTimeMillis();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject bean = jsonArray.getJSONObject(i);
						ContactListBean contactListBean = parserBean(bean);
						// Deleted contacts (flag 1) lose their manager entry, new-friend row,
						// alarm and group rows. Kept contacts have their group rows saved and are
						// added to the manager in one batch after the loop.
						if (contactListBean.getDelete() == 1) {
							ContactManager.getInstance().removeContact(contactListBean, getActivity());
							mFinalDb.deleteById(NewFriendBean.class, contactListBean.getId());
							AlarmUtil.clearAlarm(getActivity(), contactListBean);
							mDeleteContactBeans.add(contactListBean);
							getDataBase().deleteList(contactListBean.getContactGroupBeans());
						} else {
							// Updates reuse the alarm flag of the contact the manager already
							// holds; new contacts, and updates the manager does not know, take the
							// current counter, which advances by 1 for every kept contact.
							// Example: counter 10 with three new contacts gives them 10, 11 and 12
							// and leaves 13.
							if (contactListBean.getUpdata()) {
								ContactListBean oldContactListBean = ContactManager.getInstance().getContactById(contactListBean.getId());
								if (oldContactListBean != null) {
									contactListBean.setAlarmIdFlag(oldContactListBean.getAlarmIdFlag());
								} else {
									contactListBean.setAlarmIdFlag(ringId);
								}
							} else {
								contactListBean.setAlarmIdFlag(ringId);
							}
							AlarmUtil.setAlarm(getActivity(),contactListBean);
							mContactBeans.add(contactListBean);
                            getDataBase().saveList(contactListBean.getContactGroupBeans());
							ringId++;
						}
					}
					ContactManager.getInstance().addContacts(mContactBeans, getActivity());
				}
				if (mJsonObject.has("birchRemind")) {
					ArrayList<BirthRemindBean> br = new ArrayList<BirthRemindBean>();
					JSONArray jsonArray = mJsonObject.getJSONArray("birchRemind");
					for (int i = 0; i < jsonArray.length(); i++) {
						// The counter also advances by 1 for every reminder entry, deleted or not,
						// before that entry is built; two reminders after the example above leave
						// 15 to be saved.
						ringId = ringId + 1;
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// A ContactListBean is filled with the reminder fields so the same
						// AlarmUtil calls used for contacts can set or clear the alarm; the stored
						// row is derived from it through getBirthRemindBean.
						ContactListBean birchRemindBean = new ContactListBean(); // 用联系人替换生日提醒
						if (jsonObject.has("uid")) {
							birchRemindBean.setCid(jsonObject.getString("uid"));
						}
						if (jsonObject.has("bdalarm")) {
							birchRemindBean.setBdalarm(jsonObject.getString("bdalarm"));
						}
						if (jsonObject.has("birthday")) {
							birchRemindBean.setBirthday(jsonObject.getString("birthday"));
						}
						if (jsonObject.has("username")) {
							birchRemindBean.setUsername(jsonObject.getString("username"));
						}
						if (jsonObject.has("sex")) {
							birchRemindBean.setSex(jsonObject.getInt("sex"));
						}
						if (jsonObject.has("birthflag")) {
							birchRemindBean.setBirthflag(jsonObject.getInt("birthflag"));
						}
						if (jsonObject.has("image")) {
							birchRemindBean.setImageUrl(jsonObject.getString("image"));
						}
						// Deleted reminders clear the alarm and remove every stored row with that
						// uid; the rest are collected and saved together after the loop.
						if (jsonObject.has("deleted") && jsonObject.getInt("deleted") == 1) {
							AlarmUtil.clearAlarm(getActivity(), birchRemindBean);
							mFinalDb.deleteByWhere(BirthRemindBean.class, "uid='" + escapeSql(birchRemindBean.getCid()) + "'");
						} else {
							BirthRemindBean remindBean = birchRemindBean.getBirthRemindBean();
							AlarmUtil.setAlarm(getActivity(), birchRemindBean);
							br.add(remindBean);
						}
					}
					mFinalDb.saveList(br);
				}
				long endTime = System.currentTimeMillis();
				LogUtil.showE("end time of update contact:" + DateUtil.getCurrTime());
				LogUtil.showE("all spend time：" + (endTime - startTime) + "ms");
			}
			// The method returns this reloaded cache list, not the contacts parsed above. If a
			// JSONException stops the method earlier, the search helper and renewList receive the
			// partial list of parsed contacts instead.
			mContactBeans = (ArrayList<ContactListBean>) ContactManager.getInstance().getAllContactFromCache(getActivity(), isRegist);
			if (mJsonObject.has("time")) {
				Long time = mJsonObject.getLong("time");
				// The time is stored under the key supplied by SharedPrefrenceUtil as the next
				// sync point and is returned to the calling activity.
				SharedPrefrenceUtil.getInstance().setLong(SharedPrefrenceUtil.getInstance().getSyncContactTimeKey(), time);
				setActivityResult(time);
			}
			// The counter and the is_updata flag are saved even when the response had no
			// "contacts" key.
			SharedPrefrenceUtil.getInstance().setInt(contactId + "ring_count_id", ringId);
			SharedPrefrenceUtil.getInstance().setBoolean("is_updata", true);
			mFinalDb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mFinalDb.endTransaction();
		}
		// Runs after the transaction has ended, whether it was committed or not.
		ContactsHelper.getInstance().startLoadContacts(mContactBeans);
		return renewList(mContactBeans);
	}

	/*
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onAsyncEnd(Object result) {

	}

	/*
	 * 将联系人转为bean对象
	 */
	private ContactListBean parserBean(JSONObject object) throws JSONException {
		ContactListBean contactListBean = CommContactUtil.parseBasicContactData(
		        object, new ContactListBean());
		List<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
		// Only group ids found in the application's group map become ContactGroupBean rows;
		// unknown ids and entries without an "id" are skipped, and a contact without groups gets
		// an empty list.
		if (object.has("groups")) {
		    HashMap<String, UserGroupBean> hashMap = AddressBookApplication.getApplication().getGroupBeans();
	        JSONArray group = object.getJSONArray("groups");
            for (int i = 0; i < group.length(); i++) {
                JSONObject groupJsonObject = group.getJSONObject(i);
                if (groupJsonObject.has("id")) {
                    String id = groupJsonObject.getString("id");
                    if (hashMap.containsKey(id)) {
                        ContactGroupBean contactGroupBean = new ContactGroupBean();
                        UserGroupBean userGroupBean = hashMap.get(id);
                        contactGroupBean.setName(userGroupBean.getName());
                        contactGroupBean.setTime(userGroupBean.getTime());
                        // The row id combines the contact id with the user group id, giving one
                        // row per contact and group pair.
                        contactGroupBean.setId(contactListBean.getId() + userGroupBean.getId());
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
	 * Stores the contact count as string parameter 100 ("0" for a null list), then returns the
	 * list sorted by ListSort.
	 */
	private ArrayList<HeaderNameInter> renewList(
			ArrayList<ContactListBean> mContactBeans) {
		if (mContactBeans != null) {
			setParams(100, mContactBeans.size() + "");
		} else {
			setParams(100, "0");
		}
		return ListSort.sortContactList(mContactBeans);
	}
}
