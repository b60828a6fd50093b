/*
 * Screen that moves contacts between the phone and the app's cached contact list in three ways:
 * uploading the phone's contacts to the server, merging the cached contacts into the phone, or
 * deleting every phone contact and then writing the cached ones in (cover). Each action starts in
 * onClick, which hides the last result, disables the three action buttons and asks for
 * confirmation in a NotifyDialog before any work begins. The long steps run through postRunable
 * with the upload parser's callbacks, AsyncTask, and DeviceContactUtil.deleteAll's listener, and
 * each reports progress to the progress bar, the progress text and the UploadingAnimView. The
 * shared isProccessing flag makes the back key, the left button and the recycle-station button
 * refuse to act while an action runs. The completion paths clear that flag and re-enable the
 * buttons; the successful ones also show a count summary and result text and refresh the
 * last-action times read from SharedPrefrenceUtil.
 */
package com.cloud.addressbook.modle.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.cloud.addressbook.async.parser.UpdataContactParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.UploadingAnimView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ImportContactsActivity
 * @Description:导入系统联系人的界面
 * 
 */
@Deprecated
public class ImportContactsActivity extends BaseTitleActivity implements
        View.OnClickListener, NotifyDialog.OnOneButtonClickLinstener {
    /**
     * Used both as the page name reported to MobclickAgent and as the prefix of the progress log
     * lines.
     */
    protected static final String TAG = ImportContactsActivity.class
            .getSimpleName();

    private TextView mLastMergeTimeText;// 最近合并时间
    private TextView mLastCoverTimeText;// 最近覆盖时间
    private TextView mLastUploadTimeText;// 最近上传时间

    private ProgressBar mHorizontalPb;// 水平进度条
    private Button mUploadBtn;// 上传按钮
    private Button mMergeBtn;// 合并按钮
    private Button mCoverBtn;// 覆盖到手机按钮

    private NotifyDialog mNotify;// 确认框
    private LinearLayout mProgressHolder;// 进度条的容器
    private TextView mResultText;// 过程执行的结果文本显示
    private TextView mHintText;// 提示文本
    private TextView mProgressText;// 显示进度数字等文本

    private NotifyDialog mOneNotify;// 提示框
    private UpdataContactParser mUpdataContactParser;// 上传联系人的解析器
    /**
     * Size of the cached app contact list, taken once in initView; the upload success text
     * compares it with the size read again after the upload ends.
     */
    private int mOldContactNum;// 传递前的写入的条数

    /**
     * Set when an action starts and cleared by every end path shown; while true, back, left and
     * right buttons only show a toast.
     */
    private boolean isProccessing = false;// 是否正在执行合并或者覆盖的操作
    /**
     * Phone contact count read just before a merge or a cover starts; both completion dialogs and
     * result texts show it beside the count read afterwards.
     */
    private int mBeforeCount;
    private UploadingAnimView mUav;

    /**
     * Message codes for mHandler. BEGIN_LOCAL's value of 100 is also passed to prepareProgress as
     * the bar's first maximum, which is used until BEGIN_INSERT_LOCAL brings the real size.
     */
    private static final int BEGIN_LOCAL = 100;
    private static final int BEGIN_INSERT_LOCAL = 101;
    private static final int PROCCESSING_DATA = 102;
    private static final int UPLOAD_CONTACT_EMPTY = 103;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 插入进度条显示的文字
                case BEGIN_LOCAL:
                    mProgressText.setText(getString(R.string.upload_progress_hint));
                    break;
                // 上传数据的进度开始
                case BEGIN_INSERT_LOCAL:
                    mUav.stopAnim();
                    // Direction 0 is used for upload; merge uses 1 and cover uses 2.
                    mUav.setDataDirection(0);// 设置备份
                    mUav.startAnim();

                    mHorizontalPb.setProgress(0);
                    // If the parser reports onStart(250), the bar restarts at 0 with a maximum of
                    // 250, and the text is formatted with 0 and 250.
                    int max = msg.arg2;
                    mHorizontalPb.setMax(max);
                    mProgressText.setText(getString(R.string.uploading_progress_hint, 0,
                            max));
                    break;
                // 执行进度
                case PROCCESSING_DATA:
                    // The bar's maximum comes from the last BEGIN_INSERT_LOCAL message, so a count
                    // of 40 after a start of 250 shows 40 and 250.
                    int upsize = msg.arg1;
                    mHorizontalPb.setProgress(upsize);
                    mProgressText.setText(getString(R.string.uploading_progress_hint, upsize,
                            mHorizontalPb.getMax()));
                    break;
                // 上传的数据为空
                case UPLOAD_CONTACT_EMPTY:
                    // Sent when the prepared JSON has an empty contacts array or reading it
                    // throws. No upload is made in those cases, so the flag, the buttons and the
                    // progress area are restored here.
                    ToastUtil.showMsg(getString(R.string.contact_upload_failed));
                    isProccessing = false;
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
        // Only the layout is set here; the views are looked up later in initView.
        setContentView(R.layout.import_contacts_layout);
    }

    @Override
    protected void initView() {
        findViewById(R.id.view_top_line).setVisibility(View.GONE);
        findViewById(R.id.topbar).setBackgroundResource(ColorUtil.getHeaderColor(Color.WHITE));
        Drawable back_draw = getResources().getDrawable(R.drawable.white_left_icon);
        back_draw.setBounds(0, 0, back_draw.getMinimumWidth(), back_draw.getMinimumHeight());

        mLeftButton.setCompoundDrawables(back_draw, null, null, null);
        mLeftButton.setTextColor(getResources().getColor(R.color.white));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mRightButton.setTextColor(getResources().getColor(R.color.white));

        setBaseTitle(R.string.import_contacts);
        setRightButtonName(R.string.recycle_station);
        setLeftAndRightButtonIsVisibale(true, true);
        setEnableLeftFinish(false);

        // A single-button dialog reused for every completion summary; its button calls
        // onOneButtonClick, which stops the animation.
        mOneNotify = new NotifyDialog(getActivity());
        mOneNotify.setOneButtonDialog(true);
        mOneNotify.setOneButtonClickLinstener(this);

        mNotify = new NotifyDialog(getActivity());
        mUpdataContactParser = new UpdataContactParser(getActivity());
        mUpdataContactParser.setDialogShow(false);
        mHorizontalPb = (ProgressBar) findViewById(R.id.horizontal_pb);
        mProgressText = (TextView) findViewById(R.id.progress_tv);

        mLastUploadTimeText = (TextView) findViewById(R.id.last_upload_time_tv);
        mLastMergeTimeText = (TextView) findViewById(R.id.last_merge_time_tv);
        mLastCoverTimeText = (TextView) findViewById(R.id.last_cover_time_tv);
        mResultText = (TextView) findViewById(R.id.result_tv);
        mHintText = (TextView) findViewById(R.id.hint_text);

        mProgressHolder = (LinearLayout) findViewById(R.id.progress_holder);

        mUploadBtn = (Button) findViewById(R.id.upload_btn);
        mMergeBtn = (Button) findViewById(R.id.merge_btn);
        mCoverBtn = (Button) findViewById(R.id.cover_btn);
        mUav = (UploadingAnimView) findViewById(R.id.upload_anim_view);
        bindListener();
        reFreshTime();
        // This count must be taken before any upload, because the upload success text compares it
        // with the size read after the upload.
        mOldContactNum = ContactManager.getInstance()
                .getAllContactFromCache(getActivity(), false).size();
    }

    private void bindListener() {
        // 上传联系人的监听器
        this.mUpdataContactParser
                .setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {
                    @Override
                    public void onAsyncEnd(Object result, Object[] results, int tag) {
                        // Success path of the upload. The dialog uses the parser's own before and
                        // after counts, while the result text uses the local cache sizes.
                        setProgressFinish();
                        mOneNotify.setTitle(R.string.updata_success);
                        mOneNotify.setDialogContent(getResources().getString(
                                R.string.updata_contact_success,
                                mUpdataContactParser.getBeforeUpdataContactCount(),
                                mUpdataContactParser.getAfterUpdataContactCount()));
                        mOneNotify.show();
                        isProccessing = false;
                        reFreshTime();

                        // Read again after the upload so that the change in the cached list shows
                        // beside mOldContactNum.
                        int currContactNum = ContactManager.getInstance()
                                .getAllContactFromCache(getActivity(), false).size();
                        //联系人数据上传成功的显示
                        showResult(true, getString(R.string.upload_success_result, mOldContactNum,
                                currContactNum), mOldContactNum, currContactNum);

                        unlockInterface(true);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                        // On failure only the dialog, the flag and the buttons are reset; the
                        // result text and the times stay as they were.
                        setProgressFinish();
                        mOneNotify.setTitle(R.string.import_faile);
                        mOneNotify.setOneButtonClickLinstener(ImportContactsActivity.this);
                        mOneNotify.show();
                        isProccessing = false;
                        unlockInterface(true);
                    }
                });

        // 上传联系人的按钮的监听器
        mUploadBtn.setOnClickListener(this);
        // 合并按钮的监听器
        mMergeBtn.setOnClickListener(this);
        // 覆盖按钮的监听器
        mCoverBtn.setOnClickListener(this);
    }

    /**
     * 执行结果的过程显示
     * 
     * @param content 显示的内容
     * @param oldNumber 执行前的联系人数字
     * @param newNumber 执行后的联系人数字
     */
    protected void showResult(boolean show, String content, int oldNumber, int newNumber) {
        // With show false the result text is hidden and the hint text comes back; the onClick
        // handlers call it this way before each new action.
        if (show) {
            // 结果的展示
            mResultText.setVisibility(View.VISIBLE);
            mHintText.setVisibility(View.GONE);
            
            // An empty content leaves the old text in place. The two numbers are turned into
            // strings and passed to the highlight call along with the text, using color g0.
            if (!TextUtils.isEmpty(content)) {
                // 给特定字符添加色彩效果
                mResultText.setText(CommEffectUtil.highLightFirstAndLastString(
                        String.valueOf(oldNumber), String.valueOf(newNumber), content,
                        getResources().getColor(R.color.g0), getActivity()));
            }
            
        } else {
            mResultText.setVisibility(View.GONE);
            mHintText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @Title: reFreshTime
     * @Description: 更新时间
     */
    private void reFreshTime() {

        // 最近上传的时间
        dealItemEffect(getString(R.string.last_upload_time), SharedPrefrenceUtil.getInstance()
                .getString("last_upload_contact_time"), mLastUploadTimeText);

        // 最近合并联系人的时间
        dealItemEffect(getString(R.string.last_merge_time), SharedPrefrenceUtil.getInstance()
                .getString("last_merge_contact_time"), mLastMergeTimeText);

        // 最近覆盖的时间
        dealItemEffect(getString(R.string.last_cover_time), SharedPrefrenceUtil.getInstance()
                .getString("last_cover_contact_time"), mLastCoverTimeText);
    }

    /**
     * 处理每个时间显示
     * 
     * @param title 时间项标题
     * @param time 时间
     * @param item 显示控件
     */
    private void dealItemEffect(String title, String time, TextView item) {
        // A missing stored time hides its row, so an action that has never run shows no line.
        if (TextUtils.isEmpty(time)) {
            item.setVisibility(View.GONE);
        } else {
            item.setVisibility(View.VISIBLE);
            // Merge and cover store this value as epoch milliseconds from Date.getTime(). The
            // formatted time is added after the title, and the formatted time is passed as the
            // part to highlight in color c1.
            String timeStr = DateUtil.getCurrTime(time, "");
            item.setText(CommEffectUtil.highLightFirstString(timeStr,
                    (new StringBuffer()).append(title).append(timeStr).toString(), getResources()
                            .getColor(R.color.c1), getActivity()));
        }
    }

    @Override
    protected void leftButtonClick() {
        // Blocked while isProccessing is set, so the screen cannot be closed during an action.
        if (isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
        } else {
            finish();
        }

    }

    @Override
    protected void rightButtonClick() {
        if (isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
        } else {
            // Also blocked while an action runs, to keep the user on this screen until it
            // finishes.
            startActivity(new Intent(getActivity(), RecycleContactActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            // 上传按钮的监听
            case R.id.upload_btn:
                // 隐藏结果
                showResult(false, null, 0, 0);
                // The buttons are disabled before the dialog appears; the cancel button enables
                // them again through onLeftDialogButtonClick.
                unlockInterface(false);
                // A new dialog is built on each click, so listeners from an earlier click are not
                // kept.
                mNotify = new NotifyDialog(getActivity());
                mNotify.setDialogContent(getString(R.string.entry_dialog_content));
                mNotify.setLeftButtonText(getString(R.string.cancel));
                mNotify.setRightButtonText(getString(R.string.okey));
                mNotify.show();
                mNotify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
                    @Override
                    public void onRightDialogButtonClick() {
                        // 执行准备操作
                        prepareProgress(BEGIN_LOCAL);
                        mHandler.sendEmptyMessage(BEGIN_LOCAL);

                        // runBackGround builds the upload JSON from the phone's contacts, and
                        // threadCallBack gets that object as result. It checks the object,
                        // attaches the progress listener, then posts it with mUpdataContactParser
                        // as the result handler.
                        postRunable(0, new AsyncTaskInterface() {
                            
                            @Override
                            public void threadCallBack(int tag, Object result) {
                                // If result is null, the has call throws inside the try, and the
                                // catch treats it as an empty upload.
                                JSONObject obj = (JSONObject) result;
                                try {
                                    // A result with no contacts key skips this check and goes on
                                    // to upload.
                                    if (obj.has("contacts")) {
                                        JSONArray arr = obj.getJSONArray("contacts");
                                        if ( arr.length() == 0) {
                                            mHandler.sendEmptyMessage(UPLOAD_CONTACT_EMPTY);
                                            return;
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                    // Any error while reading the array also ends the action
                                    // through UPLOAD_CONTACT_EMPTY, so the buttons are not left
                                    // disabled.
                                    mHandler.sendEmptyMessage(UPLOAD_CONTACT_EMPTY);
                                    return;
                                }
                                
                                // Parser events become handler messages. onFinish does nothing
                                // because the end of the upload is handled in onAsyncEnd.
                                mUpdataContactParser.setDataInsertListener(new UpdataContactParser.ContactInsertListener() {
                                    Message msg;

                                    @Override
                                    public void onStart(int size) {
                                        msg = mHandler.obtainMessage();
                                        msg.what = BEGIN_INSERT_LOCAL;
                                        msg.arg2 = size;
                                        mHandler.sendMessage(msg);

                                    }

                                    @Override
                                    public void onProgress(int number) {
                                        msg = mHandler.obtainMessage();
                                        msg.what = PROCCESSING_DATA;
                                        msg.arg1 = number;
                                        mHandler.sendMessage(msg);

                                    }

                                    @Override
                                    public void onFinish(int count) {
                                    }

                                });

                                // 上传操作
                                getFinalHttp().postJsonAndStream(
                                        Constants.ServiceURL.URL_COTACTS_UPLOAD,
                                        obj, new HashMap<String, InputStream>(),
                                        mUpdataContactParser);
                            }
                            
                            @Override
                            public Object runBackGround() {
                                // The flag is set here, when the background step begins, not when
                                // the dialog is confirmed.
                                isProccessing = true;
                                
                                return DeviceContactUtil.prepareUploadJSON(getActivity(), null,true,
                                        false);
                            }
                        });

                    }

                    @Override
                    public void onLeftDialogButtonClick() {
                        unlockInterface(true);
                    }
                });
                break;
            // 合并按钮的监听
            case R.id.merge_btn:

                // Merging needs a non-empty cache; the check comes before the buttons are locked,
                // so an empty cache leaves the screen as it was.
                if (ContactManager.getInstance().isContactsEmpty(getActivity())) {
                    ToastUtil.showMsg(R.string.merge_failed_with_empty);
                    break;
                }

                // 隐藏结果
                showResult(false, null, 0, 0);
                unlockInterface(false);
                mNotify = new NotifyDialog(getActivity());
                mNotify.setDialogContent(getString(R.string.merge_batch_alert));
                mNotify.setRightButtonText(getString(R.string.okey));

                mNotify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
                    @Override
                    public void onRightDialogButtonClick() {
                        mUav.stopAnim();
                        // Direction 1 marks a merge.
                        mUav.setDataDirection(1);
                        mUav.startAnim();

                        // The whole cached list is merged; mergeToDevice turns it into an array
                        // for the AsyncTask.
                        mergeToDevice(ContactManager.getInstance().getAllContactFromCache(
                                getActivity(), false));

                    }

                    @Override
                    public void onLeftDialogButtonClick() {
                        unlockInterface(true);
                    }
                });
                mNotify.show();
                
                break;
            // 覆盖按钮的监听
            case R.id.cover_btn:

                // 没有的时候不能覆盖
                if (ContactManager.getInstance().isContactsEmpty(getActivity())) {
                    // Cover first deletes all phone contacts, so it is refused when there is
                    // nothing cached to write back.
                    ToastUtil.showMsg(R.string.cover_failed_with_empty);
                    break;
                }

                // 隐藏结果
                showResult(false, null, 0, 0);
                unlockInterface(false);
                mNotify = new NotifyDialog(getActivity());
                mNotify.setDialogContent(getString(R.string.cover_batch_alert));
                mNotify.setRightButtonText(getString(R.string.okey));

                mNotify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
                    @Override
                    public void onRightDialogButtonClick() {
                        mUav.stopAnim();
                        // Direction 2 marks a cover. deleteAllThenCover restarts the animation in
                        // the same direction once the deletion is done.
                        mUav.setDataDirection(2);
                        mUav.startAnim();

                        deleteAllThenCover();
                    }

                    @Override
                    public void onLeftDialogButtonClick() {
                        unlockInterface(true);
                    }
                });
                mNotify.show();
                break;

        }
    }

    /**
     * @Title: unlockInterface
     * @Description: 锁住和打开界面
     * @param lock
     * @return void
     */
    private void unlockInterface(boolean lock) {
        // The argument enables the buttons when true: unlockInterface(true) turns all three on,
        // and unlockInterface(false) turns them off.
        mUploadBtn.setEnabled(lock);
        mMergeBtn.setEnabled(lock);
        mCoverBtn.setEnabled(lock);
    }

    /**
     * 
     * @Title: coverToDevice
     * @Description: 覆盖联系人到手机中去
     * @param list
     * @return void
     */
    private void coverToDevice(List<ContactListBean> list) {
        // An empty or null list ends the cover here with a toast; isProccessing and the buttons
        // are not reset on this path.
        if (list == null || list.isEmpty()) {
            ToastUtil.showMsg("联系人数据为空");
            return;
        }
        // This count is the bar's maximum and the second number in the progress text, while the
        // loop below counts the entries of the full cached list.
        final int dataSize = ContactManager.getInstance().getDistinctContactCache(getActivity());
        new AsyncTask<Integer, ContactListBean, Integer>() {
            // Written in doInBackground and read in onProgressUpdate to show how many contacts
            // have been inserted.
            int counter = 0;

            @Override
            protected void onPreExecute() {
                prepareProgress(dataSize);
            }

            protected void onProgressUpdate(ContactListBean... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length > 0) {
                    // The bar shows counter, not the published contact, which is only used for the
                    // log line.
                    mHorizontalPb.setProgress(counter);
                    mProgressText.setText(String.format(getString(R.string.cover_progress_hint),
                            counter, dataSize));

                    LogUtil.showI(TAG + "--" + "插入执行完毕:" + values[0].getShowName());
                }
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                // The list is fetched again from the cache here; the list passed into
                // coverToDevice is only used for the empty check.
                List<ContactListBean> list = ContactManager.getInstance().getAllContactFromCache(
                        getActivity(), false);
                for (ContactListBean c : list) {
                    // The last argument is true when the contact has a non-empty cid.
                    DeviceContactUtil.getInstance().insertAppContactToDevice(getActivity(),
                            c.toContactDetailWithPhones(), !TextUtils.isEmpty(c.getCid()));
                    counter++;
                    publishProgress(c);
                }
                return counter;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // The phone count is read after all inserts; the dialog and the result text
                // compare it with mBeforeCount from before the deletion.
                int currentCount = DeviceContactUtil.getInstance().getDeviceContactsCount(
                        getActivity());
                setProgressFinish();
                mOneNotify.setDialogContent(getResources().getString(
                        R.string.updata_device_contact_success, mBeforeCount, currentCount));
                mOneNotify.setTitle(R.string.cover_complete);
                mOneNotify.show();
                isProccessing = false;

                // 联系人数据覆盖成功的显示
                showResult(true, getString(R.string.cover_success_result, mBeforeCount,
                        currentCount), mBeforeCount, currentCount);

                // 记录覆盖到手机的时间
                SharedPrefrenceUtil.getInstance().setString(
                        "last_cover_contact_time",
                        String.valueOf(new Date().getTime()));
                // The new cover time is stored first, so this refresh shows it.
                reFreshTime();
                unlockInterface(true);
            }
        }.execute();
    }

    /**
     * 
     * @Title: mergeToDevice
     * @Description:合并数据到联系人
     * @param list
     * @return void
     */
    private void mergeToDevice(List<ContactListBean> list) {
        // 合并前的数量
        mBeforeCount = DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity());

        // The bar's maximum and the second number in the progress text are the number of contacts
        // passed in.
        final int dataSize = list.size();

        // 合并数据
        new AsyncTask<ContactListBean, ContactListBean, Integer>() {

            // Incremented once per merged contact and read in onProgressUpdate.
            int counter = 0;

            @Override
            protected void onPreExecute() {
                prepareProgress(dataSize);
                // Set again in doInBackground when the array is not empty.
                isProccessing = true;
            }

            /**
             * 进行数据更新
             */
            @Override
            protected void onProgressUpdate(ContactListBean... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length > 0) {
                    mHorizontalPb.setProgress(counter);
                    mProgressText.setText(String.format(getString(R.string.merge_progress_hint),
                            counter, dataSize));
                    LogUtil.showI(TAG + "--" + "执行合并完毕:" + values[0].getShowName());

                }
            }

            @Override
            protected Integer doInBackground(ContactListBean... params) {
                // A null or empty array merges nothing and returns 0, but onPostExecute still
                // shows the summary.
                if (params != null && params.length > 0) {
                    isProccessing = true;
                    for (ContactListBean c : params) {
                        // The last argument is true only for the first contact: for three contacts
                        // it is true, false, false.
                        DeviceContactUtil.getInstance().importDataToDevice(
                                c.toContactDetailWithPhones(), getActivity(), false,
                                counter == 0);
                        counter++;
                        publishProgress(c);
                    }
                }

                return counter;
            }

            /**
             * 更新界面
             */
            @Override
            protected void onPostExecute(Integer result) {
                // Read after the merge so that the dialog and the result text show the count
                // before and after the merge.
                int currentCount = DeviceContactUtil.getInstance().getDeviceContactsCount(
                        getActivity());
                setProgressFinish();
                mOneNotify.setTitle(R.string.merge_complete);
                mOneNotify.setDialogContent(getResources().getString(
                        R.string.updata_device_contact_success, mBeforeCount, currentCount));
                mOneNotify.show();
                isProccessing = false;
                // 记录合并到手机的时间
                SharedPrefrenceUtil.getInstance().setString(
                        "last_merge_contact_time",
                        String.valueOf(new Date().getTime()));
                reFreshTime();
                
                // 联系人数据合并成功的显示
                showResult(true, getString(R.string.merge_success_result, mBeforeCount,
                        currentCount), mBeforeCount, currentCount);

                // The buttons come back only after the dialog, the result text and the new merge
                // time are in place.
                unlockInterface(true);

            }

        }.execute(list.toArray(new ContactListBean[list.size()]));

    }

    /***
     * 全部删除手机中的联系人，并且添加数据
     */
    private void deleteAllThenCover() {
        // 全部删除之前得到原有的联系人的数据
        mBeforeCount = DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity());
        // The listener drives three steps: onPreProcess sets the bar's maximum to the number to
        // delete, onProccessing moves the bar, and onProcessComplete starts writing the cached
        // contacts.
        DeviceContactUtil.getInstance().deleteAll(getActivity(), new DeviceContactUtil.OnProcessListener() {
            @Override
            public void onProcessComplete(int size) {

                // 界面开启新的动画
                mUav.stopAnim();
                // Direction 2 is set again so the animation restarts for the writing stage that
                // follows the deletion.
                mUav.setDataDirection(2);
                mUav.startAnim();

                // The cover continues with the full cached list only after the deletion is
                // complete.
                coverToDevice(ContactManager.getInstance().getAllContactFromCache(getActivity(),
                        false));
            }

            @Override
            public void onProccessing(int size) {
                // The bar follows the delete count while the text keeps the fixed cleaning
                // message.
                mHorizontalPb.setProgress(size);
                mProgressText.setText(getString(R.string.cleaning_contact));
            }

            @Override
            public void onPreProcess(int size) {
                // The flag is set when the deletion starts, so back and the other buttons are
                // blocked from this point on.
                mProgressHolder.setVisibility(View.VISIBLE);
                mHorizontalPb.setProgress(0);
                mHorizontalPb.setMax(size);
                isProccessing = true;
            }
        });
    }

    /**
     * 
     * @Title: prepareProgress
     * @Description: 进度条的准备
     * @param max 进度条的最大数字
     * @return void
     */
    private void prepareProgress(int max) {
        // Besides the three action buttons, the left button is disabled so the screen cannot be
        // left from the title bar.
        mProgressHolder.setVisibility(View.VISIBLE);
        mHorizontalPb.setMax(max);
        mProgressText.setText("");
        getLeftButton().setEnabled(false);
        mUploadBtn.setEnabled(false);
        mMergeBtn.setEnabled(false);
        mCoverBtn.setEnabled(false);
    }

    /**
     * 
     * @Title: setProgressFinish
     * @Description: 进度条的结束
     * @return void
     */
    private void setProgressFinish() {
        // The bar is filled to its maximum, then hidden and reset to 0 so the next action starts
        // from empty; the left button and the three action buttons are enabled again.
        mHorizontalPb.setProgress(mHorizontalPb.getMax());
        mProgressHolder.setVisibility(View.GONE);
        getLeftButton().setEnabled(true);
        mUploadBtn.setEnabled(true);
        mMergeBtn.setEnabled(true);
        mCoverBtn.setEnabled(true);
        mHorizontalPb.setProgress(0);
    }

    /**
     * 获取按返回键的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is held while an action runs; any other key, or back when idle, goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Time on this page is reported to MobclickAgent under TAG, and onPause closes the same
        // page.
        MobclickAgent.onResume(this);// 统计时长
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onOneButtonClick() {
        // The summary dialog's only button stops the transfer animation that the action started.
        mUav.stopAnim();
    }

}
