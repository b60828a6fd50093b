/*
 * Applies a server contact sync to the local store, alarms and the ContactManager cache. The
 * caller sets the restore, register, pre-sync count and optional activity state before the
 * background call runs. onAsyncBackground then parses the response and opens one FinalDb
 * transaction. In it, each contact is either removed or given an alarm id and queued, and the
 * cache is updated in one batch. It returns the full cached contact list, and the caller reads
 * cloudAdd, cloudDel and backupData afterwards.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BackupData;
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
import com.cloud.addressbook.modle.discovery.SyncContactNActivity;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a contact sync response, applies deletes and updates to the local database, alarms and
 * contact cache, and reports the resulting list. The cloud counters are those of the last call.
 */
public class SyncContactToServerParser extends
		BaseAsyncParser<Intent, ArrayList<ContactListBean>, String> {

	public BackupData getBackupData() {
		return backupData;
	}

	/**
	 * Stays null until a response carries "backphoneup", and is never cleared, so a later response
	 * without that key leaves the earlier value in place.
	 */
	private BackupData backupData;

	public int getCloudAdd() {
		return cloudAdd;
	}

	public int getCloudDel() {
		return cloudDel;
	}

	/**
	 * Recomputed on every run after the contacts are applied, even when the response has no
	 * "contacts" array.
	 */
	private int cloudAdd;
	private int cloudDel;

	/**
	 * Contact count taken before the sync; cloudAdd subtracts it from the cache count, so it must
	 * be set before the background call.
	 */
	private int preSyncAppCCount;
	private int deviceCCount;
	private int counter;
	/**
	 * When true, every local contact table and the cache are emptied before the response is
	 * applied, so the server list replaces local data.
	 */
	private boolean isRestore;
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

	/**
	 * Passed to getAllContactFromCache when the final list is built.
	 */
	private boolean isRegist;
	private SharedPrefrenceUtil mPref = SharedPrefrenceUtil.getInstance();
	/**
	 * Read once when the parser is created; on restore, phone rows with this personId are kept.
	 */
	private String mUserId = mPref.getString("user_id");

	/**
	 * Optional; when set, its simulated download progress is started at the beginning of each run.
	 */
	private SyncContactNActivity mSyncActivity;

	public void setSyncActivity(SyncContactNActivity ac) {
		this.mSyncActivity = ac;
	}

	public int getPreSyncAppCCount() {
		return preSyncAppCCount;
	}

	public void setPreSyncAppCCount(int preSyncAppCCount) {
		this.preSyncAppCCount = preSyncAppCCount;
	}

	public int getDeviceCCount() {
		return deviceCCount;
	}

	public void setDeviceCCount(int deviceCCount) {
		this.deviceCCount = deviceCCount;
	}

	public SyncContactToServerParser(Activity activity) {
		super(activity);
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

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<ContactListBean> onAsyncBackground(String param) {
		JsonResultBean jsonResult = ResultUtil.parserJson(param);
		// Reset per run so the delete count covers only this response.
		cloudDel = 0;

		String contactId = mPref.getString("user_id");
		// 每次获取响铃的id后，自动+5
		int ringId = mPref.getInt(contactId + "ring_count_id");
		// Only contacts kept by this response; replaced by the whole cache further down.
		ArrayList<ContactListBean> mContactBeans = new ArrayList<ContactListBean>();
		ArrayList<ContactListBean> mDeleteContactBeans = new ArrayList<ContactListBean>();
		// Cleared if anything in the transaction body throws. The sync time and ring counter are
		// then not saved, so the next sync restarts from the old time and reuses the same alarm
		// ids.
		boolean contactsSaved = true;
		if (mSyncActivity != null) {
			mSyncActivity.startDownloadingFakeProg();
		}
		try {
			// An invalid result string jumps to the JSONException handler, and the method returns
			// an empty list with a count of 0.
			JSONObject mJsonObject = new JSONObject(jsonResult.getResult());
			if (mJsonObject.has("contacts")) {
				JSONArray jsonArray = mJsonObject
						.getJSONArray("contacts");
				FinalDb mFinalDb = getDataBase();
				long stime;
				long endtime;
				// Set before the try because it is read after the catch; if the body fails before
				// the real start time is taken, the logged duration counts from 1.
				stime=1;
				try {
					mFinalDb.beginTransaction();
					if (isRestore) {
						mFinalDb.deleteAll(ContactListBean.class);
						mFinalDb.deleteAll(ContactBean.class);
						mFinalDb.deleteAll(ContactLabels.class);
						mFinalDb.deleteAll(ContactEducationBean.class);
						mFinalDb.deleteAll(ContactJobBean.class);
						mFinalDb.deleteAll(CommentBean.class);
						mFinalDb.deleteAll(ContactGroupBean.class);
						// Keeps only the current user's own phone rows; single quotes in the id
						// are doubled so it stays one SQL string literal.
						mFinalDb.deleteByWhere(PhoneBean.class, "personId<>'"
								+ String.valueOf(mUserId).replace("'", "''") + "'");
						ContactManager.getInstance().clearList();
					}
					LogUtil.showE("begin time of update contact："
							+ DateUtil.getCurrTime());
					 stime = System.currentTimeMillis();
					for (int i = 0; i < jsonArray.length(); i++) {
						counter++;
						JSONObject bean = jsonArray.getJSONObject(i);
						ContactListBean contactListBean = parserBean(bean);
						// A delete flag of 1 sends the contact down the removal path; any other
						// value keeps it.
						if (contactListBean.getDelete() == 1) {
							cloudDel++;
							ContactManager.getInstance().removeContact(
									contactListBean, getActivity());
							mFinalDb.deleteById(NewFriendBean.class,
									contactListBean.getId());

							// 删除已有联系人的时候取消属于被删除联系人的闹铃
							AlarmUtil.clearAlarm(getActivity(),
									contactListBean);
							mDeleteContactBeans.add(contactListBean);
							// 删除联系人和文件夹的关联
							getDataBase().deleteList(
									contactListBean.getContactGroupBeans());
						} else {
							// An updated contact that already has a local row keeps its old alarm
							// id; new or unknown contacts take the next ringId.
							if (contactListBean.getUpdata()) {
								ContactListBean oldContactListBean = getDataBase()
										.findById(contactListBean.getId(),
                                                ContactListBean.class);
								if (oldContactListBean != null) {
									contactListBean.setAlarmIdFlag(oldContactListBean
											.getAlarmIdFlag());
								} else {
									contactListBean.setAlarmIdFlag(ringId);
								}
							} else {
								contactListBean.setAlarmIdFlag(ringId);
							}
							AlarmUtil.setAlarm(getActivity(), contactListBean);

							mContactBeans.add(contactListBean);
							// 添加联系人和文件夹的关联
							getDataBase().saveList(
									contactListBean.getContactGroupBeans());
							// Advances even when an old alarm id was reused. For example, starting
							// at 100, three kept contacts move the counter to 115, and new ones
							// among them get 100, 105 or 110.
							ringId = ringId + 5;

						}
					}
					// Batch cache updates run inside the try, so a failure here also rolls back
					// the transaction and clears contactsSaved.
					ContactManager.getInstance().removeContact(
							mDeleteContactBeans, getActivity());
					ContactManager.getInstance().addContacts(mContactBeans,
							getActivity());
					// Only reached without an exception; otherwise endTransaction below discards
					// the database changes.
					mFinalDb.setTransactionSuccessful();
				} catch (Exception e) {
					contactsSaved = false;
					e.printStackTrace();
				}
				// Called on both success and failure, because it sits outside the inner try.
				mFinalDb.endTransaction();
				 endtime = System.currentTimeMillis();
				LogUtil.showE("end time of update contact:"
						+ DateUtil.getCurrTime());
				LogUtil.showE("all spend time："
						+ (endtime - stime) + "ms");

			}
			// The returned list is the whole cache. In the cloudAdd sum below, a pre-sync count of
			// 50, a cache of 58 afterwards and 2 deletions give 58 - 50 + 2 = 10.
			mContactBeans = (ArrayList<ContactListBean>) ContactManager
					.getInstance().getAllContactFromCache(getActivity(),
							isRegist);
			// The contacts added: the growth against the count set before the sync, plus those
			// deleted by it.
			cloudAdd = ContactManager.getInstance().getDistinctContactCache(
					getActivity())
					- preSyncAppCCount + cloudDel;
			// The sync time is stored and handed to the activity only if the contacts were saved.
			if (contactsSaved && mJsonObject.has("time")) {
				Long time = mJsonObject.getLong("time");
				mPref.setLong(mPref.getSyncContactTimeKey(), time);
				setActivityResult(time);
			}
			if (mJsonObject.has("backphoneup")) {
				backupData = new Gson().fromJson(
						mJsonObject
								.getString("backphoneup"),
						new TypeToken<BackupData>() {
						}.getType());
			}
			// Persisting the advanced counter only on success keeps alarm ids consistent with what
			// was actually stored.
			if (contactsSaved) {
				mPref.setInt(contactId + "ring_count_id", ringId);
				mPref.setBoolean("is_updata", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return renewList(mContactBeans);
	}

	/**
	 * Adds the device count, the given count and the pre-sync app count.
	 */
	private int getTotalCount(int returnCount) {
		return deviceCCount + returnCount + preSyncAppCCount;
	}

	/**
	 * 解析联系人bean
	 */
	private ContactListBean parserBean(JSONObject object) throws JSONException {
		// Fields shared by all contact parsers come from CommContactUtil; only group links are
		// built here.
		ContactListBean contactListBean = CommContactUtil
				.parseBasicContactData(object, new ContactListBean());
		List<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
		String id;
		// Group ids that are missing from the application's group map are skipped silently, so the
		// contact is linked only to known groups.
		if (object.has("groups")) {
			HashMap<String, UserGroupBean> hashMap = AddressBookApplication
					.getApplication().getGroupBeans();
			JSONArray group = object
					.getJSONArray("groups");
			for (int i = 0; i < group.length(); i++) {
				JSONObject groupJsonObject = group.getJSONObject(i);
				if (groupJsonObject.has("id")) {
					id = groupJsonObject.getString("id");
					if (hashMap.containsKey(id)) {
						ContactGroupBean contactGroupBean = new ContactGroupBean();
						UserGroupBean userGroupBean = hashMap.get(id);
						contactGroupBean.setName(userGroupBean.getName());
						contactGroupBean.setTime(userGroupBean.getTime());
						// The link id is built from the contact id and the group id, which gives
						// one row per contact and group pair.
						contactGroupBean.setId(contactListBean.getId()
								+ userGroupBean.getId());
						contactGroupBean.setUserGroupId(userGroupBean.getId());
						contactGroupBean.setContactid(contactListBean.getId());
						contactGroupBeans.add(contactGroupBean);
					}
				}
			}

		}
		// Always set, and empty when there are no groups, so the later saveList and deleteList
		// calls get a list.
		contactListBean.setContactGroupBeans(contactGroupBeans);
		return contactListBean;
	}

	private ArrayList<ContactListBean> renewList(
			ArrayList<ContactListBean> mContactBeans) {
		if (mContactBeans != null) {
			// Reports progress 100 with the list size as text, or "0" when the list is null.
			setParams(100, mContactBeans.size() + "");
		} else {
			setParams(100, 0 + "");
		}
		return mContactBeans;
	}

	@Override
	public void onAsyncEnd(ArrayList<ContactListBean> result) {
	}
}
