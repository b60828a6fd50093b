/*
 * Sends contact changes to the server and shows their progress. When the intent carries a contact
 * list under "entity_key", the screen locks, asks the server for a backup and, once the backup
 * call succeeds, posts the list split into delete, add and update arrays. The parser's device
 * callbacks and the end callbacks post messages to mHandler, which drives the progress bar, the
 * animation and the unlock. The sync button takes a second path: it builds a full upload JSON in
 * the background and posts it through mSyncContactParser, whose end listener finishes the screen.
 * isProccessing is shared by both paths and blocks the back key and both title buttons while a
 * sync runs.
 */
package com.cloud.addressbook.modle.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.BackupCreateParser;
import com.cloud.addressbook.async.parser.SyncContactModificationParser;
import com.cloud.addressbook.async.parser.SyncContactToServerParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.modle.bean.CModifications;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.UploadingAnimView;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传联系人
 */
@Deprecated
public class SyncContactActivity extends BaseTitleActivity implements
        View.OnClickListener, NotifyDialog.OnOneButtonClickLinstener {

    /**
     * Message codes for mHandler: PREPARE_LOCAL shows the progress area, BEGIN_INSERT_LOCAL resets
     * the bar to a new maximum, PROCCESSING_DATA moves it, and the last two hide it and unlock the
     * screen.
     */
    private static final int PREPARE_LOCAL = 100;
    private static final int BEGIN_INSERT_LOCAL = 101;
    private static final int PROCCESSING_DATA = 102;
    private static final int UPLOAD_CONTACT_EMPTY = 103;
    private static final int SYNC_FINISHED = 104;

    private ProgressBar mHorizontalPb;
    private TextView mResultText;
    private LinearLayout mProgressHolder;
    private TextView mProgressText;
    private TextView mLastSyncText;
    private TextView mHintText;

    /*
     * 静态控件
     */
    private UploadingAnimView mUav;
    private Button mSyncContactBtn;
    private TextView mSyncResultText;

    private SyncContactToServerParser mSyncContactParser;
    private SyncContactModificationParser mSyncModifyParser;
    private SharedPrefrenceUtil mPrefUtil;
    /**
     * Mirrors the "user_bk_count" preference; once it reaches 20 backups are requested with
     * force=1 and the count stops growing.
     */
    private int mBackupCount;
    /**
     * True while the screen is locked; it is written only by unlockInterface, as the inverse of
     * the button's enabled state.
     */
    private boolean isProccessing = false;
    
    private int mOldContactNum;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PREPARE_LOCAL:
                // prepareProgress acts only while the progress holder is hidden, so a second
                // PREPARE_LOCAL does not reset the bar's maximum.
                prepareProgress(100);
                mProgressText.setText(getString(R.string.upload_progress_hint));
                break;

            case BEGIN_INSERT_LOCAL:
                /*
                 * msg.arg2 --- 本地联系人的个数
                 */
                mUav.stopAnim();
                mUav.setDataDirection(0);
                mUav.startAnim();

                mHorizontalPb.setProgress(0);
                // arg2 is the size passed to onStart; with 40 device operations the bar reads 0 of
                // 40, and a later PROCCESSING_DATA with arg1 15 shows 15 of 40.
                mHorizontalPb.setMax(msg.arg2);
                mProgressText.setText(getString(
                        R.string.uploading_progress_hint, 0, msg.arg2));
                break;
            case PROCCESSING_DATA:
                /*
                 * msg.arg1 --- 当前处理到本地联系人的哪个了
                 */
                mHorizontalPb.setProgress(msg.arg1);
                // The total shown here is read back from the bar, so it is the maximum set by the
                // last BEGIN_INSERT_LOCAL, or 100 if only PREPARE_LOCAL ran.
                mProgressText.setText(getString(
                        R.string.sychronizing_progress_hint, msg.arg1,
                        mHorizontalPb.getMax()));
                break;
            case UPLOAD_CONTACT_EMPTY:
                ToastUtil.showMsg(getString(R.string.contact_upload_failed));
                unlockInterface(true);
                setProgressFinish();
                break;

            // Shared end state for success, upload failure and backup failure: it stops the
            // animation, re-enables the button and hides the progress area.
            case SYNC_FINISHED:
                mUav.stopAnim();
                unlockInterface(true);
                setProgressFinish();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sync_contacts_layout);
    }

    @Override
    protected void initView() {
        findViewById(R.id.view_top_line).setVisibility(View.GONE);
        findViewById(R.id.topbar).setBackgroundResource(
                ColorUtil.getHeaderColor(Color.WHITE));

        Drawable leftBtnDraw = getResources().getDrawable(
                R.drawable.white_left_icon);
        leftBtnDraw.setBounds(0, 0, leftBtnDraw.getMinimumWidth(),
                leftBtnDraw.getMinimumHeight());
        mLeftButton.setCompoundDrawables(leftBtnDraw, null, null, null);
        mLeftButton.setTextColor(getResources().getColor(R.color.white));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mRightButton.setTextColor(getResources().getColor(R.color.white));

        setBaseTitle(R.string.sync_contacts);

        setRightButtonName(R.string.recycle_station);
        setLeftAndRightButtonIsVisibale(true, true);
        setEnableLeftFinish(false);

        mSyncContactParser = new SyncContactToServerParser(getActivity());
        mSyncContactParser.setDialogShow(false);

        mHorizontalPb = (ProgressBar) findViewById(R.id.horizontal_pb);
        mProgressText = (TextView) findViewById(R.id.progress_tv);
        mResultText = (TextView) findViewById(R.id.result_tv);
        mHintText = (TextView) findViewById(R.id.hint_text);
        mLastSyncText = (TextView) findViewById(R.id.sync_time_tv);
        mProgressHolder = (LinearLayout) findViewById(R.id.progress_holder);
        mUav = (UploadingAnimView) findViewById(R.id.upload_anim_view);
        mSyncContactBtn = (Button) findViewById(R.id.sync_btn);
        mSyncResultText = (TextView) findViewById(R.id.result_display_tv);

        mPrefUtil = SharedPrefrenceUtil.getInstance();

        bindListener();

        // Size of the cached contact list, taken once when the view is built.
        mOldContactNum = ContactManager.getInstance()
                .getAllContactFromCache(getActivity(), false).size();
        // String.valueOf of a long is never empty, so this call always leaves the last-sync line
        // visible, even when the stored time is 0.
        refreshLastSyncTime(mPrefUtil.getLong(mPrefUtil.getSyncContactTimeKey()));
        
        // Runs last, after the views, the preferences and the listeners exist, because it may
        // start a sync at once.
        readData();
    }
    
    /**
     * Returns without locking when the list extra is missing or null; otherwise it locks the
     * screen and starts the backup-then-upload chain.
     */
    private void readData() {
        Intent intent = getIntent();
        if(!intent.hasExtra("entity_key") || intent.getSerializableExtra("entity_key") == null) {
            return;
        }
        
        unlockInterface(false);
        @SuppressWarnings("unchecked")
        ArrayList<ContactListBean> contactList = (ArrayList<ContactListBean>) intent.getSerializableExtra("entity_key");
        
        // The message is queued, so the progress area appears only after the current main-thread
        // work ends, by which time the backup request has already been sent.
        mHandler.sendEmptyMessage(PREPARE_LOCAL);
        excuteSynchronize(contactList);
    }

    private void bindListener() {
        // Listener for the full-upload path started by the sync button; on success the screen
        // closes.
        mSyncContactParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<ContactListBean>, Object>() {

                    @Override
                    public void onAsyncEnd(ArrayList<ContactListBean> t,
                            Object[] params, int tag) {
                        setProgressFinish();

                        // When params is present, its first element is the new sync time as a
                        // Long, and the last-sync line shows it.
                        if (params != null) {
                            long lastSync = (Long) params[0];
                            refreshLastSyncTime(lastSync);
                        }
                        unlockInterface(true);

                        mHandler.sendEmptyMessage(SYNC_FINISHED);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg, int tag) {
                        setProgressFinish();
                        unlockInterface(true);
                    }
                });

        mSyncContactBtn.setOnClickListener(this);
    }

    private void refreshLastSyncTime(long lastSyncTime) {
        dealItemEffect(getString(R.string.last_upload_time),
                String.valueOf(lastSyncTime), mLastSyncText);
    }

    /**
     * An empty value hides the view. Any other value is formatted by DateUtil.getCurrTime, and the
     * formatted value is highlighted in color c1 inside the text made of the item name and the
     * value.
     */
    private void dealItemEffect(String itemName, String itemValue, TextView tv) {
        if (TextUtils.isEmpty(itemValue)) {
            tv.setVisibility(View.GONE);
            return;
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        String value = DateUtil.getCurrTime(itemValue, "");
        tv.setText(CommEffectUtil.highLightFirstString(value, itemName + value,
                getResources().getColor(R.color.c1), getActivity()));
    }

    /**
     * Switches between the result line and the hint; when diffContactNum is empty, the result line
     * is shown but keeps its previous text.
     */
    protected void showResult(boolean isShowResultTV, String diffContactNum, int newContactNum, int oldContactNum) {
        if (isShowResultTV) {
            mResultText.setVisibility(View.VISIBLE);
            mHintText.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(diffContactNum)) {
                mResultText.setText(CommEffectUtil.highLightFirstAndLastString(
                        String.valueOf(newContactNum),
                        String.valueOf(oldContactNum), diffContactNum,
                        getResources().getColor(R.color.g0), getActivity()));
            }
        } else {
            mResultText.setVisibility(View.GONE);
            mHintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void leftButtonClick() {
        // While a sync runs the left button only shows a toast, so the screen cannot be closed
        // mid-upload.
        if (isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
            return;
        }

        finish();
    }

    @Override
    protected void rightButtonClick() {
        // Opening the recycle screen is refused for the same reason during a sync.
        if (isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
            return;
        }

        startActivity(new Intent(getActivity(), RecycleContactActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sync_btn:
            // Locks before starting, so a second tap cannot start another upload while one is
            // running.
            unlockInterface(false);
            startUploadLocal();
            break;
        default:
            break;
        }
    }

    /**
     * Only starts the backup; the actual upload is launched from the backup's success callback.
     */
    private void excuteSynchronize(final ArrayList<ContactListBean> contactList) {
        requestBackupContact(contactList);
    }

    private void toSelectSyncActivity(ArrayList<ContactListBean> contactList) {
        Intent intent = new Intent(getActivity(), SelectSyncActivity.class);
        intent.putExtra("entity_key", contactList);
        startActivity(intent);
    }

    private void requestBackupContact(
            final ArrayList<ContactListBean> contactList) {
        BackupCreateParser mBackupParser = new BackupCreateParser(
                getActivity());
        JSONObject body = new JSONObject();
        // A missing preference gives getInt's default; with 20 or more stored backups the request
        // asks the server to force the backup.
        mBackupCount = mPrefUtil.getInt("user_bk_count");

        // For example, a stored count of 19 sends force 0 and a count of 20 sends force 1.
        int force = 0;
        if (mBackupCount >= 20) {
            force = 1;
        } else {
            force = 0;
        }
        try {
            body.put("force", force);
        } catch (Exception e) {
            e.printStackTrace();
        }
       getHTTP().postJson(Constants.ServiceURL.URL_CREATE_CONTACT_BACKUP,
               body, mBackupParser);
        
        mBackupParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<BackupData, Object>() {

            @Override
            public void onAsyncEnd(BackupData t, Object[] params, int tag) {
                LogUtil.showI(getTagName() + "---备份数据:" + (t == null ? "" : t.toString()));
                // The count grows only on a non-null result while it is below 20: 19 becomes 20,
                // then stays 20 on later runs, and a null result keeps the old value.
                mBackupCount = mBackupCount >= 20
                                || t == null ? mBackupCount : mBackupCount + 1;
                mPrefUtil.setInt("user_bk_count", mBackupCount);
                // The time of the backup is stored under two keys, both last-backup and alert
                // time, along with its contact count.
                if (t != null) {
                    mPrefUtil.setLong("user_last_bk_time",
                            t.getTime());
                    mPrefUtil.setLong("user_bk_alert_time",
                            t.getTime());
                    mPrefUtil.setInt("user_last_bk_contact_num",
                            t.getCount());
                }
                
                // The upload continues even when the backup result is null; only onFailure stops
                // the chain.
                uploadUserSelection(contactList);
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                // No upload is started from here; SYNC_FINISHED resets the progress UI and unlocks the interface.
                LogUtil.showE(getTagName() + "---:备份联系人失败");
                mHandler.sendEmptyMessage(SYNC_FINISHED);
            }
        });
    }

    /**
     * The only place that sets isProccessing, so the button's enabled state and the busy flag
     * always change together.
     */
    private void unlockInterface(boolean isEnable) {
        mSyncContactBtn.setEnabled(isEnable);
        isProccessing = !isEnable;
    }

    /**
     * Runs its body only the first time, while the holder is hidden: it sets the maximum, clears
     * the text, disables the left button and hides the previous result line.
     */
    private void prepareProgress(int maxCount) {
        if (!mProgressHolder.isShown()) {
            mProgressHolder.setVisibility(View.VISIBLE);
            mHorizontalPb.setMax(maxCount);
            mProgressText.setText("");
            getLeftButton().setEnabled(false);
            mSyncResultText.setVisibility(View.INVISIBLE);
        }
    }

    private void setProgressFinish() {
        // The bar is filled before the holder hides and then reset to 0, so the next run starts
        // from empty.
        mHorizontalPb.setProgress(mHorizontalPb.getMax());
        mProgressHolder.setVisibility(View.GONE);
        getLeftButton().setEnabled(true);
        mHorizontalPb.setProgress(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key during a sync, matching the left-button guard; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page timing keyed by the screen's tag name; onPause closes both.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getTagName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getTagName());
    }

    @Override
    public void onOneButtonClick() {
        // Dialog button callback; it only stops the upload animation.
        mUav.stopAnim();
    }

    /**
     * Each contact goes to exactly one bucket, tested in this order: the delete flag wins over
     * type, type 1 is an add, type 3 is an update, and anything else is left to the parser to
     * apply on the device. For example, an item with delete 1 and type 3 is sent only as a delete.
     */
    protected void uploadUserSelection(ArrayList<ContactListBean> contactList) {
        JSONObject body = new JSONObject();
        mSyncModifyParser = new SyncContactModificationParser(getActivity());
        mSyncModifyParser.setDialogShow(false);

        List<ContactListBean> deviceOperateList = new ArrayList<ContactListBean>();
        try {
            JSONArray deleteArray = new JSONArray();
            JSONArray addArray = new JSONArray();
            JSONArray updateArray = new JSONArray();

            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).getDelete() == 1) { // 删除操作
                    JSONObject ob = new JSONObject();
                    ob.put("id", contactList.get(i).getId());
                    deleteArray.put(ob);
                } else if (contactList.get(i).getType() == 1) { // 新增操作
                    JSONObject ob = new JSONObject();
                    ob.put("username", contactList.get(i).getName());
                    // Gson writes only @Expose fields of the phone list, and the text is parsed
                    // back into a JSONArray; pretty printing does not change the parsed result.
                    ob.put("phones", new JSONArray(new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .setPrettyPrinting().create()
                            .toJson(contactList.get(i).getPhones())));
                    addArray.put(ob);
                } else if (contactList.get(i).getType() == 3) { // 更新操作
                    JSONObject ob = new JSONObject();
                    // The id is always sent; other fields are added only when non-empty, so an
                    // empty username is left out rather than sent as a blank.
                    ob.put("id", contactList.get(i).getId()); // 必要属性

                    CModifications mod = contactList.get(i).getModifications();
                    if (!TextUtils.isEmpty(mod.getUsername())) {
                        ob.put("username", mod.getUsername());
                    }
                    if (!TextUtils.isEmpty(mod.getCompany())) {
                        ob.put("company", mod.getCompany());
                    }
                    if (!TextUtils.isEmpty(mod.getPosition())) {
                        ob.put("position", mod.getPosition());
                    }
                    // Phones are sent only when the modification has at least one.
                    if (mod.getPhones() != null && !mod.getPhones().isEmpty()) {
                        ob.put("phones", new JSONArray(new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .setPrettyPrinting().create()
                                .toJson(mod.getPhones())));
                    }

                    updateArray.put(ob);
                } else {
                    deviceOperateList.add(contactList.get(i));
                }
            }
            body.put("delete", deleteArray);
            body.put("add", addArray);
            body.put("update", updateArray);
            // The last sync time from preferences; getLong's default is used if none is stored.
            body.put("time",
                    mPrefUtil.getLong(mPrefUtil.getSyncContactTimeKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handed to the parser before the request is posted, so it holds the device operations
        // when the response arrives.
        mSyncModifyParser.setDeviceOperateList(deviceOperateList);

        mSyncModifyParser
                .setISyncDeviceListener(new SyncContactModificationParser.ISyncDeviceListener() {
                    // Reassigned on each callback; every message comes fresh from obtainMessage,
                    // so the field only holds the latest one.
                    Message msg = null;
                    @Override
                    public void onStart(int size) {
                        LogUtil.showI(getTagName() + "---onStart:" + size);
                        // onStart's size becomes BEGIN_INSERT_LOCAL's arg2, the new maximum of the
                        // bar.
                        msg = mHandler.obtainMessage();
                        msg.what = BEGIN_INSERT_LOCAL;
                        msg.arg2 = size;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int position) {
                        LogUtil.showI(getTagName() + "---onProgress:" + position);
                        // Each position becomes PROCCESSING_DATA's arg1; the handler applies it on
                        // the handler's thread.
                        msg = mHandler.obtainMessage();
                        msg.what = PROCCESSING_DATA;
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(int total) {
                    }

                    @Override
                    public void onException(int position) {
                        LogUtil.showI(getTagName() + "---onException:" + position);
                    }
                });

        mSyncModifyParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

                    @Override
                    public void onAsyncEnd(Object t, Object[] params, int tag) {
                        // The counts are shown before SYNC_FINISHED is queued, so the result line
                        // is visible when the progress area hides.
                        updateSyncEndUI();
                        mHandler.sendEmptyMessage(SYNC_FINISHED);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg, int tag) {
                        // Failure only unlocks and hides progress; the result line is not updated.
                        mHandler.sendEmptyMessage(SYNC_FINISHED);
                    }
                });

        getHTTP().postJson(
                Constants.ServiceURL.URL_SYNC_SELECTED_CONTACT_UPLOAD, body,
                mSyncModifyParser);
    }

    private void uploadLocalContact(JSONObject body) {
        // Sends the JSON with an empty stream map; the outcome arrives through the listener set in
        // bindListener.
        getFinalHttp().postJsonAndStream(
                Constants.ServiceURL.URL_SYNC_CONTACT_UPLOAD, body,
                new HashMap<String, InputStream>(), mSyncContactParser);
    }

    private void startUploadLocal() {
        // The progress area is queued first; the JSON is then built off the main thread, and
        // threadCallBack receives it as obj and posts it.
        mHandler.sendEmptyMessage(PREPARE_LOCAL);
        postRunable(0, new AsyncTaskInterface() {
            @Override
            public void threadCallBack(int tag, Object obj) {
                JSONObject body = (JSONObject) obj;
                uploadLocalContact(body);
            }

            @Override
            public Object runBackGround() {
                // Builds the upload body from the device contacts; its result is the obj that
                // threadCallBack casts to JSONObject.
                return DeviceContactUtil.prepareUploadJSON(
                        getActivity(), null, true, false);
            }
        });
    }

    /**
     * 更新计算完成界面数据
     */
    private void updateSyncEndUI() {
        // Unlocks right away; the SYNC_FINISHED message that follows unlocks again and hides the
        // progress area.
        unlockInterface(true);

        int sa = mSyncModifyParser.getCloudAdd(); // 云端添加
        int sd = mSyncModifyParser.getCloudDel(); // 云端删除
        int su = mSyncModifyParser.getCloudUpdate(); // 云端更新

        if (!mSyncResultText.isShown()) {
            mSyncResultText.setVisibility(View.VISIBLE);
        }

        // The format takes cloud add, update and delete, then device add, update and delete, so su
        // is passed before sd.
        mSyncResultText.setText(getString(R.string.sync_result_display, sa, su,
                sd, mSyncModifyParser.getDeviceAdd(),
                mSyncModifyParser.getDeviceUpdate(),
                mSyncModifyParser.getDeviceDel()));
    }
}
