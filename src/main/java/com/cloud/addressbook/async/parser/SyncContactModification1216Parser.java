/*
 * Applies a contact sync response to the local store and to the device's own contacts, reporting
 * progress through ISyncDeviceListener. First, each entry of the server's "contacts" array is
 * handled inside one database transaction. Entries flagged deleted lose their contact, friend
 * record, alarm and groups; the rest get an alarm id and an alarm and are added in bulk. Next, the
 * sync time, the next alarm id and an update flag are stored in preferences, and server counts are
 * read from "execounts". Last, the device operations in mLocalList run, and the sorted cached
 * contact list is returned.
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

@Deprecated
public class SyncContactModification1216Parser extends
        BaseAsyncParser<Intent, Object, String> {

    /**
     * Optional; every callback below is guarded by a null check.
     */
    public ISyncDeviceListener mListener;
    /**
     * Holds the device-side operations. When a listener is set, the size of this list is read to
     * report the total, so it must be supplied through setDeviceOperateList before the task runs.
     */
    private List<ContactListBean> mLocalList;
    /**
     * The three device counts are tallied from device calls in this class; the cloud counts below
     * come from the server's "execounts" object.
     */
    private int deviceAdd;
    private int deviceDel;
    private int deviceUpdate;
    private int cloudAdd;
    private int cloudDel;
    private int cloudUpdate;
    /**
     * Counts processed items for the progress callbacks and is reset to 0 at the end of each run.
     */
    private int mOperateCounter = 0;
    private String mUserId;
    private SharedPrefrenceUtil mPrefUtil;
    private Activity mContext;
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

    public void setISyncDeviceListener(ISyncDeviceListener iSyncDeviceListener) {
        this.mListener = iSyncDeviceListener;
    }

    public void setDeviceOperateList(List<ContactListBean> list) {
        this.mLocalList = list;
    }

    public SyncContactModification1216Parser(Activity activity) {
        super(activity);
        mContext = activity;
        mPrefUtil = SharedPrefrenceUtil.getInstance();
        mUserId = mPrefUtil.getString("user_id");
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onProgressUpdate(Intent... values) {

    }

    @Override
    public Object onAsyncBackground(String param) {
        JsonResultBean jsonResult = ResultUtil.parserJson(param);

        // The next alarm id is kept per user under the user id followed by "ring_count_id", and is
        // written back after the remote pass.
        String contactId = mPrefUtil.getString("user_id");
        int ringId = mPrefUtil
                .getInt(contactId + "ring_count_id");

        ArrayList<ContactListBean> addAndModifyList = new ArrayList<ContactListBean>();
        ArrayList<ContactListBean> deleteList = new ArrayList<ContactListBean>();
        boolean applyFailed = false;
        try {
            JSONObject mJsonObject = new JSONObject(jsonResult.getResult());

            if (mJsonObject.has("contacts")) {
                FinalDb db = getDataBase();

                remoteContactList = mJsonObject.getJSONArray("contacts");

                long startTime = 1l, endTime;
                JSONObject bean;
                ContactListBean c;
                // The reported total is the remote entry count plus the local list size. When
                // there are no remote entries, the total is sent later from the local list alone.
                if (remoteContactList != null && remoteContactList.length() > 0 && null != mListener) {
                    mListener.onStart(remoteContactList.length() + mLocalList.size());
                }

                // 开始更新本地库
                ContactListBean oldContactListBean;// 更新联系人时，取出已经存在的联系人，赋值给新联系人中
                try {
                    // The whole remote pass runs in one transaction. setTransactionSuccessful is
                    // reached only if every entry and both bulk ContactManager calls finish
                    // without throwing.
                    db.beginTransaction();
                    LogUtil.showE("begin time of update contact："
                            + DateUtil.getCurrTime());
                    startTime = System.currentTimeMillis();

                    for (int i = 0; i < remoteContactList.length(); i++) {
                        bean = remoteContactList.getJSONObject(i);

                        c = this.parserBean(bean);

                        // A delete flag of 1 marks a contact the server removed. Such entries do
                        // not advance mOperateCounter, so the final progress can be lower than the
                        // total passed to onStart.
                        if (c.getDelete() == 1) {
                            ContactManager.getInstance().removeContact(c,
                                    getActivity());
                            db.deleteById(NewFriendBean.class, c.getId());
                            AlarmUtil.clearAlarm(this.getActivity(), c);
                            deleteList.add(c);
                            this.getDataBase().deleteList(
                                    c.getContactGroupBeans());
                        } else {
                            // An updated contact keeps the alarm id already stored for it. A new
                            // contact, or an update with no stored row, takes the current ringId.
                            if (c.getUpdata()) {// 更新联系人信息
                                oldContactListBean = this.getDataBase()
                                        .findById(c.getId(),
                                                ContactListBean.class);
                                if (oldContactListBean != null)
                                    c.setAlarmIdFlag(oldContactListBean
                                            .getAlarmIdFlag());
                                else
                                    c.setAlarmIdFlag(ringId);
                            } else {
                                c.setAlarmIdFlag(ringId);
                            }
                            AlarmUtil.setAlarm(getActivity(), c);
                            addAndModifyList.add(c);
                            // ringId advances by 5 for every non-deleted entry, even when an
                            // existing id was kept. Starting at 100 with three entries, the ids on
                            // offer are 100, 105 and 110, and 115 is saved.
                            ringId += 5;
                            ++mOperateCounter;
                            if (null != mListener) {
                                mListener.onProgress(mOperateCounter);
                            }
                        }
                    }

                    // The collected deletions are passed to ContactManager again as one list, and
                    // all added or modified contacts are inserted in a single bulk call.
                    ContactManager.getInstance().removeContact(deleteList,
                            getActivity());
                    ContactManager.getInstance().addContacts(addAndModifyList,
                            getActivity());
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Any failure marks the pass as failed. The sync time, the activity result and
                    // the "is_updata" flag are then not written, although ringId is still saved.
                    applyFailed = true;
                    e.printStackTrace();
                }

                // endTransaction runs whether or not the pass succeeded, closing the transaction
                // begun above.
                db.endTransaction();
                endTime = System.currentTimeMillis();
                LogUtil.showE("end time of update contact:"
                        + DateUtil.getCurrTime());
                LogUtil.showE("all spend time："
                        + (endTime - startTime) + "ms");

            }
            if (mJsonObject.has("time") && !applyFailed) {
                Long time = mJsonObject.getLong("time");
                this.mPrefUtil.updateSyncContactTime(time);
                this.setActivityResult(time);
            }
            // Saved unconditionally, so the next run continues from the advanced value even after
            // a failed pass.
            mPrefUtil.setInt(contactId + "ring_count_id", ringId);
            if (!applyFailed)
                mPrefUtil.setBoolean("is_updata", true);

            JSONObject resultNum;
            if (mJsonObject.has("execounts")) {
                resultNum = mJsonObject.getJSONObject("execounts");
                // getInt throws if any of the three keys is missing. The JSONException then skips
                // the device phase and goes to onException.
                cloudAdd = resultNum.getInt("add");
                cloudDel = resultNum.getInt("delete");
                cloudUpdate = resultNum.getInt("update");
            }

            if ((remoteContactList == null || remoteContactList.length() == 0)
                    && null != mListener) {
                mListener.onStart(mLocalList.size());
            }
            if (null != mLocalList && !mLocalList.isEmpty()) {
                ContactListBean localC;
                for (int i = 0; i < mLocalList.size(); i++) {
                    localC = mLocalList.get(i);
                    // A delete flag of 2 removes the entry from the device by mobile number and
                    // name, type 2 inserts an app contact, and type 4 merges into a device
                    // contact. Add and update counts rise only when the device call reports
                    // success, while deletions are always counted.
                    if (localC.getDelete() == 2) {
                        DeviceContactUtil.getInstance().deleteContact(mContext,
                                mLocalList.get(i).getMobile(),
                                mLocalList.get(i).getName());
                        deviceDel++;
                    } else if (localC.getType() == 2)// 插入设备
                    {
                        if (DeviceContactUtil.getInstance()
                                .insertAppContactToDevice(mContext,
                                        localC.toContactDetailWithPhones(),
                                        false)) {
                            deviceAdd++;
                        }
                    } else if (localC.getType() == 4) {
                        if (DeviceContactUtil.getInstance().mergeDataToDevice(
                                localC.toContactDetailWithPhones(),
                                getActivity(), i == 0)) {
                            deviceUpdate++;
                        }

                    }
                    // Every local entry advances the counter, whatever its branch and whether or
                    // not the device call succeeded.
                    ++mOperateCounter;
                    if (null != mListener) {
                        mListener.onProgress(mOperateCounter);
                    }
                }
            }

        } catch (JSONException e) {
            // A JSON failure reports the progress reached so far; onFinish is still sent below.
            e.printStackTrace();
            if (null != mListener) {
                mListener.onException(mOperateCounter);
            }
        }

        if (null != mListener) {
            mListener.onFinish(mOperateCounter);
        }
        // Reset so that a later run on the same instance counts from zero.
        mOperateCounter = 0;// 还原操作数

        // The returned value is the full contact cache, sorted, not just the entries touched by
        // this sync.
        return renewList(ContactManager.getInstance().getAllContactFromCache(getActivity(), false));
    }

    /**
     * 解析json数组的每个元素为联系人信息
     */
    private ContactListBean parserBean(JSONObject object) throws JSONException {

        return CommContactUtil.parseBasicContactData(object,
                new ContactListBean());
    }

    private ArrayList<HeaderNameInter> renewList(List<ContactListBean> mContacts) {
        if (null != mContacts) {
            // Stores the contact count as text under param index 100, or "0" when the cache
            // returned null.
            this.setParams(100,
                    mContacts.size() + "");
        } else {
            this.setParams(100, "0");
        }
        return ListSort.sortContactList(mContacts);
    }

    @Override
    public void onAsyncEnd(Object result) {

    }


    /**
     * onStart receives the total item count, onProgress and onFinish the running count, and
     * onException the count reached when JSON parsing failed.
     */
    public static interface ISyncDeviceListener {

        public void onStart(int size);

        public void onProgress(int progress);

        public void onFinish(int size);

        public void onException(int progress);

    }
}
