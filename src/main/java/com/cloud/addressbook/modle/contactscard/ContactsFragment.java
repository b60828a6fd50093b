/*
 * Shows the contacts tab: a sortable, letter-indexed contact list with a header row of function
 * buttons, a network alert and a settings shortcut, plus a footer with the contact count. The
 * first time, it uploads the device contacts through the update parser and shows a progress
 * dialog. After that, it loads contacts from the cache and pulls changes through the sync parser
 * on pull-to-refresh. Both paths store a timestamp under one preference key; on show, a change in
 * that value triggers a list reload. A broadcast receiver and the ContactManager change listener
 * update the list and the red-dot icons from outside events.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SyncContactParser;
import com.cloud.addressbook.async.parser.UpdataContactParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.interf.OnFragmentShow;
import com.cloud.addressbook.base.interf.OnNewInterFace;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.LoadingProgressDialog;
import com.cloud.addressbook.im.broadcast.NetStateListener;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.ContactCursorAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.discovery.ContactsDocterNActivity;
import com.cloud.addressbook.modle.discovery.SyncContactNActivity;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.main.ui.NetworkUnavailableActivity;
import com.cloud.addressbook.util.AppAlertUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.DrawableCenterButton;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends BaseTitleFragment implements XListView.IXListViewListener, OnNewInterFace, OnFragmentShow, ContactManager.DataChangeListener, View.OnClickListener {

    protected static final String TAG = ContactsFragment.class.getSimpleName();

    /**
     * Progress dialog scale: the dialog maximum is 1000. The first 200 cover the request, 700
     * cover inserting contacts, and the last 100 are reached only when the dialog jumps to
     * MAX_LENGTH on finish.
     */
    private final int MAX_LENGTH = 1000;
    private final int UPDATA_LENGTH = 200;
    private final int END_LENGTH = 100;
    /**
     * Works out to 1000 - 200 - 100 = 700 units shared out over the contacts being inserted.
     */
    private final int INSERT_CONTACT_LENGTH = MAX_LENGTH - UPDATA_LENGTH - END_LENGTH;

    /**
     * 查看联系人详情
     */
    public static final int CONTACT_DETAIL_INTENT = 10;
    /**
     * 查看还未登录的联系人详情
     */
    public static final int STOP_CONTACT_INTENT = 11;

    /**
     * 联系人界面跳转好友请求界面
     */
    public static final int FRIEND_ACTION_INTENT = 12;

    /**
     * 联系人界面跳转 新的好友名片界面
     */
    public static final int NEW_FRIEND_INTENT = 13;

    /**
     * 联系人界面跳入搜索界面
     */
    public static final int SEARCH_CONTACT_INTENT = 14;

    /**
     * 推荐好友
     */
    public static final int RECOMMOND_FRIEND_INTENT = 15;

    /**
     * Set when ContactManager reports a change while the fragment is hidden. The rebuild then
     * waits until refreshContactUIList runs on resume or on the next visible change.
     */
    private boolean needRefresh;

    /**
     * 最后适配的联系人列表
     */
    private ArrayList<HeaderNameInter> mContactListBeans;

    private XListView mContactsListView;

    private ListViewLetterIndicator mLiIndicator;
    private TextView mTvAlert;

    private ContactCursorAdapter mContactsAdapter;

    /**
     * Last sync time in milliseconds, copied from preferences; onShow compares it with the stored
     * value to decide whether to reload.
     */
    private long mRefruseTime;

    private View mHeadHolder;

    private TextView mFooterView;

    /**
     * 注册的广播接收者
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action that matches none of these branches still reaches the red-point updates
            // at the end, as the "friend_active_action" and "recommend_friend" actions do.
            if (action.equals("new_friend_action")) {
                // 新朋友检测
                SharedPrefrenceUtil.getInstance().setBoolean("new_friend_action", true);
                // The preference flag is written first so the icon state survives even if this
                // view is rebuilt before it is shown.
                if (mNewContactIcon.getVisibility() == View.INVISIBLE) {
                    mNewContactIcon.setVisibility(View.VISIBLE);
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 网络状态改变
                // The alert button in the header is shown whenever the network is reported
                // unavailable.
                boolean isOnline = NetStateListener.isNetWorkAvailable(getActivity());
                mNetworkAlert.setVisibility(isOnline ? View.GONE : View.VISIBLE);
                // The activity title is only rewritten while this tab is visible, so another tab's
                // title is not replaced with the contacts title.
                if(isVisible()){
                    String contactTitle = isOnline?getString(R.string.contacts_number):getString(R.string.contacts_number)+getString(R.string.offline);
                    ((TextView) getActivity().findViewById(R.id.title_bar).findViewById(R.id.title_textView)).setText(contactTitle);
                }
            } else if ("new_regist_friend".equals(action)) {
                checkNewRegisteredFriend();
            }
            // Runs for every received action, so the recommend and new-friend dots are reread from
            // preferences after each broadcast.
            setRecommondRedPoint();
            parentActivity.setRedIconStats();
        }
    };
    private ImageView mRecommondFriednIcon;
    private ImageView mNewContactIcon;
    private LoadingProgressDialog mLoadingProgressDialog;
    private ImageView mNewCard;
    private ImageView mFrienRecommend;
    private ImageView mSyncAllContact;
    private ImageView mSearchPeople;
    private DrawableCenterButton mNetworkAlert;
    private RelativeLayout mSearchLayout;
    /**
     * Contact count as a string, formatted into the footer text by resetBottomNumber and
     * resetFooterNumber.
     */
    private String mSize;
    private View mSettingsView;
    private Button mSettingsBtn;
    /**
     * Number of contacts the update parser reported at start; onProgress divides by it to turn a
     * row count into a percentage.
     */
    private int mTotalSize;
    private ContactManager mContactDAO;
    private CommEffectUtil mEffectUtil;
    private MainTabActivity parentActivity;
    /**
     * Read from the "is_first_use" preference; only while true do the content loading helpers show
     * or hide the spinner.
     */
    private boolean isFirstUse;
    private FrameLayout mContentLayout;
    private LinearLayout mLoadingLayout;
    private ProgressBar mProgressBar;
    /**
     * When passed to ContactManager and the sync parser, this filter selects which contacts are
     * counted, cached and synced; setRegist changes it.
     */
    private boolean isRegist;

    private UpdataContactParser mUpdataContactParser;
    private SyncContactParser mSyncContactParser;
    private final int SETTING_INTENT = 200;
    private LinearLayout mNewRigestFriendLayout;

    @Override
    public int setCurrentView() {
        return R.layout.contact_card_layout;
    }


    @Override
    public void onFragmentCreate() {
        // The cast means this fragment can only be hosted by MainTabActivity.
        parentActivity = (MainTabActivity) getActivity();
        mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
        // The returned database is not kept here; only the call is made before the list and
        // adapter are built.
        DBHelper.getInstance(getActivity()).getFinalDb();
        mContentLayout = (FrameLayout) findViewById(R.id.content_fl);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_ll);
        mContactsListView = (XListView) findViewById(R.id.contacts_listView);
        mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
        mTvAlert = (TextView) findViewById(R.id.tvAlert);
        mContactListBeans = new ArrayList<HeaderNameInter>();
        // Pull-to-refresh is on and load-more is off, so onRefresh drives syncing and onLoadMore
        // only ever stops the refresh indicator.
        mContactsListView.setPullRefreshEnable(true);
        mContactsListView.setPullLoadEnable(false);
        mContactsListView.setXListViewListener(this);
        mContactsAdapter = new ContactCursorAdapter(getActivity());
        mContactsListView.setAdapter(mContactsAdapter);
        mContactsAdapter.setmFragment(this);

        mHeadHolder = View.inflate(getActivity(), R.layout.func_header_layout, null);
        mSearchLayout = (RelativeLayout) mHeadHolder.findViewById(R.id.search_layout);
        mSettingsView = mHeadHolder.findViewById(R.id.settings_intent);
        mSettingsBtn = (Button) mHeadHolder.findViewById(R.id.settting_btn);

        mSettingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // The request code SETTING_INTENT returns through onActivityResult, where it does
                // nothing. onResume then checks the contact permission again.
                startActivityForResult(intent, SETTING_INTENT);

            }
        });

        mNewRigestFriendLayout = (LinearLayout) mHeadHolder.findViewById(R.id.new_regist_friend);
        mNewRigestFriendLayout.setOnClickListener(this);

        mNetworkAlert = (DrawableCenterButton) mHeadHolder.findViewById(R.id.network_alert_btn);

        mNewCard = (ImageView) mHeadHolder.findViewById(R.id.new_card_ibtn);
        mFrienRecommend = (ImageView) mHeadHolder.findViewById(R.id.friend_recommend_ibtn);
        mSyncAllContact = (ImageView) mHeadHolder.findViewById(R.id.optimize_ibtn);
        mSearchPeople = (ImageView) mHeadHolder.findViewById(R.id.search_people_ibtn);

        mLoadingProgressDialog = new LoadingProgressDialog(getActivity());
        mLoadingProgressDialog.setMaxProgressBar(MAX_LENGTH);
        mRecommondFriednIcon = (ImageView) mHeadHolder.findViewById(R.id.recommond_friends_iv);
        mNewContactIcon = (ImageView) mHeadHolder.findViewById(R.id.new_card_iv);
        mContactDAO = ContactManager.getInstance();
        // Read before anything is shown, so the first-use loading screen depends on the stored
        // value at creation time.
        isFirstUse = SharedPrefrenceUtil.getInstance().getBoolean("is_first_use");
        isRegist = false;
        initNewRigestFriend();
        ContactManager.getInstance().setEnableListType(true);
        // The function header is added only when the list reports exactly one header view. This
        // keeps it from being added a second time when two are already present.
        if (mContactsListView.getHeaderViewsCount() == 1) {
            mContactsListView.addHeaderView(mHeadHolder);
        }
        initParser();
        bindListener();
        registerBoradcastReceiver();
        parentActivity.getRedPointState();
        updateRefreshTimeUI();
        // Once the upload has been done ("is_updata" true), contacts come from the local cache.
        // Otherwise onResume starts the upload instead.
        if (SharedPrefrenceUtil.getInstance().getBoolean("is_updata")) {
            loadLocalContact();
        }
        checkFunctionEffect();

    }

    private void initParser() {

        mUpdataContactParser = new UpdataContactParser(getActivity());

        // The sync parser is given its own onStart so the shared progress dialog shows the
        // 200-unit request stage. It is told not to show its own dialog.
        mSyncContactParser = new SyncContactParser(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                mLoadingProgressDialog.showPercent(UPDATA_LENGTH);
            }
        };
        mSyncContactParser.setDialogShow(false);
        mSyncContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {
            @Override
            public void onAsyncEnd(Object result, Object[] results, int tag) {
                // The count is taken again after the sync, because the sync may have added or
                // removed contacts from the cache.
                mSize = String.valueOf(ContactManager.getInstance().getContactSize(isRegist));
                resetBottomNumber();
                mContactsListView.stopRefresh();
                // The refresh time is replaced only when the sync returns a result whose first
                // element is present. Otherwise the previous mRefruseTime is written back
                // unchanged.
                if (result != null) {
                    if (results[0] != null) {
                        mRefruseTime = (Long) results[0];
                    }
                }
                // Storing this time means the next syncContacts sends it as the "time" field, so
                // only changes after it are requested.
                SharedPrefrenceUtil.getInstance().setLong(getRefreshTimeKey(), mRefruseTime);
                List<ContactListBean> cList = mContactDAO.getAllContactFromCache(getActivity(), isRegist);
                renewList(cList);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                mContactsListView.stopRefresh();
            }
        });

        mUpdataContactParser.setDataInsertListener(new UpdataContactParser.ContactInsertListener() {


            @Override
            public void onStart(final int size) {

                // The insert listener can report from a background thread, so each state and UI
                // change is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTotalSize = size;
                    }
                });
            }

            @Override
            public void onProgress(final int number) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Example: number 50 of mTotalSize 200 gives 50*100/200 = 25 percent. Then
                        // 25*700/100 = 175, and adding 200 gives 375 of 1000. Integer division
                        // rounds each step down.
                        int percent = (number * 100 / mTotalSize) * INSERT_CONTACT_LENGTH / 100 + UPDATA_LENGTH;
                        mLoadingProgressDialog.showPercent(percent);
                    }
                });
            }

            @Override
            public void onFinish(int count) {

                // The list model is rebuilt from the cache before the UI-thread block. The change
                // listener is registered only after this, so later database changes reach
                // onContactChanged.
                List<ContactListBean> cList = mContactDAO.getAllContactFromCache(getActivity(), isRegist);
                renewList(cList);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        CallRecordManager.getInstance().getHistoryCallList();
                        mContactDAO.registerDataChangedListener(ContactsFragment.this);
                        mLoadingProgressDialog.showPercent(MAX_LENGTH);

                        // Dismissing the dialog also runs the dismiss listener from bindListener,
                        // which calls checkLastBackup.
                        mLoadingProgressDialog.dismiss();

                        startInviteActivity();

                    }
                });
            }
        });

        mUpdataContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {
            @Override
            public void onAsyncEnd(Object result, Object[] results, int tag) {
                // The upload's returned time goes under the same key that getRefreshTimeKey reads.
                // A later pull-to-refresh then syncs from the moment of the upload.
                long refreshTime = (Long) results[0];
                SharedPrefrenceUtil.getInstance().setLong(SharedPrefrenceUtil.getInstance().getSyncContactTimeKey(), refreshTime);

                initListData();
            }

            // On failure the dialog is closed and the list is still drawn from whatever
            // mContactListBeans holds.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                mLoadingProgressDialog.dismiss();
                initListData();
            }
        });
    }

    /**
     * 引导全部邀请
     */
    private void startInviteActivity() {
        startActivity(new Intent(getActivity(), InviteAllUnregisteredActivity.class));
    }

    private void loadLocalContact() {
        // Reads and sorts the cached contacts in runBackGround. The callback then draws the list,
        // loads the call history and starts listening for contact changes.
        postRunable(new AsyncTaskInterface() {

            @Override
            public void threadCallBack(int tag, Object result) {
                initListData();
                CallRecordManager.getInstance().getHistoryCallList();

                mContactDAO.registerDataChangedListener(ContactsFragment.this);

            }

            @Override
            public Object runBackGround() {
                List<ContactListBean> cList = mContactDAO.getAllContactFromCache(getActivity(), isRegist);
                renewList(cList);


                return cList;
            }
        });

    }

    /**
     * Builds the upload JSON from the device contacts off the UI thread. If the result is not
     * null, it posts the JSON with an empty stream map to the upload URL; mUpdataContactParser
     * then handles progress and completion.
     */
    private void postUpdataContact() {
        mLoadingProgressDialog.show();
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(Integer... params) {
                return DeviceContactUtil.prepareUploadJSON(getActivity(), null, true, false);
            }

            @Override
            protected void onPostExecute(Object result) {
                mUpdataContactParser.setDialogShow(false);
                // A null JSON means nothing is uploaded, so the dialog opened above is closed
                // right away.
                if (result != null) {
                    FinalHttp mFinalHttp = new FinalHttp(getActivity());
                    mFinalHttp.postJsonAndStream(Constants.ServiceURL.URL_COTACTS_UPLOAD, (JSONObject) result,
                            new HashMap<String, InputStream>(), mUpdataContactParser);
                } else {
                    mLoadingProgressDialog.dismiss();
                }
            }
        }.execute();

    }

    public void setRegist(boolean isRegist) {
        this.isRegist = isRegist;
    }

    private void checkNewRegisteredFriend() {

        // Shown only while the "new_regist_friend" preference flag is true.
        mNewRigestFriendLayout.setVisibility(SharedPrefrenceUtil.getInstance().getBoolean("new_regist_friend")
                ? View.VISIBLE : View.GONE);
    }

    private void initNewRigestFriend() {
        // INVISIBLE rather than GONE keeps the icon's space in the header layout when there is no
        // new friend.
        boolean isNew = SharedPrefrenceUtil.getInstance().getBoolean("new_friend_action");
        if (isNew) {
            mNewContactIcon.setVisibility(View.VISIBLE);
        } else {
            mNewContactIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void bindListener() {
        mNewCard.setOnClickListener(this);
        mSyncAllContact.setOnClickListener(this);
        mSearchPeople.setOnClickListener(this);
        mFrienRecommend.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mNetworkAlert.setOnClickListener(this);
        // Every dismissal of the progress dialog, after success or failure, checks the last
        // backup.
        mLoadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppAlertUtil.getInstance().checkLastBackup(getActivity());
            }
        });
    }

    /**
     * Only has an effect on first use. It sets mProgressBar, which dimissContentLoading depends
     * on, so it must run before that method.
     */
    private void showContentLoading() {
        if(isFirstUse){
            mLoadingLayout.setVisibility(View.VISIBLE);

            mContentLayout.setVisibility(View.GONE);
            mProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.progressBar);
            TextView tv = (TextView) mLoadingLayout.findViewById(R.id.tipTextView);
            tv.setTextColor(getResources().getColor(R.color.gray));
            RotateAnimation anime = new RotateAnimation(0, 360f);
            anime.setRepeatCount(Animation.INFINITE);
            mProgressBar.startAnimation(anime);
        }
    }

    private void dimissContentLoading() {
        if (isFirstUse) {
            mProgressBar.clearAnimation();
            mLoadingLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            // Clears the flag both in memory and in preferences, so the loading screen appears
            // once per install.
            SharedPrefrenceUtil.getInstance().setBoolean("is_first_use", isFirstUse = false);
        }
    }

    private void resetBottomNumber() {

        // The getResources calls below need an attached, live activity, so the method does nothing
        // after the activity starts finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The previous footer is removed first so the list never holds more than one count footer.
        if (mFooterView != null) {
            mContactsListView.removeFooterView(mFooterView);
        }
        /** 添加footView显示联系人的数目 */
        mFooterView = new TextView(getActivity());
        mContactsListView.removeFooterView(mFooterView);
        mFooterView.setHeight(getResources().getDimensionPixelSize(R.dimen.contact_footer_h));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setBackgroundColor(getResources().getColor(R.color.tab_bottom_bar_bg_gray));
        mFooterView.setTextSize(14f);
        mFooterView.setTextColor(getResources().getColor(R.color.d));
        // The footer is added only when the list model exists. The text shows the count in mSize,
        // which callers set beforehand.
        if (mContactListBeans != null) {
            mFooterView.setText(getResources().getString(R.string.contact_number_text, mSize));
            mContactsListView.addFooterView(mFooterView);
        }
    }

    /**
     * 更新显示的联系人列表
     */
    private void renewList(List<ContactListBean> contactList) {

        // Replaces the model with a sorted list. This changes only the field; initList must run
        // for the adapter and letter index to see it.
        mContactListBeans = ListSort.sortContactList(contactList);
    }

    /**
     * 重置联系人的个数
     */
    private void resetFooterNumber(List<ContactListBean> contactList) {
        // The count is read from ContactManager, not from the given list, so it follows the
        // isRegist filter.
        mSize = String.valueOf(ContactManager.getInstance().getContactSize(isRegist));
        if (mFooterView != null) {
            mFooterView.setText(getResources().getString(R.string.contact_number_text, mSize));
        }
    }

    /**
     * 初始化View
     */
    private void initList() {
        mContactsListView.stopRefresh();
        // The letter indicator and the adapter are given the same list, so index letters line up
        // with adapter rows.
        mLiIndicator.setData(mContactsListView, mContactListBeans, mTvAlert);
        mContactsAdapter.initList(mContactListBeans);
        updateRefreshTimeUI();
        mContactsAdapter.notifyDataSetInvalidated();
    }

    private void updateRefreshTimeUI() {
        mRefruseTime = SharedPrefrenceUtil.getInstance().getLong(getRefreshTimeKey());
        // A stored 0 is treated as never synced and leaves the list's refresh time label
        // unchanged.
        if (mRefruseTime != 0 && getActivity() != null && !getActivity().isFinishing()) {
            mContactsListView.setRefreshTime(getString(R.string.last_refresh_time_c, DateUtil.getDate(new Date(mRefruseTime)).toString()));
        }
    }

    /**
     * 更新联系人列表
     */
    private void syncContacts() {
        JSONObject jsonObject = new JSONObject();
        try {
            long timeStamp = SharedPrefrenceUtil.getInstance().getLong(getRefreshTimeKey());
            // A stored -1 is sent as "0", and any other value as its decimal string.
            jsonObject.put("time", timeStamp == -1 ? "0" : String.valueOf(timeStamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The filter is copied into the parser before each request so the result is cached for the
        // current contact type.
        mSyncContactParser.setRegist(isRegist);
        getHTTP().postJson(Constants.ServiceURL.URL_CONTACTS_SYNC, jsonObject, mSyncContactParser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled returns are handled the same
        // as RESULT_OK.
        if (resultCode == 0 || resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FRIEND_ACTION_INTENT:
                    setRecommondRedPoint();
                    break;
                case NEW_FRIEND_INTENT:
                    // The icon is hidden only if the new-friend screen cleared the preference
                    // flag; otherwise it stays visible.
                    if (!SharedPrefrenceUtil.getInstance().getBoolean("new_friend_action")) {
                        mNewContactIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                case RECOMMOND_FRIEND_INTENT:// 更新本地推荐好友
                    parentActivity.getRedPointState();
                    break;
                case SETTING_INTENT:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The label shows the previous sync time while the request is running; the sync end
        // listener stores the new time.
        updateRefreshTimeUI();
        syncContacts();
    }

    @Override
    public void onLoadMore() {
        mContactsListView.stopRefresh();
    }

    @Override
    public boolean handleBackPressed() {
        // 主界面屏蔽back事件
        return false;
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        notifyFilter.addAction("new_friend_action");
        notifyFilter.addAction("friend_active_action");
        notifyFilter.addAction("new_regist_friend");
        notifyFilter.addAction("recommend_friend");
        // Registered on the host activity, so it must be undone in onDestroy; unregistering a
        // receiver that is not registered throws.
        getActivity().registerReceiver(mNotificationReceiver, notifyFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mNotificationReceiver);
        // The change listener is removed both here and in onDestroyView.
        mContactDAO.unRegisterDataChangedListener(this);
    }

    @Override
    public void onShow() {
        LogUtil.showI(getClass().getSimpleName() + "--onShow");
        parentActivity.setCurrentListType();
        // The old value is saved first because updateRefreshTimeUI overwrites mRefruseTime with
        // the stored time. If the two differ, a sync or upload happened elsewhere and the list is
        // reloaded.
        long lastRefreshTime = mRefruseTime;
        updateRefreshTimeUI();
        if (lastRefreshTime != SharedPrefrenceUtil.getInstance().getLong(getRefreshTimeKey())) {
            renewList(mContactDAO.getAllContactFromCache(getActivity(), isRegist));
            initListData();
        }
        checkFunctionEffect();

    }

    private void initListData() {
        // The count is refreshed only when a model exists. initList and the footer are redrawn
        // either way.
        if (mContactListBeans != null) {
            mSize = String.valueOf(ContactManager.getInstance().getContactSize(isRegist));
        }
        initList();
        resetBottomNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the upload has been done, each resume checks the contact permission again. When it
        // is granted, it hides the settings shortcut and starts the upload; otherwise it offers
        // the settings button.
        if (!SharedPrefrenceUtil.getInstance().getBoolean("is_updata")) {

            if (DeviceContactUtil.getInstance().triggerSysContactAuthority(getActivity())) {
                mSettingsView.setVisibility(View.GONE);
                postUpdataContact();
            } else {
                mSettingsView.setVisibility(View.VISIBLE);
            }
        } else {
            // Picks up any change that onContactChanged deferred while the fragment was hidden.
            refreshContactUIList();
            mSettingsView.setVisibility(View.GONE);
            MobclickAgent.onPageStart(TAG);
            checkNewRegisteredFriend();
        }
    }

    private void refreshContactUIList() {
        // The flag is cleared only after the rebuild, so a deferred change is applied once.
        if (needRefresh) {
            renewList(mContactDAO.getAllContactFromCache(getActivity(), isRegist));
            initList();
            mContactsAdapter.notifyDataSetChanged();
            LogUtil.showI(getClass().getSimpleName() + "--刷新fragment");
            needRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        LogUtil.showI(getClass().getSimpleName() + "--onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        mContactDAO.unRegisterDataChangedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.showE(getClass().getSimpleName() + "--onHiddenChanged:" + hidden);
        // The list type is turned off while the tab is hidden and on again when it is shown.
        ContactManager.getInstance().setEnableListType(!hidden);
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onContactChanged(List<ContactListBean> contactList) {
        resetFooterNumber(contactList);
        // Marked before the visibility check, so a hidden fragment still rebuilds on its next
        // resume.
        needRefresh = true;
        initNewRigestFriend();
        if (isVisible()) {
            refreshContactUIList();
        }
        LogUtil.showE(TAG + "---onContactChanged:" + needRefresh);
    }

    @Override
    public void onClick(View v) {
        // Screens opened with a request code report back through onActivityResult; the others are
        // fire-and-forget.
        switch (v.getId()) {
            case R.id.search_layout:
                Intent intent = new Intent(getActivity(), SearchActivty.class);

                    startActivityForResult(intent, SEARCH_CONTACT_INTENT);

                break;
            case R.id.new_regist_friend:
                intent = new Intent(getActivity(), NewRigestFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.new_card_ibtn:
                intent = new Intent(getActivity(), NewBusinessCardActivity.class);
                startActivityForResult(intent, NEW_FRIEND_INTENT);
                break;
            case R.id.friend_recommend_ibtn:

                intent = new Intent(getActivity(), RecommendActivity.class);
                startActivityForResult(intent, RECOMMOND_FRIEND_INTENT);
                break;
            case R.id.sync_all_ibtn:

                intent = new Intent(getActivity(), SyncContactNActivity.class);
                startActivity(intent);

                break;
            case R.id.birth_notify_ibtn:
                intent = new Intent(getActivity(), BirthdayListActivity.class);
                startActivity(intent);
                break;
            case R.id.search_people_ibtn:
                intent = new Intent(getActivity(), KeywordSearchActivty.class);
                startActivity(intent);
                break;
            case R.id.cloud_master_ibtn:
                intent = new Intent(getActivity(), AppMasterCalculationActivity.class);
                startActivity(intent);
                break;
            case R.id.group_ibtn:
                intent = new Intent();
                intent.setClass(getActivity(), ContactsGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_group_chat:
                intent = new Intent(getActivity(), SaveGroupChatActivity.class);
                startActivity(intent);
                break;
            case R.id.optimize_ibtn:
                intent = new Intent(getActivity(), ContactsDocterNActivity.class);
                startActivity(intent);
                break;
            case R.id.network_alert_btn:
                intent = new Intent(getActivity(), NetworkUnavailableActivity.class);
                startActivity(intent);
                break;
            case R.id.settting_btn:
                intent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent, SETTING_INTENT);

                break;
            default:
                break;
        }
    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    private void showDataPage() {

        // Shows the no-data page when the model list is empty; any other size hides it.
        if (mContactsAdapter != null && mContactListBeans.size() == 0) {
            mEffectUtil.showNoDataPageWithMsg(R.string.contact_book_no_content);
        } else {
            mEffectUtil.hideNoDataPage();
        }
    }

    /**
     * 图标分页适配器
     */
    protected class IconPageView extends PagerAdapter {

        /**
         * The page views are kept in order, and position indexes into this list.
         */
        private List<View> mViews;

        public IconPageView(List<View> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mViews.get(position), 0);
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeViewAt(position);
        }

    }

    /**
     * 功能效果图
     */
    private void checkFunctionEffect() {
        // Needs at least four entries. Entries 0 to 3 give the icon URL and title for the new
        // card, recommend, optimize and search buttons, in that order.
        if (Constants.funcBtns != null) {
            FinalBitmap fb = FinalBitmap.create(getActivity());
            LogUtil.showI(TAG + "---checkFuncs:" + Constants.funcBtns.toString());
            BitmapDisplayConfig config = new BitmapDisplayConfig(getActivity());
            // The image loader is told to use the URLs as given for the header icons.
            config.setUseDirectURL(true);
            fb.display(mNewCard, Constants.funcBtns.get(0).getIcon_url(), config);
            ((TextView) mHeadHolder.findViewById(R.id.new_card_text)).setText(Constants.funcBtns.get(0).getIcon_title());
            fb.display(mFrienRecommend, Constants.funcBtns.get(1).getIcon_url(), config);
            ((TextView) mHeadHolder.findViewById(R.id.friend_recommend_text)).setText(Constants.funcBtns.get(1).getIcon_title());
            fb.display(mSyncAllContact, Constants.funcBtns.get(2).getIcon_url(), config);
            ((TextView) mHeadHolder.findViewById(R.id.optimize_text)).setText(Constants.funcBtns.get(2).getIcon_title());
            fb.display(mSearchPeople, Constants.funcBtns.get(3).getIcon_url(), config);
            ((TextView) mHeadHolder.findViewById(R.id.search_people_text)).setText(Constants.funcBtns.get(3).getIcon_title());

        }
    }

    /**
     * 检测好友请求最新动态
     */
    public void setRecommondRedPoint() {

        // The null checks let this run from the receiver or from onActivityResult before
        // onFragmentCreate has bound the icons.
        if (mRecommondFriednIcon != null) {
            mRecommondFriednIcon
                    .setVisibility(SharedPrefrenceUtil.getInstance().getBoolean("recommend_friend") ? View.VISIBLE
                            : View.INVISIBLE);
        }

        if (mNewContactIcon != null) {
            mNewContactIcon.setVisibility(SharedPrefrenceUtil.getInstance().getBoolean("new_friend_action") ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * The same key is used for the pull-to-refresh sync time and the first upload time, so both
     * paths share one timestamp.
     */
    private String getRefreshTimeKey() {
        return SharedPrefrenceUtil.getInstance().getSyncContactTimeKey();
    }
}
