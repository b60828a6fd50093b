/*
 * Applies a server sync response to the local contact store, then pushes locally flagged changes
 * to the device address book, reporting progress through an optional listener. onAsyncBackground
 * first walks the remote "contacts" array inside a database transaction, deleting or upserting
 * contacts and their alarms. It then stores the sync time, the alarm id counter and the
 * server-side counts. Finally it walks the list given to setDeviceOperateList to delete, insert or
 * merge device contacts. The per-category counters can be read through the getters after the run,
 * and the value handed back is the sorted full contact list from the manager's cache.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactModificationParser extends BaseAsyncParser<Intent, Object, String> {
    /**
     * Running count reported to the listener; it counts each non-deleted remote contact and each
     * local item, and is reset to 0 at the end of every run. Example: 3 remote entries with one
     * deleted, plus 2 local items, give onStart(5) and progress up to 4.
     */
    private int mOperateCounter = 0;

    public SyncContactModificationParser(Activity context) {
        super(context);
        mContext = context;
        mPrefUtil = SharedPrefrenceUtil.getInstance();
        mUserId = mPrefUtil.getString("user_id");
    }

    private SharedPrefrenceUtil mPrefUtil;
    private List<ContactListBean> mLocalList;
    private Activity mContext;

    /**
     * Device-side results of the local pass: incremented for every deletion made, and for inserts
     * and merges only when the utility call returned true.
     */
    private int deviceAdd;
    private int deviceDel;
    private int deviceUpdate;

    /**
     * Server-side counts copied from the response's "execounts" object; they keep their previous
     * values when that object is absent.
     */
    private int cloudAdd;
    private int cloudDel;
    private int cloudUpdate;

    private JSONArray remoteContactList;

    public int getDeviceAdd() {
        return deviceAdd;
    }

    public int getDeviceDel() {
        return deviceDel;
    }

    public int getDeviceUpdate() {
        return deviceUpdate;
    }

    public int getCloudAdd() {
        return cloudAdd;
    }

    public int getCloudDel() {
        return cloudDel;
    }

    public int getCloudUpdate() {
        return cloudUpdate;
    }

    public ISyncDeviceListener getISyncDeviceListener() {
        return mListener;
    }

    public void setISyncDeviceListener(ISyncDeviceListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Optional; every callback below is guarded by a null check.
     */
    public ISyncDeviceListener mListener;

    /**
     * Items whose delete flag is 2 are removed from the device, type 2 items are inserted and type
     * 4 items are merged. When a listener is set, this list must be non-null before the run, since
     * the totals call size() on it.
     */
    public void setDeviceOperateList(List<ContactListBean> list) {
        this.mLocalList = list;
    }

    private String mUserId;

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
        String contactId = mPrefUtil.getString("user_id");
        // Alarm id counter stored per user under the user id plus "ring_count_id". Every upserted
        // contact advances it by 5, and contacts without a stored flag take the current value, so
        // three new contacts starting at 20 get 20, 25 and 30, and 35 is saved.
        int ringId = mPrefUtil.getInt(contactId + "ring_count_id");
        ArrayList<ContactListBean> addAndModifyList = new ArrayList<ContactListBean>();
        ArrayList<ContactListBean> deleteList = new ArrayList<ContactListBean>();
        try {
            JSONObject mJsonObject = new JSONObject(jsonResult.getResult());
            if (mJsonObject.has("contacts")) {
                FinalDb db = getDataBase();
                long startTime = 1;
                remoteContactList = mJsonObject.getJSONArray("contacts");
                
                // The total announced is remote entries plus local items; when there are no remote
                // entries, the total is announced later from the local list alone.
                if (remoteContactList != null && remoteContactList.length() > 0 && mListener != null) {
                    mListener.onStart(remoteContactList.length() + mLocalList.size());
                }

                try {
                    // setTransactionSuccessful is reached only if the whole loop and both batch
                    // calls finish; any exception is caught and logged, and endTransaction below
                    // still runs.
                    db.beginTransaction();
                    LogUtil.showE("begin time of update contact：" + DateUtil.getCurrTime());
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < remoteContactList.length(); i++) {
                        JSONObject bean = remoteContactList.getJSONObject(i);
                        ContactListBean c = parserBean(bean);
                        // A delete flag of 1 removes the contact from the manager, along with its
                        // new-friend row, its alarm and its group rows, and collects it for the
                        // batch removal after the loop.
                        if (c.getDelete() == 1) {
                            ContactManager.getInstance().removeContact(c, getActivity());
                            db.deleteById(NewFriendBean.class, c.getId());
                            AlarmUtil.clearAlarm(getActivity(), c);
                            deleteList.add(c);
                            getDataBase().deleteList(c.getContactGroupBeans());
                        } else {
                            // Updates reuse the alarm flag of the existing database row so the
                            // contact keeps its alarm id; new contacts, and updates with no stored
                            // row, take the current counter.
                            if (c.getUpdata()) {
                                ContactListBean oldContactListBean = getDataBase().findById(c.getId(),
                                        ContactListBean.class);
                                if (oldContactListBean != null) {
                                    c.setAlarmIdFlag(oldContactListBean.getAlarmIdFlag());
                                } else {
                                    c.setAlarmIdFlag(ringId);
                                }
                            } else {
                                c.setAlarmIdFlag(ringId);
                            }
                            AlarmUtil.setAlarm(getActivity(), c);
                            addAndModifyList.add(c);
                            ringId = ringId + 5;
                            
                            mOperateCounter++;
                            if (mListener != null) {
                                mListener.onProgress(mOperateCounter);
                            }
                        }
                    }
                    // All collected deletions and upserts are applied to the manager here, one
                    // batch call each.
                    ContactManager.getInstance().removeContact(deleteList, getActivity());
                    ContactManager.getInstance().addContacts(addAndModifyList, getActivity());
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.endTransaction();
                long endTime = System.currentTimeMillis();
                LogUtil.showE("end time of update contact:" + DateUtil.getCurrTime());
                LogUtil.showE("all spend time：" + (endTime - startTime) + "ms");
            }

            // The server time is saved as the next sync point and passed back as the activity
            // result; the ring counter and the is_updata flag are saved even when the contacts
            // block was absent or failed.
            if (mJsonObject.has("time")) {
                Long time = mJsonObject.getLong("time");
                mPrefUtil.updateSyncContactTime(time);
                setActivityResult(time);
            }
            mPrefUtil.setInt(contactId + "ring_count_id", ringId);
            mPrefUtil.setBoolean("is_updata", true);

            if (mJsonObject.has("execounts")) {
                JSONObject resultNum = mJsonObject.getJSONObject("execounts");
                cloudAdd = resultNum.getInt("add");
                cloudDel = resultNum.getInt("delete");
                cloudUpdate = resultNum.getInt("update");
            }

            if ((remoteContactList == null || remoteContactList.length() == 0) && mListener != null) {
                mListener.onStart(mLocalList.size());
            }
            
            // Each local item counts toward progress whether or not its device operation happened
            // or succeeded; the merge call receives true only for the first item in the list.
            if (mLocalList != null && !mLocalList.isEmpty()) {
                for (int i = 0; i < mLocalList.size(); i++) {
                    ContactListBean localC = mLocalList.get(i);
                    if (localC.getDelete() == 2) {
                        DeviceContactUtil.getInstance().deleteContact(mContext, mLocalList.get(i).getMobile(),
                                mLocalList.get(i).getName());
                        deviceDel++;
                    } else if (localC.getType() == 2) {
                        if (DeviceContactUtil.getInstance().insertAppContactToDevice(mContext,
                                localC.toContactDetailWithPhones(), false)) {
                            deviceAdd++;
                        }
                    } else if (localC.getType() == 4 && DeviceContactUtil.getInstance().mergeDataToDevice(localC.toContactDetailWithPhones(), getActivity(), i == 0)) {
                        deviceUpdate++;
                    }
                    
                    mOperateCounter++;
                    if (mListener != null) {
                        mListener.onProgress(mOperateCounter);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onException(mOperateCounter);
            }
        }
        if (mListener != null) {
            mListener.onFinish(mOperateCounter);
        }
        mOperateCounter = 0;
        // The result is the full cached contact list, sorted, not just the contacts changed in
        // this run.
        return renewList(ContactManager.getInstance().getAllContactFromCache(getActivity(), false));
    }

    @Override
    public void onAsyncEnd(Object result) {

    }

    private ContactListBean parserBean(JSONObject object) throws JSONException {
        return CommContactUtil.parseBasicContactData(object, new ContactListBean());
    }

    /**
     * Stores the contact count as string parameter 100 ("0" for a null list) before returning the
     * list sorted by ListSort.
     */
    private ArrayList<HeaderNameInter> renewList(List<ContactListBean> mContactBeans) {
        if (mContactBeans != null) {
            setParams(100, mContactBeans.size() + "");
        } else {
            setParams(100, "0");
        }
        return ListSort.sortContactList(mContactBeans);
    }

    /**
     * onStart receives the total number of items expected; the other callbacks receive the running
     * count of processed items.
     */
    public interface ISyncDeviceListener {
        void onStart(int icount);

        void onProgress(int icount);

        void onFinish(int icount);

        void onException(int icount);

    }
}
