/*
 * Runs a contact sync screen in two phases. Tapping the circle button or the syncing text locks
 * the UI, builds an upload JSON of device contacts on a background thread and posts it with
 * mSyncContactParser. A non-empty shared Constants.syncContactList then opens SelectSyncActivity;
 * an empty one only shows a toast. When the activity receives an intent with entity_static_flag
 * set, it takes that shared list, requests a server backup, then uploads delete/add/update arrays
 * and passes the remaining entries to SyncContactModificationParser, which reports device-side
 * progress through mHandler. unlockInterface and isProccessing gate the buttons and the back key,
 * and a breathing scale animation on the button pauses while the rotating loading icon is shown.
 */
package com.cloud.addressbook.modle.discovery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 联系人的同步操作，同步上传后，按照相应的信息更新界面<br>
 * <b>不再使用</b>
 * 
 */
@Deprecated
public class SyncContactN1216Activity extends BaseTitleActivity implements View.OnClickListener,
        NotifyDialog.OnOneButtonClickLinstener
{

    /**
     * Message codes for mHandler. PREPARE_LOCAL is sent when an upload or a selected-list sync
     * begins, and the handler routes it to prepareProgress(100).
     */
    private static final int PREPARE_LOCAL = 100;

    /**
     * Sent from ISyncDeviceListener.onStart with the item count in arg2. The handler starts the
     * rotating icon and keeps that count as the percentage denominator.
     */
    private static final int BEGIN_INSERT_LOCAL = PREPARE_LOCAL + 1;

    /**
     * Carries the current position in arg1. The handler shows position/total as a whole percent.
     */
    private static final int PROCCESSING_DATA = PREPARE_LOCAL + 2;

    /**
     * The handler toasts the upload-failed message, unlocks the buttons and stops the loading
     * animation.
     */
    private static final int UPLOAD_CONTACT_EMPTY = PREPARE_LOCAL + 3;

    /**
     * Sent when the upload reply arrives, when a backup fails, and when the modification upload
     * ends in success or failure. The handler unlocks the buttons and stops the loading animation.
     */
    private static final int SYNC_FINISHED = PREPARE_LOCAL + 4;

    /** 解析本地联系人转FC的工具 */
    private SyncContactToServerParser mSyncContactParser;

    /** 同步结果 */
    private TextView mResultText;

    /** 同步提示 */
    private TextView mHintText;

    /** 同步按钮 */
    private ImageView mSyncContactBtn;

    /** 同步完成后显示的内容 */
    private TextView mSyncResultText;

    /** 旧联系人数量 */
    private int mOldContactNum;

    /**
     * Shared preference store holding the sync time key, the backup counter and the backup
     * timestamps.
     */
    private SharedPrefrenceUtil mPrefUtil;

    /**
     * 手机里的联系人数量
     */
    private TextView mLocalNumText;

    /** 云端联系人数量 */
    private TextView mCloudNumText;

    /**
     * 正在同步中的文字, 当为显示状态是, 图标为隐藏状态
     */
    private TextView mSyncingContentText;

    /** 显示同步过程中的百分比 */
    private TextView mSyncPercentText;

    /**
     * Shown and hidden together with mSyncingIcon by showLoadingIcon.
     */
    private LinearLayout mSyncProccessHolder;

    /**
     * 显示同步进度的图标
     */
    private ImageView mSyncingIcon;

    /** 同步判重联系人 */
    private TextView mMatchFriendText;

    /** 获取同步云端好友 */
    private TextView mSyncFriendDescText;

    /** 来电后，同步新增联系人 */
    private TextView mCallInDescText;

    /** 云端联系人存储情况 */
    private TextView mCloudStorageDescText;

    /**
     * Cloud total as text, taken from the "str_value_key" extra. It is forwarded to
     * SelectSyncActivity and shown again when the results dialog is dismissed.
     */
    private String mCloudTotalCount;

    /**
     * Created on the first successful sync and reused for later ones.
     */
    private NotifyDialog mNDialog;

    private Animation mSmallScaleAnimation;

    private Animation mBigScaleAnimation;

    /**
     * Decides which half plays next. It is true at start because the shrink half runs first, so
     * its end starts the grow half.
     */
    private boolean isSmall;

    /** 记录备份的次数 */
    private int mBackupCount;

    /** 正在处理数据标记 */
    private boolean isProccessing = false;

    /**
     * Gate for the breathing chain. It is false while the loading icon is shown, so an ending half
     * does not start the next one.
     */
    private boolean enableEffAnime = true;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState)
    {
        // Supplies the layout whose views initView looks up by id.
        setContentView(R.layout.sync_contacts_n_layout);
    }

    @Override
    protected void initView()
    {
        findViewById(R.id.view_top_line).setVisibility(View.GONE);
        findViewById(R.id.titlebar_layout).setBackgroundResource(ColorUtil.getHeaderColor(Color.WHITE));
        // 绘制drawable
        Drawable drawable = getResources().getDrawable(R.drawable.white_left_icon);
        // setCompoundDrawables draws nothing without bounds, so the drawable's own size is set
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 调用setBounds方法
        mLeftButton.setCompoundDrawables(drawable, null, null, null); // 设置左图标
	    mLeftButton.setTextColor(getResources().getColor(R.color.white));
	    mTitle.setTextColor(getResources().getColor(R.color.white));
	    mRightButton.setTextColor(getResources().getColor(R.color.white));
        isSmall = true;
        setBaseTitle(R.string.sync_contacts);
        setRightButtonName(R.string.recycle_station);
        setLeftAndRightButtonIsVisibale(true, true);
        setEnableLeftFinish(false);
        // Parser for the device-contact upload. Its end listener is attached in bindListener.
        mSyncContactParser = new SyncContactToServerParser(getActivity());

        mResultText = (TextView) findViewById(R.id.result_tv);
        mHintText = (TextView) findViewById(R.id.hint_text);
        mSyncContactBtn = (ImageView) findViewById(R.id.sync_circle_iv);
        mSyncResultText = (TextView) findViewById(R.id.result_display_tv);
        mSyncingIcon = (ImageView) findViewById(R.id.syncing_contact_iv);
        // Runs after mSyncContactBtn is found, because it starts an animation on that view.
        initDefaultAnime();
        mLocalNumText = (TextView) findViewById(R.id.local_num_tv);
        mCloudNumText = (TextView) findViewById(R.id.cloud_num_tv);
        mSyncingContentText = (TextView) findViewById(R.id.syncing_content_tv);
        mSyncPercentText = (TextView) findViewById(R.id.sync_percent_tv);
        mCallInDescText = (TextView) findViewById(R.id.callin_hint_tv);
        mSyncFriendDescText = (TextView) findViewById(R.id.sync_friend_num_tv);
        mCloudStorageDescText = (TextView) findViewById(R.id.cloud_contact_storage_tv);

        mSyncProccessHolder = (LinearLayout) findViewById(R.id.sync_proccess_holder);

        mPrefUtil = SharedPrefrenceUtil.getInstance();

        bindListener();
        // Count of cached contacts, taken once when the views are created.
        mOldContactNum = ContactManager.getInstance().getAllContactFromCache(getActivity(), false).size();

        // 刷新上次同步时间
        refreshLastSyncTime(mPrefUtil.getLong(mPrefUtil.getSyncContactTimeKey()));

        // Shared with onNewIntent. A launch that carries entity_static_flag starts the
        // backup-and-upload chain at once.
        readData(getIntent());
    }

    /** ScaleAnimation 默认动画初始化 */
    private void initDefaultAnime()
    {
        // Both halves are built before either starts, because each end listener may start the
        // other half.
        scaleToBig();
        scaleToSmall();

        // 开启同步按钮的闪动
        mSyncContactBtn.startAnimation(mSmallScaleAnimation);
    }

    /***
     * ScaleAnimation 由小变大的动画, 和scaleToSmall()组合成呼吸动画
     */
    private void scaleToBig()
    {
        // Scales from 95% to 100% around the view centre over 3 s. The repeat count stays at its
        // default, so each run plays once and the listener chains the next.
        mBigScaleAnimation = new ScaleAnimation(0.95f, 1f, 0.95f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mBigScaleAnimation.setRepeatMode(0);
        mBigScaleAnimation.setAnimationListener(new AnimationEndListener());
        mBigScaleAnimation.setDuration(3000);
    }

    /**
     * One instance is attached to each half. Both read and flip the shared isSmall field, so the
     * halves alternate.
     */
    private class AnimationEndListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            mSyncContactBtn.clearAnimation();
            // While loading, the chain simply stops. showLoadingIcon(false) restarts it with the
            // shrink half.
            if (enableEffAnime)
            {

                if (isSmall)
                {
                    mSyncContactBtn.startAnimation(mBigScaleAnimation);
                }
                else
                {
                    mSyncContactBtn.startAnimation(mSmallScaleAnimation);
                }

                // Trace: isSmall is true when shrink ends, so grow starts and isSmall becomes
                // false. When grow ends, shrink starts and isSmall becomes true again.
                isSmall = !isSmall;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }

    /***
     * ScaleAnimation 由大变小的动画, 和scaleToBig()组合成呼吸动画
     */
    private void scaleToSmall()
    {
        mSmallScaleAnimation = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mSmallScaleAnimation.setAnimationListener(new AnimationEndListener());
        mSmallScaleAnimation.setRepeatMode(0);
        mSmallScaleAnimation.setDuration(3000);
    }

    /**
     * 
     * 通过属性获取,达到透明度的变化
     * 
     */
    public void propertyValuesHolder(View view)
    {
        // Alpha and both scale axes run 1→0→1 at the same time over one second, so the view fades
        // and collapses to its centre and then returns.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 0, 1f);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f, 0, 1f);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhZ).setDuration(1000).start();

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent. readData then evaluates
        // its extras the same way as at creation.
        setIntent(intent);
        readData(intent);
    }

    private void startLoadingAnimation()
    {
        // Hides the breathing button before the rotation starts on mSyncingIcon.
        showLoadingIcon(true);
        Animation clockRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.clock_wise_rotate_progress);
        clockRotateAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The button and the text stay disabled while the rotation runs and are re-enabled
                // by its end callback.
                mSyncContactBtn.setEnabled(false);
                mSyncingContentText.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mSyncContactBtn.setEnabled(true);
                mSyncingContentText.setEnabled(true);
            }
        });
        mSyncingIcon.startAnimation(clockRotateAnim);
    }

    /***
     * 表示同步启动
     * 
     * @param show
     */
    private void showLoadingIcon(boolean show)
    {
        // The spinner and the progress holder share one visibility, and the syncing text takes the
        // opposite. INVISIBLE keeps their layout space, so nothing shifts.
        mSyncingIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mSyncProccessHolder.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mSyncingContentText.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (show)
        {
            // The flag is cleared before clearAnimation, so an end callback fired by the clear
            // does not start the next half.
            enableEffAnime = false;
            LogUtil.showE(getTagName() + "---:\u6e05\u9664");
            mSyncContactBtn.clearAnimation();
            mSyncContactBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            enableEffAnime = true;
            LogUtil.showE(getTagName() + "---:\u663e\u793a");
            mSyncContactBtn.setVisibility(View.VISIBLE);
            // Restarts with the shrink half, whatever isSmall currently holds.
            mSyncContactBtn.startAnimation(mSmallScaleAnimation);
        }
    }

    private void stopLoadingAnimation()
    {
        // showLoadingIcon(false) hides the spinner before its rotation is cleared.
        showLoadingIcon(false);
        mSyncingIcon.clearAnimation();
    }

    /**
     * 刷新左右两侧数据
     * 
     * @param cloudCount
     *            传入新的云同步联系人总数
     */
    private void refreshTerminalDataCount(String cloudCount)
    {
        // The local count is read from the device on every call. The cloud count is shown as the
        // string it arrives as.
        mLocalNumText.setText(String.valueOf(DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity())));
        mCloudNumText.setText(cloudCount);
    }

    private void readData(Intent incoming)
    {
        // The same key this class sets when it opens SelectSyncActivity. Both the sync branch and
        // the count branch below can run for one intent.
        if (incoming.hasExtra("entity_static_flag")
                && incoming.getBooleanExtra("entity_static_flag", false))
        {// / 发现有其他页面传来的数据
            // Locks the UI for the whole backup-and-upload chain. Each path that ends the chain
            // sends SYNC_FINISHED, which unlocks it.
            unlockInterface(false);
            // Uses the shared static list itself, not a copy. It is cleared when the results
            // dialog is dismissed.
            ArrayList<ContactListBean> selected = Constants.syncContactList;
            mHandler.sendEmptyMessage(PREPARE_LOCAL);
            excuteSynchronize(selected);
        }

        if (incoming.hasExtra("str_value_key"))
        {
            mCloudTotalCount = incoming.getStringExtra("str_value_key");
            LogUtil.showE(getTagName() + "---mCloudTotalCount:" + mCloudTotalCount);
            refreshTerminalDataCount(mCloudTotalCount);
        }
        else
        {
            // Without a cloud count extra, the distinct cache count is shown instead.
            refreshTerminalDataCount(String.valueOf(ContactManager.getInstance()
                    .getDistinctContactCache(getActivity())));
        }
    }

    private void bindListener()
    {

        mSyncContactParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<ContactListBean>, Object>()
                {
                    @Override
                    public void onAsyncEnd(ArrayList<ContactListBean> result, Object[] results, int tag)
                    {
                        setProgressFinish();
                        if (results != null)
                        {
                            // The first extra result is read as the new sync timestamp.
                            long lastSyncTime = (Long) results[0];
                            refreshLastSyncTime(lastSyncTime);
                        }
                        if (result != null)
                        {
                            // / 只有在初始合并列表不为空的情况下, 才进行联系人选择
                            if (Constants.syncContactList != null && !Constants.syncContactList.isEmpty())
                            {
                                toSelectSyncActivity();

                            }
                            else
                            {
                                // / 给用户提示
                                ToastUtil.showMsg(getString(R.string.contact_already_sync_alert));
                            }
                        }
                        else
                        {
                            ToastUtil.showMsg(getString(R.string.contact_already_sync_alert));
                        }
                        unlockInterface(true);
                        mHandler.sendEmptyMessage(SYNC_FINISHED);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg, int tag)
                    {
                        // On failure the UI is only unlocked and the spinner stopped. No message
                        // is shown.
                        setProgressFinish();
                        unlockInterface(true);
                    }
                });

        // All five views share this listener, but onClick reacts only to the button and the
        // syncing text. Clicks on the other three fall through to default.
        mSyncContactBtn.setOnClickListener(this);
        mSyncingContentText.setOnClickListener(this);
        mCallInDescText.setOnClickListener(this);
        mSyncFriendDescText.setOnClickListener(this);
        mCloudStorageDescText.setOnClickListener(this);
    }

    /**
     * 刷新最后同步时间, 当前不做处理
     * 
     * @param lastSyncTime
     *            上次同步成功后传来的时间戳
     */
    private void refreshLastSyncTime(long lastSyncTime)
    {
    }

    /** /////////////////////////////////////////////////// 以下为界面效果处理代码 ////////////////////////////////////////////////////////////////// */
    private void dealItemEffect(String title, String time, TextView item)
    {
        // An empty time hides the row. Otherwise the formatted time is appended to the title and
        // highlighted in colour c1.
        if (TextUtils.isEmpty(time))
        {
            item.setVisibility(View.GONE);
        }
        else
        {
            item.setVisibility(View.VISIBLE);
            String timeStr = DateUtil.getCurrTime(time, "");
            item.setText(CommEffectUtil.highLightFirstString(timeStr,
                    new StringBuffer().append(title).append(timeStr).toString(), getResources()
                            .getColor(R.color.c1), getActivity()));
        }
    }

    /**
     * 同步结果的特殊处理
     * 
     * @param hasResult
     *            参照标记位.有结果时显示,则为 true
     * @param fullResult
     *            完整的表达结果
     * @param firstNum
     *            需要突出显示的第一个数值
     * @param lastNum
     *            需要突出显示的第二个数值
     */
    protected void showResult(boolean hasResult, String fullResult, int firstNum, int lastNum)
    {
        // With a result, the numbers firstNum and lastNum are highlighted inside fullResult and
        // the hint is hidden. Without one, only the hint is shown.
        if (hasResult)
        {
            mResultText.setVisibility(View.VISIBLE);
            mHintText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(fullResult))
            {
                mResultText.setText(CommEffectUtil.highLightFirstAndLastString(String.valueOf(firstNum),
                        String.valueOf(lastNum), fullResult, getResources().getColor(R.color.g0), getActivity()));
            }
        }
        else
        {
            mResultText.setVisibility(View.GONE);
            mHintText.setVisibility(View.VISIBLE);
        }
    }

    /** /////////////////////////////////////////////////// 以上为界面效果处理代码 ////////////////////////////////////////////////////////////////// */

    @Override
    protected void leftButtonClick()
    {
        // Leaving is refused while isProccessing is set by unlockInterface(false).
        if (isProccessing)
        {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void rightButtonClick()
    {
        // Same guard as the left button before the recycle screen opens.
        if (isProccessing)
        {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
        }
        else
        {
            startActivity(new Intent(getActivity(), RecycleContactActivity.class));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.sync_circle_iv:
        case R.id.syncing_content_tv:
            // Locks the UI before the background JSON build, so a second tap cannot start a
            // parallel upload.
            unlockInterface(false);
            startUploadLocal();
            break;

        default:
            break;
        }
    }

    private void excuteSynchronize(ArrayList<ContactListBean> selected)
    {
        // The backup request runs first. The upload of the selection is started only from the
        // backup's success callback.
        requestBackupContact(selected);
    }

    private void toSelectSyncActivity()
    {
        Intent intent = new Intent(getActivity(), SelectSyncActivity.class);
        // Passes the flag and the cloud count that readData looks for when a sync is handed back
        // to this activity.
        intent.putExtra("entity_static_flag", true);
        intent.putExtra("str_value_key", mCloudTotalCount);
        startActivity(intent);
    }

    /*** 请求联系人备份 */
    private void requestBackupContact(final ArrayList<ContactListBean> selected)
    {

        BackupCreateParser createParser = new BackupCreateParser(getActivity());
        JSONObject obj = new JSONObject();
        // 备份次数达到20次时, 强制备份
        mBackupCount = mPrefUtil.getInt("user_bk_count");
        try
        {
            // force is 1 once the counter reaches 20. For example, 19 sends 0 and 20 sends 1.
            obj.put("force", 20 <= mBackupCount ? 1 : 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        getHTTP().postJson(Constants.ServiceURL.URL_CREATE_CONTACT_BACKUP, obj, createParser);
        createParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<BackupData, Object>()
        {

            @Override
            public void onAsyncEnd(BackupData result, Object[] results, int tag)
            {
                LogUtil.showI(getTagName() + "---\u5907\u4efd\u6570\u636e:"
                        + (result == null ? "null" : result.toString()));
                // Parsed as (count < 20 && result != null) ? 1 : 0. A count of 5 with a result is
                // stored as 6, while 20 stays 20 and a null result leaves it unchanged. The
                // counter therefore stops at 20, and every backup after that is forced.
                mPrefUtil.setInt(
                        "user_bk_count",
                        (mBackupCount += mBackupCount < 20
                                && result != null ? 1 : 0));
                if (result != null)
                {
                    // The backup time fills both the last-backup and alert timestamps, and the
                    // contact count is stored alongside them.
                    mPrefUtil.setLong("user_last_bk_time", result.getTime());
                    mPrefUtil.setLong("user_bk_alert_time", result.getTime());
                    mPrefUtil.setInt("user_last_bk_contact_num", result.getCount());
                }

                // Runs after any non-failure reply, including a null result. A failed backup ends
                // the chain with SYNC_FINISHED and uploads nothing.
                uploadUserSelection(selected);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag)
            {
                LogUtil.showE(getTagName() + "---:\u5907\u4efd\u8054\u7cfb\u4eba\u5931\u8d25");
                mHandler.sendEmptyMessage(SYNC_FINISHED);
            }
        });
    }

    /**
     * 根据用户的选择组装删除、添加、编辑的数据并上传
     * 
     * @param selected
     */
    protected void uploadUserSelection(ArrayList<ContactListBean> selected)
    {
        JSONObject obj = new JSONObject();
        mSyncModifyParser = new SyncContactModificationParser(getActivity());
        mSyncModifyParser.setDialogShow(false);

        List<ContactListBean> deviceCList = new ArrayList<ContactListBean>();

        try
        {
            JSONArray delArr = new JSONArray();
            JSONArray addArr = new JSONArray();
            JSONArray updateArr = new JSONArray();
            for (int i = 0; i < selected.size(); i++)
            {
                // The delete flag is checked before type, so a deleted entry is never sent as an
                // add or an edit, whatever its type.
                if (selected.get(i).getDelete() == 1)
                { // / 删除
                    JSONObject delObj = new JSONObject();
                    delObj.put("id", selected.get(i).getId());
                    delArr.put(delObj);
                }
                else if (selected.get(i).getType() == 1)
                { // / 添加
                    JSONObject addObj = new JSONObject();
                    addObj.put("username", selected.get(i).getName());
                    // Gson serialises only the @Expose fields of the phones. Its output is
                    // reparsed into a JSONArray, so pretty printing does not change the payload.
                    addObj.put(
                            "phones",
                            new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
                                    .create().toJson(selected.get(i).getPhones())));
                    addArr.put(addObj);
                }
                else if (selected.get(i).getType() == 3)
                {// / 编辑
                    JSONObject updateObj = new JSONObject();
                    updateObj.put("id", selected.get(i).getId());
                    CModifications modifies = selected.get(i).getModifications();
                    // Only non-empty fields are sent for an edit. A type-3 entry must carry
                    // modifications: a null value throws inside the try, and the catch skips the
                    // remaining entries and the four puts below, so an empty object is posted.
                    if (!TextUtils.isEmpty(modifies.getUsername()))
                    {
                        updateObj.put("username", modifies.getUsername());
                    }
                    if (!TextUtils.isEmpty(modifies.getCompany()))
                    {
                        updateObj.put("company", modifies.getCompany());
                    }
                    if (!TextUtils.isEmpty(modifies.getPosition()))
                    {
                        updateObj.put("position", modifies.getPosition());
                    }
                    if (modifies.getPhones() != null && !modifies.getPhones().isEmpty())
                    {
                        updateObj.put("phones", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                .setPrettyPrinting().create().toJson(modifies.getPhones())));
                    }
                    updateArr.put(updateObj);
                }
                else
                {
                    // Entries that are not deleted and not type 1 or 3 are not sent in this
                    // request. They are handed to the parser for device-side operations.
                    deviceCList.add(selected.get(i));
                }
            }

            obj.put("delete", delArr);
            obj.put("add", addArr);
            obj.put("update", updateArr);
            // Sends the last sync timestamp kept under the preference sync time key.
            obj.put("time", mPrefUtil.getLong(mPrefUtil.getSyncContactTimeKey()));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // / 上传修改后的联系人
        mSyncModifyParser.setDeviceOperateList(deviceCList);
        mSyncModifyParser.setISyncDeviceListener(new SyncContactModificationParser.ISyncDeviceListener()
        {

            // Reused field. Each callback obtains a fresh Message from mHandler before filling it.
            Message msg;

            @Override
            public void onStart(int size)
            {
                LogUtil.showI(getTagName() + "---onStart:" + size);
                // The callbacks only post messages. mHandler was created on the activity's thread,
                // so every view change happens in handleMessage on that thread.
                msg = mHandler.obtainMessage();
                msg.what = BEGIN_INSERT_LOCAL;
                msg.arg2 = size;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(int position)
            {
                LogUtil.showI(getTagName() + "---onProgress:" + position);
                msg = mHandler.obtainMessage();
                msg.what = PROCCESSING_DATA;
                msg.arg1 = position;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish(int total)
            {
            }

            @Override
            public void onException(int position)
            {
                LogUtil.showI(getTagName() + "---onException:" + position);
            }
        });

        mSyncModifyParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>()
        {
            @Override
            public void onAsyncEnd(Object result, Object[] results, int tag)
            {
                // Shows the results dialog, then unlocks through SYNC_FINISHED.
                updateSyncEndUI();
                mHandler.sendEmptyMessage(SYNC_FINISHED);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag)
            {

                mHandler.sendEmptyMessage(SYNC_FINISHED);
            }
        });
        // The listeners are attached before the post starts.
        getHTTP().postJson(Constants.ServiceURL.URL_SYNC_SELECTED_CONTACT_UPLOAD, obj, mSyncModifyParser);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {

        // The "0%" pattern multiplies by 100 and rounds to a whole percent. For example, arg1 3
        // with total 8 gives 0.375, shown as "38%".
        DecimalFormat df = new DecimalFormat("0%");
        // Kept across messages. It is set by BEGIN_INSERT_LOCAL and read by every later
        // PROCCESSING_DATA.
        int total;

        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case PREPARE_LOCAL:
                prepareProgress(100);
                break;
            case BEGIN_INSERT_LOCAL:
                startLoadingAnimation();
                total = msg.arg2;
                break;
            case PROCCESSING_DATA:
                // Double division, so a total of 0 does not throw.
                mSyncPercentText.setText(df.format(msg.arg1 * 1.0 / total));
                break;
            case UPLOAD_CONTACT_EMPTY:
                ToastUtil.showMsg(getString(R.string.contact_upload_failed));
                unlockInterface(true);
                setProgressFinish();
                break;
            case SYNC_FINISHED:
                unlockInterface(true);
                setProgressFinish();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 同步按钮, 由外部传入. <br>
     * 当传入的标记位为true时,解除锁定, 否则,为禁止状态
     * 
     * @param mark
     *            :是否锁定
     */
    private void unlockInterface(boolean mark)
    {
        mSyncContactBtn.setEnabled(mark);
        mSyncingContentText.setEnabled(mark);
        // isProccessing is the inverse of mark. The back key and both title buttons read it.
        isProccessing = !mark;
    }

    private void prepareProgress(int maxProgress)
    {

    }

    private SyncContactModificationParser mSyncModifyParser;

    private void setProgressFinish()
    {
        stopLoadingAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Consumes the back key while a sync runs, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isProccessing)
        {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng analytics session and page tracking are paired with onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getTagName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getTagName());
    }

    @Override
    public void onOneButtonClick()
    {
    }

    /***
     * 上传联系人的JSON
     * 
     * @param obj
     */
    private void uploadLocalContact(JSONObject obj)
    {
        // Posted with an empty stream map. The reply goes to the listener set on
        // mSyncContactParser in bindListener.
        getFinalHttp().postJsonAndStream(Constants.ServiceURL.URL_SYNC_CONTACT_UPLOAD, obj,
                new HashMap<String, InputStream>(), mSyncContactParser);
    }

    /**
     * 上传本机联系人数据
     */
    private void startUploadLocal()
    {
        // The JSON built by runBackGround off the UI thread is cast back to JSONObject in
        // threadCallBack and uploaded.
        mHandler.sendEmptyMessage(PREPARE_LOCAL);
        postRunable(0, new AsyncTaskInterface()
        {
            @Override
            public void threadCallBack(int tag, Object result)
            {
                uploadLocalContact((JSONObject) result);
            }

            @Override
            public Object runBackGround()
            {
                return DeviceContactUtil.prepareUploadJSON(getActivity(), null, true, false);
            }
        });

    }

    /** 同步结束后更新界面, 并弹出同步结果 */
    private void updateSyncEndUI()
    {
        // Unlocks before the dialog opens. SYNC_FINISHED, sent right after, repeats the unlock and
        // stops the spinner.
        unlockInterface(true);
        if (mNDialog == null)
        {
            mNDialog = new NotifyDialog(getActivity());
        }
        mNDialog.setDialogTitle(getString(R.string.sync_success));
        mNDialog.setOneButtonDialog(true);
        mNDialog.setDialogContent(formatResultContent());
        mNDialog.setOneButtonText(getString(R.string.got_it));
        mNDialog.show();
        // Dismissal refreshes both counts and empties the shared selection list, so a later upload
        // reply finds it empty unless it is filled again.
        mNDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                refreshTerminalDataCount(mCloudTotalCount);
                Constants.syncContactList.clear();
            }
        });
    }

    /** 生成同步结果的内容, 并高亮其中的数值 */
    private SpannableStringBuilder formatResultContent()
    {
        // Reads the counters of the parser created in the latest uploadUserSelection. This method
        // is only reached from that parser's success callback.
        String cloudAdd = String.valueOf(mSyncModifyParser.getCloudAdd());
        String cloudDel = String.valueOf(mSyncModifyParser.getCloudDel());
        String cloudUpdate = String.valueOf(mSyncModifyParser.getCloudUpdate());
        String deviceAdd = String.valueOf(mSyncModifyParser.getDeviceAdd());
        String deviceDel = String.valueOf(mSyncModifyParser.getDeviceDel());
        String deviceUpdate = String.valueOf(mSyncModifyParser.getDeviceUpdate());

        // The array order matches the format arguments, so each highlighted number is one that
        // appears in the text.
        String[] arr = { cloudAdd, cloudUpdate, cloudDel, deviceAdd, deviceUpdate, deviceDel };
        String content = getString(R.string.sync_result_display, cloudAdd, cloudUpdate, cloudDel, deviceAdd,
                deviceUpdate, deviceDel);
        StringBuilder sb = new StringBuilder(content);
        sb.append("\n");
        sb.append("\n");
        sb.append(getString(R.string.sync_success_hint));
        SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
        for (int i = 0; i < arr.length; i++)
        {
            // Matches are searched in content, which is the start of ssb, so the positions found
            // also fit ssb with the hint appended.
            ssb = CommEffectUtil.highLightString(String.valueOf(arr[i]), content,
                    getResources().getColor(R.color.c1), ssb, getActivity());
        }
        return ssb;
    }
}
