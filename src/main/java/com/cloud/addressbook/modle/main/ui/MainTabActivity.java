/*
 * Runs the app's main screen: a bottom radio group swaps the message, contacts, discovery and mine
 * fragments inside one container, and the dial button switches to the dialing fragment and its
 * custom keypad. The shared title bar changes its text, list-type switch and buttons to match the
 * fragment being shown. Creation starts the contacts, IM and phone-state services, reconnects IM,
 * registers message callbacks and a logout receiver, and schedules alarms; onDestroy undoes most
 * of this. Server calls for ads, the blocked-number list version and red-dot states write their
 * results into SharedPrefrenceUtil and static fields, and setRedIconStats reads those flags back
 * to show the tab dots. On first run a tap-through guide overlay is shown before the starting tab
 * is chosen.
 */
package com.cloud.addressbook.modle.main.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.afinal.async.util.AsyncAjax.OnAsyncEndListener;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.interf.OnFragmentShow;
import com.cloud.addressbook.base.interf.OnNewInterFace;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.base.ui.BaseFragment;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.broadcast.NetStateListener;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.manager.MessageReciveChangeCallBack;
import com.cloud.addressbook.im.manager.MessageStatusChangeCallBack;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.AdBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.RedPointBean;
import com.cloud.addressbook.modle.broadcast.BootCompletedReceiver;
import com.cloud.addressbook.modle.contactscard.AddCardNActivty;
import com.cloud.addressbook.modle.contactscard.ContactsFragment;
import com.cloud.addressbook.modle.contactscard.SaveGroupChatActivity;
import com.cloud.addressbook.modle.contactscard.UserBizCardActivity;
import com.cloud.addressbook.modle.dialing.DialingFragment;
import com.cloud.addressbook.modle.discovery.DiscoveryFragment;
import com.cloud.addressbook.modle.discovery.TelphonePrevetionActivity;
import com.cloud.addressbook.modle.main.service.ContactsBackGroundService;
import com.cloud.addressbook.modle.main.service.EMChatService;
import com.cloud.addressbook.modle.main.service.PhoneStateService;
import com.cloud.addressbook.modle.message.MessageFragment;
import com.cloud.addressbook.modle.message.MessageGroupSelectActivity;
import com.cloud.addressbook.modle.mine.MineFragment;
import com.cloud.addressbook.util.AppAlertUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.IconDesktopCountUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ServiceUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.KeyboardUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.FunctionBean;
import com.cloud.addressbook.widget.ui.IncomePhonePeopleWindow;
import com.cloud.addressbook.widget.ui.PopMenus;
import com.common.im.bean.IMMessageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

/**
 * 程序tab容器界面
 */
public class MainTabActivity extends BaseActivity implements OnCheckedChangeListener, OnClickListener,
        MessageReciveChangeCallBack, MessageStatusChangeCallBack {
    protected static final String TAG = MainTabActivity.class.getSimpleName();
    public static final int SEARCH_INTENT = 15;
    private FragmentManager mFragmentManager;
    private RadioGroup mRadioGroup;
    private ContactsFragment mContactsFragment;
    private MineFragment mMineFragment;
    private DialingFragment mDialingFragment;
    private MessageFragment mMessageFragment;
    private DiscoveryFragment mDiscoveryFragment;
    /**
     * Fragment currently shown in R.id.frameLayout. setFragment hides it before showing the next
     * one, and onClick and dispatchTouchEvent compare against it by identity to decide what the
     * right button and touches do.
     */
    private BaseFragment mShowingFragment;
    private RadioGroup mSwitch;
    /**
     * Id of the contacts list-type radio button last applied. setCurrentListType compares the
     * switch's current check against it so the same list type is not applied again.
     */
    private int mSwitchId;
    public LinearLayout mTitleBar;
    /**
     * Receiver for the "kick_broadreciver" broadcast, registered in onCreateActivity and
     * unregistered in onDestroy.
     */
    private LogoutBroadCast logoutBroadCast;
    /**
     * Key names handed to BaseActivity through getIntentTag and getIntentValueTag.
     */
    private final static String INTENT_TAG = "intentTag";
    public final static String INTENT_VALUE_TAG = "intentValue";
    private TextView mTitleTextView;
    private ImageView mRightButton;
    private ImageView mLeftImageBtn;
    private RadioButton rbDail;
    private RelativeLayout mDailTop, mCommonTop;
    private FrameLayout mKeyboardView;
    private EditText mPhoneEdit;
    private TextView mUnreadCount, mPhoneBelong;
    public ImageView mContactIcon, mMineIcon;
    public KeyboardUtil mKeyboardUtil;
    private PopMenus mPopMenu;
    private IconDesktopCountUtil mDesktopCountUtil;
    private ImageView mIntroDotView; // 通讯录引导小点
    private FrameLayout mTabFrameLayout;
    /**
     * Guide pages shown in order by isShowGuidance. showPageNo indexes into this array, so its
     * length of five decides how many taps close the guide.
     */
    private int[] guidanceImageRes = {
            R.drawable.guidanc_contact_2,
            R.drawable.guidanc_contact_3,
            R.drawable.guidanc_contact_4,
            R.drawable.guidanc_contact_5,
            R.drawable.guidanc_contact_6
    };
    private int showPageNo; // 当前显示引导图

    @Override
    public String getIntentTag() {
        return INTENT_TAG;
    }

    @Override
    public String getIntentValueTag() {
        return INTENT_VALUE_TAG;
    }

    /**
     * Wires up the whole screen, and the order matters in a few places: views must be found before
     * initKeyboard and bindListener use them, the fragments and the placeholder mShowingFragment
     * must exist before isShowGuidance selects a tab, and the receiver object is created before
     * registerReceiver is called.
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        LogUtil.showE("onCreateActivity");
        setContentView(R.layout.main_tab_layout);
        // Sets the "is_first_use" flag every time this screen is created.
        SharedPrefrenceUtil.getInstance().setBoolean("is_first_use", true);
        // 启动后台通讯录服务
        Intent service = new Intent(getActivity(), ContactsBackGroundService.class);
        logoutBroadCast = new LogoutBroadCast();
        // The contacts service is started on every creation, and onDestroy stops it again.
        startService(service);

        // 重要来电提醒
        startPhoneStateService();
        // 启动环信服务
        Intent im_service = new Intent(getActivity(), EMChatService.class);
        // The IM service is likewise stopped in onDestroy.
        startService(im_service);
        // While this activity is in front, the hardware volume keys adjust the music stream
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AddressBookApplication.getApplication().getActivityManager().pushActivity(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mTitleTextView = (TextView) findViewById(R.id.title_textView);
        findViewById(R.id.left_button).setVisibility(View.GONE);
        findViewById(R.id.right_button).setVisibility(View.GONE);
        rbDail = (RadioButton) findViewById(R.id.radio4);
        mTabFrameLayout = (FrameLayout) findViewById(R.id.main_atb_layout);
        // The dial button gets a click listener instead of going through the radio group's check
        // listener. Tapping it again while already dialing therefore still reshows the keypad.
        rbDail.setOnClickListener(this);
        mDailTop = (RelativeLayout) findViewById(R.id.rl_dail_top);
        mKeyboardView = (FrameLayout) findViewById(R.id.rl_keyboard);
        mCommonTop = (RelativeLayout) findViewById(R.id.ll_commont_top);
        mSwitch = (RadioGroup) findViewById(R.id.list_type_rg);
        mPhoneEdit = (EditText) findViewById(R.id.et_phone);
        mPhoneEdit.setOnClickListener(this);
        mUnreadCount = (TextView) findViewById(R.id.unread_chat_count);
        mPhoneBelong = (TextView) findViewById(R.id.tv_position);
        mContactIcon = (ImageView) findViewById(R.id.contact_list_icon);
        mMineIcon = (ImageView) findViewById(R.id.my_active);
        mIntroDotView = (ImageView) findViewById(R.id.intro_dot_iv);
        mRightButton = (ImageView) findViewById(R.id.image_right_button);
        mLeftImageBtn = (ImageView) findViewById(R.id.image_left_button);
        mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        mLeftImageBtn.setImageResource(R.drawable.user_bizcard_icon);
        mRadioGroup.setOnCheckedChangeListener(this);
        mFragmentManager = getSupportFragmentManager();
        mContactsFragment = new ContactsFragment();
        mMineFragment = new MineFragment();
        mDiscoveryFragment = new DiscoveryFragment();
        mMessageFragment = new MessageFragment();
        // A bare BaseFragment that is never added. It only gives the first setFragment call a
        // non-null fragment to hide, and it never equals any real tab fragment.
        mShowingFragment = new BaseFragment();
        mDialingFragment = new DialingFragment();
        mDesktopCountUtil = new IconDesktopCountUtil(getActivity());
        // Needs mPhoneEdit, mPhoneBelong, both top bars and the bottom placeholder to be found
        // first, because they are passed to KeyboardUtil.
        initKeyboard();
        SharedPrefrenceUtil.getInstance().setBoolean("show_intro", true);
        // The stored "user_new_message" code is passed through CheckUtil.checkMessageMask and kept
        // on the application object.
        int code = SharedPrefrenceUtil.getInstance().getInt("user_new_message");
        AddressBookApplication.getApplication().setMessageStats(CheckUtil.checkMessageMask(code));
        IntentFilter intentFilter = new IntentFilter("kick_broadreciver");
        registerReceiver(logoutBroadCast, intentFilter);
        // Records the initially checked list-type button, so that later switch changes and
        // setCurrentListType can be compared with it.
        mSwitchId = mSwitch.getCheckedRadioButtonId();
        String myId = SharedPrefrenceUtil.getInstance().getString("user_id");
        IMManager.getInstance().setMyId(myId);
        // 功效使用中跳转
        if (getIntent().hasExtra("function_mode")) {
            // When the launch intent has "function_mode", IM reconnects with the stored user id
            // and cookie passed explicitly; otherwise the no-argument reconnect is used.
            IMManager.getInstance().reconnect(SharedPrefrenceUtil.getInstance().getString("user_id"),
                    SharedPrefrenceUtil.getInstance().getString("cookie_id"));
        } else {
            IMManager.getInstance().reconnect();
        }
        // Both callbacks lead to unReadMessage, which refreshes the tab badge; onDestroy removes
        // both registrations.
        IMManager.getInstance().addMessageMessageReciveCallBack(this);
        IMManager.getInstance().addMessageStatusCallBack(this);
        // Each creation re-arms the one-shot midnight broadcast to BootCompletedReceiver.
        startAlarm();
        // Caches the signed-in user's own id, name, icon path and color in IMCache under the
        // stored "cloud_id". A lookup by that id then returns this user's details like any other
        // contact.
        ContactListBean contactsBean = new ContactListBean();
        contactsBean.setCid(SharedPrefrenceUtil.getInstance().getString("user_id"));
        contactsBean.setName(SharedPrefrenceUtil.getInstance().getString("user_name"));
        contactsBean.setImageUrl(SharedPrefrenceUtil.getInstance().getString("icon_path"));
        contactsBean.setColor(SharedPrefrenceUtil.getInstance().getInt("user_color"));
        IMCache.getInstance().putContact(SharedPrefrenceUtil.getInstance().getString("cloud_id"), contactsBean);
        // "exit" is set true here and set back to false by LogoutBroadCast.
        SharedPrefrenceUtil.getInstance().setBoolean("exit", true);
        String number = getIntent().getStringExtra("phone_number");
        String countryCode = getIntent().getStringExtra("country_code");
        // The phone number and country code from the launch intent only overwrite the stored
        // values when non-empty, so a launch without them keeps the previous ones.
        if (!TextUtils.isEmpty(number)) {
            SharedPrefrenceUtil.getInstance().setString("phone_number", number);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            SharedPrefrenceUtil.getInstance().setString("country_code", countryCode);
        }
        IMManager.getInstance().startPullMessage(); // 登陆检查聊天发送的照片和语音是否上传到服务器
        bindListener();
        SharedPrefrenceUtil.getInstance().setBoolean("need_display_guidance", false);
        isShowGuidance(); // 检查是否执行引导功能，没有执行发现中的小点引导
    }

    /**
     * Handles a forced logout. It wipes cached session state, logs IM out and deletes all
     * conversations, opens LogoutActivity, and stops the phone-state service and its floating
     * windows.
     */
    private class LogoutBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 清除缓存，返回登陆界面
            SharedPrefrenceUtil.getInstance().setBoolean("async_im_group", false);
            // clearCache runs before the "exit" and "cookie_id" writes below, so those two end up
            // as false and empty whatever clearCache removed.
            SharedPrefrenceUtil.getInstance().clearCache();
            AddressBookApplication.getApplication().clearGroupBean();
            SharedPrefrenceUtil.getInstance().setBoolean("exit", false);
            AddressBookApplication.getApplication().setCookieID("");
            clearShareParefrence();
            SharedPrefrenceUtil.getInstance().setString("cookie_id", "");
            IMManager.getInstance().logoutIMConnection();
            IMManager.getInstance().deleteAllConversationMsg();
            AddressBookApplication.getApplication().clearSecretKey();
            Intent intent1 = new Intent(getActivity(), LogoutActivity.class);
            startActivity(intent1);
            // 关闭重要来电提醒窗体
            getApplication().stopService(new Intent(getApplication(), PhoneStateService.class));
            StandOutWindow.closeAll(getApplication(), IncomePhonePeopleWindow.class);
        }
    }

    /**
     * 显示名片夹按钮图标
     *
     * @param flag
     */
    private void showLeftButtonImage(boolean flag) {
        // GONE rather than INVISIBLE, so the left slot takes no space when hidden.
        mLeftImageBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * 开启推送定时器
     */
    private void startAlarm() {
        // Computes the next local midnight by adding one day and then zeroing hour, minute and
        // second. For example, at 15:30 on day D, now plus 24 h is 15:30 on day D+1, which becomes
        // 00:00:00 on day D+1. Milliseconds are not reset.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        Intent intent = new Intent(this, BootCompletedReceiver.class);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // A fixed request code of -5 with the same intent yields the same PendingIntent each time,
        // and AlarmManager.set replaces an earlier alarm for it. Repeated calls therefore keep a
        // single one-shot alarm, and RTC_WAKEUP wakes the device at that wall-clock time.
        PendingIntent pi = PendingIntent.getBroadcast(this, -5, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
    }

    /**
     * 消息界面+号点击弹出相对应的数据
     */
    private void initMessagePopupWindow() {
        // Builds the message tab's + menu. showPopMenu calls this lazily the first time and then
        // reuses mPopMenu, and each item dismisses the menu before starting its activity.
        ArrayList<FunctionBean> funcs = new ArrayList<FunctionBean>();
        FunctionBean groupChat = new FunctionBean(R.drawable.group_chat_icon, R.string.group_chat_list, this,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopMenu.dismiss();
                        Intent intent = new Intent(MainTabActivity.this, SaveGroupChatActivity.class);
                        startActivity(intent);
                    }
                });
        FunctionBean NewgroupChat = new FunctionBean(R.drawable.create_group_chat_icon, R.string.create_group_chat,
                this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopMenu.dismiss();
                Intent intent2 = new Intent(MainTabActivity.this, MessageGroupSelectActivity.class);
                startActivity(intent2);
            }
        });
        FunctionBean addFriend = new FunctionBean(R.drawable.add_friend_icon, R.string.add_my_friend, this,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopMenu.dismiss();
                        Intent intent = new Intent(MainTabActivity.this, AddCardNActivty.class);
                        startActivity(intent);
                    }
                });
        FunctionBean scanQR = new FunctionBean(R.drawable.scan_code_icon, R.string.try_scan, this,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopMenu.dismiss();
                        Intent intent = new Intent(MainTabActivity.this, CaptureActivity.class);
                        startActivity(intent);
                    }
                });
        // The menu shows create group first, then group list, add friend and scan, which is not
        // the order the beans were built in.
        funcs.add(NewgroupChat);
        funcs.add(groupChat);
        funcs.add(addFriend);
        funcs.add(scanQR);
        mPopMenu = new PopMenus(this, funcs, 1);
        // A background drawable is set together with outside-touchable, so a touch outside the
        // popup dismisses it. The back key dismisses it through onKeyDown.
        mPopMenu.setBackgroundDrawable(new ColorDrawable());
        mPopMenu.setOutsideTouchable(true);
    }

    /**
     * 清除保存的备份还原信息
     */
    private void clearShareParefrence() {
        // Called on forced logout. The three last upload, merge and cover times go back to empty
        // strings, and the four counters go back to -1.
        SharedPrefrenceUtil.getInstance().setString("last_upload_contact_time", "");
        SharedPrefrenceUtil.getInstance().setString("last_merge_contact_time", "");
        SharedPrefrenceUtil.getInstance().setString("last_cover_contact_time", "");
        SharedPrefrenceUtil.getInstance().setInt("app_duplicate_num", -1);
        SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_dealed_num", -1);
        SharedPrefrenceUtil.getInstance().setInt("app_duplicate_dealed_num", -1);
        SharedPrefrenceUtil.getInstance().setInt("health_point", -1);
    }

    private void bindListener() {
        // Enlarges the right title button's touch area, passing 200 for each of the four extents
        // to CommEffectUtil.
        CommEffectUtil.expandViewTouchDelegate(findViewById(R.id.image_right_button), 200, 200, 200, 200);
        mRightButton.setOnClickListener(this);
        // The all/registered switch sets both the fragment's registered filter and
        // ContactManager's list type (0 for all, 1 for registered). mSwitchId records the last
        // checked id even when it matches neither case.
        mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.all_contact_rb:
                        mContactsFragment.setRegist(false);
                        ContactManager.getInstance().setListType(0, getActivity());
                        break;
                    case R.id.registerd_rb:
                        mContactsFragment.setRegist(true);
                        ContactManager.getInstance().setListType(1, getActivity());
                        break;
                }
                mSwitchId = checkedId;
            }
        });

        mLeftImageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserBizCardActivity.class));
            }
        });

    }

    /**
     * Handles radio0 to radio3; radio4 is not matched here, because the dial tab is opened from
     * onClick. Every call clears the dial number field first. The message and contacts titles get
     * the offline suffix when NetStateListener reports no network at the moment of switching.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkendId) {
        boolean isOnline = NetStateListener.isNetWorkAvailable(getActivity());
        mPhoneEdit.setText("");
        switch (checkendId) {
            case R.id.radio0:
                mTitleTextView.setText(isOnline ? getString(R.string.tab_message) :
                        getString(R.string.tab_message) + getString(R.string.offline));
                setFragment(mMessageFragment);
                break;
            case R.id.radio1:
                mTitleTextView.setText(isOnline ? getString(R.string.contacts_number)
                        :
                        getString(R.string.contacts_number) + getString(R.string.offline));
                setFragment(mContactsFragment);
                break;
            case R.id.radio2:
                mTitleTextView.setText(R.string.tool);
                setFragment(mDiscoveryFragment);
                break;
            case R.id.radio3:
                mTitleTextView.setText(R.string.tab_mine);
                setFragment(mMineFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 切换显示的fragment，并更新标题栏按钮
     *
     * @param baseFragment
     */
    private void setFragment(BaseTitleFragment baseFragment) {
        // 如果当前显示的和将要显示的相同，则不操作
        if (baseFragment != mShowingFragment) {
            // 默认隐藏通讯录界面的红点
            mIntroDotView.setVisibility((baseFragment == mContactsFragment
                    && SharedPrefrenceUtil.getInstance().getBoolean("notify_add_more")) ? View.VISIBLE : View.INVISIBLE);
            // The right-button icon chosen here matches the action onClick runs for the same
            // fragment. Only contacts shows the list-type switch and the left card-holder button,
            // and fragments other than contacts, dialing and messages hide the right button.
            if (baseFragment == mContactsFragment) {
                // 如果将要显示的界面是通讯录界面，右上角显示+号
                showSwith(true);
                mRightButton.setVisibility(View.VISIBLE);
                mRightButton.setImageResource(R.drawable.add_icon);
                showLeftButtonImage(true);
            } else if (baseFragment == mDialingFragment) {
                // 如果将要显示的界面是拨号界面，右上角显示清空
                showSwith(false);
                mRightButton.setVisibility(View.VISIBLE);
                mRightButton.setImageResource(R.drawable.dial_clear_selector);
                showLeftButtonImage(false);
            } else if (baseFragment == mMessageFragment) {
                // 如果将要显示的界面是消息界面，右上角显示消息编辑界面按钮
                showSwith(false);
                mRightButton.setVisibility(View.VISIBLE);
                mRightButton.setImageResource(R.drawable.detail_right_icon_selector);
                showLeftButtonImage(false);
            } else {
                // 其他界面不显示
                showSwith(false);
                mRightButton.setVisibility(View.INVISIBLE);
                showLeftButtonImage(false);
            }
            // 如果界面被添加过，则隐藏当前界面，显示将要显示的界面，否则将要显示的界面添加到Activity，并隐藏当前界面
            if (baseFragment.isAdd()) {
                // A fragment that was added before is only shown again and, if it implements
                // OnFragmentShow, told so through onShow. A fragment added for the first time gets
                // no onShow call. Hide and show or add are committed as separate transactions.
                if (baseFragment != mShowingFragment) {
                    mFragmentManager.beginTransaction().hide(mShowingFragment).commit();
                    mFragmentManager.beginTransaction().show(baseFragment).commit();
                    if (baseFragment instanceof OnFragmentShow) {
                        ((OnFragmentShow) baseFragment).onShow();
                    }
                }
            } else {
                // On the first visit the fragment is added to R.id.frameLayout. Nothing in this
                // activity removes it, so later switches only hide and show it.
                mFragmentManager.beginTransaction().hide(mShowingFragment).commit();
                mFragmentManager.beginTransaction().add(R.id.frameLayout, baseFragment).commit();
            }
            // 将当前显示的界面保存
            mShowingFragment = baseFragment;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreateActivity set up: the IM callbacks, the contacts and IM services,
        // the IM connection and the logout receiver. The phone-state service keeps running when
        // "has_evil_phone_list" is set.
        super.onDestroy();
        FinalBitmap.create(this).recycleCommonBitMap();
        IMManager.getInstance().removeReciveMessageCallBack(this);
        IMManager.getInstance().removeStatusMessageCallBack(this);
        stopService(new Intent(getActivity(), ContactsBackGroundService.class));
        stopService(new Intent(getActivity(), EMChatService.class));
        stopPhoneStateService();
        IMManager.getInstance().stopIMConnection();
        unregisterReceiver(logoutBroadCast);
    }

    /**
     * Static, so it is shared by every instance. exitBy2Click sets it for two seconds so that a
     * second press within that time is taken as confirmation.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the + menu, then the dial keypad. Only when neither is open is the
        // task moved to the background, so the activity and its services keep running instead of
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.dismiss();
            } else {
                // 如果键盘显示，则隐藏键盘
                if (mKeyboardUtil.isVisiable()) {
                    mKeyboardUtil.hideKeyboard();
                    if (mPhoneEdit.getText().length() > 0) {
                        // If digits are still entered, the top bar is switched to KeyboardUtil
                        // state 2 after the keypad is hidden.
                        mKeyboardUtil.changeTopbarState(2);
                    }
                    // Hiding the keypad returns false, reporting the key as not consumed by this
                    // method.
                    return false;
                } else {
                    moveTaskToBack(true);
                }
            }
            return true;
        }
        // Other keys are reported as unhandled without calling the superclass.
        return false;
    }

    /**
     * 2次退出程序
     *
     */
    private void exitBy2Click() {
        // The first call sets isExit, shows a toast and schedules a Timer that clears the flag
        // after 2000 ms. A second call inside that window finishes the activity and ends the
        // process with System.exit(0). The reset runs on the Timer's own thread.
        if (!isExit) {
            isExit = true;
            ToastUtil.showMsg(getString(R.string.double_click_exit));
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);

        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards a new launch intent only to the visible fragment, and only when it implements
        // OnNewInterFace; hidden fragments do not receive it.
        if (mShowingFragment != null && mShowingFragment instanceof OnNewInterFace) {
            ((OnNewInterFace) mShowingFragment).onNewIntent(intent);
        }
    }

    /**
     * 设置桌面的消息个数
     */
    private void setMessageCount(int badgeCount) {
        mDesktopCountUtil.setMessageCount(badgeCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One right title button serves three fragments, so the action depends on which
            // fragment is showing. Contacts opens AddCardNActivty and clears the "notify_add_more"
            // dot for good, messages opens the + menu, dialing clears its history, and any other
            // fragment does nothing.
            case R.id.image_right_button:// 三个fragment右侧添加button
                if (mShowingFragment == mContactsFragment) {
                    Intent intent = new Intent(this, AddCardNActivty.class);
                    mContactsFragment.startActivity(intent);
                    SharedPrefrenceUtil.getInstance().setBoolean("notify_add_more", false);
                    mIntroDotView.setVisibility(View.INVISIBLE);
                } else if (mShowingFragment == mMessageFragment) {
                    showPopMenu();
                } else if (mShowingFragment == mDialingFragment) {
                    mDialingFragment.clearHistory();
                }
                break;
            case R.id.radio4:// 拨号界面
                // The dial tab sets its own title and keypad before calling setFragment, which
                // then gives the right button the clear icon.
                showSwith(false);
                mTitleTextView.setText(R.string.tab_dail);
                // KeyboardUtil is rebuilt if missing, because showKeyboard needs it.
                if (mKeyboardUtil == null) {
                    initKeyboard();
                }
                mKeyboardUtil.showKeyboard();
                setFragment(mDialingFragment);
                break;
            case R.id.et_phone:
                // Tapping the number field reopens the keypad only when the field already reports
                // focus.
                if (mPhoneEdit.isFocused()) {
                    mKeyboardUtil.showKeyboard();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 设置通讯录切换显示
     *
     * @param show
     */
    private void showSwith(boolean show) {
        // The list-type switch and the title text are toggled together, so exactly one of them is
        // visible.
        mSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
        mTitleTextView.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * 在标题栏下方弹出消息菜单
     */
    private void showPopMenu() {
        if (mPopMenu == null) {
            initMessagePopupWindow();
        }
        // Drops the menu below the title bar, shifted right so its right edge sits 20 px inside
        // the bar's right edge. For a bar starting at x 0 and ending at 1080, a 400 px menu gives
        // an x offset of 660.
        mPopMenu.showAsDropDown(findViewById(R.id.title_bar), findViewById(R.id.title_bar).getRight()
                - mPopMenu.getWidth() - 20, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the dialing tab, a finger-down outside the keypad hides it. The keypad's window
        // position gives its left, right and top, and a touch strictly between left and right and
        // below top counts as inside and passes straight through. Example: keypad at left 0, width
        // 1080, top 1200; a touch at (500, 1300) is inside, while one at (500, 800) hides the
        // keypad.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 如果是拨号界面，判断点击的位置是否在键盘内，如果不是，隐藏键盘
            if (mShowingFragment == mDialingFragment) {
                if (mKeyboardView == null) {
                    return super.dispatchTouchEvent(ev);
                }
                int[] leftTop = {
                        0, 0
                };
                mKeyboardView.getLocationInWindow(leftTop);
                //获取键盘上边的y坐标
                int left = leftTop[0], top = leftTop[1], bottom = top + mKeyboardView.getHeight(), right = left
                        + mKeyboardView.getWidth();
                if (ev.getX() > left && ev.getX() < right && ev.getY() > top) {
                    return super.dispatchTouchEvent(ev);
                }
                mKeyboardUtil.hideKeyboard();
                // After the keypad is hidden, the number field and its location label are shown
                // again if digits were entered or the fragment reports its add-to-contacts option
                // as visible.
                if (mDialingFragment.isAddToAddrBookVisiable() || !TextUtils.isEmpty(mPhoneEdit.getText())) {
                    mPhoneEdit.setVisibility(View.VISIBLE);
                    mPhoneBelong.setVisibility(View.VISIBLE);
                }
            }
        }
        // Any event consumed by the window's views returns true here; only unconsumed events fall
        // through to the activity's default dispatch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshDialingHistory(String phone_num, long time, int num_type) {
    }

    private void initKeyboard() {
        // Receives this activity, the phone field, the location label, both top bars and the
        // bottom placeholder view. onCreateActivity calls this after those views are found, and
        // onClick calls it again if mKeyboardUtil is null.
        mKeyboardUtil = new KeyboardUtil(MainTabActivity.this,
                this, mPhoneEdit, mPhoneBelong, mDailTop, mCommonTop,
                findViewById(
                        R.id.buttom_layout_invisible));
    }

    private void startPhoneStateService() {
        // Only when ServiceUtil does not find the service running is a repeating RTC_WAKEUP alarm
        // set. It starts PhoneStateService now and then every 60 * 1000 ms, i.e. once a minute.
        // Request code 0 with this intent maps to the same PendingIntent each time.
        if (!ServiceUtil.isProessRunning(this, PhoneStateService.class.getName())) {
            Intent intent = new Intent(this, PhoneStateService.class);
            PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
            Calendar cal = Calendar.getInstance();
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60 * 1000, pintent);
        }
    }

    /**
     * 停用重要来电拦截提醒service
     * 1，如果已有骚扰号码库,不停止服务
     */
    private void stopPhoneStateService() {
        // The flag is read at destroy time, so a value set later in the session still keeps the
        // service running.
        if (!SharedPrefrenceUtil.getInstance().getBoolean("has_evil_phone_list")) {
            Intent intent = new Intent(this, PhoneStateService.class);
            stopService(intent);
        }
    }

    /**
     * 检查是否执行过引导功能
     */
    private void isShowGuidance() {
        // A false "new_guidance_use" means the guide has not run yet. The flag is flipped to true
        // right away, so the guide appears only once even if the app is closed partway through.
        boolean needGuidance = SharedPrefrenceUtil.getInstance().getBoolean("new_guidance_use");
        if (!needGuidance) {
            // Also arms the discovery and add-more dots, and hides the unread badge while the
            // guide covers the screen.
            initDiscoveryFuncEff();
            mUnreadCount.setVisibility(View.GONE);
            SharedPrefrenceUtil.getInstance().setBoolean("new_guidance_use", !needGuidance);
            // The guide is a full-size ImageView added on top of the tab frame. No tab is selected
            // until the guide is dismissed.
            final ImageView imageView = new ImageView(getActivity());
            showPageNo = 0;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            );
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(guidanceImageRes[showPageNo]);
            mTabFrameLayout.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap advances one page. With five images, taps one to four show pages
                    // two to five, and the fifth tap removes the overlay.
                    showPageNo++;
                    if (showPageNo < guidanceImageRes.length) {
                        imageView.setBackgroundResource(guidanceImageRes[showPageNo]);
                    } else {
                        mTabFrameLayout.removeView(imageView);
                        // With "is_updata" false the contacts tab is checked directly; otherwise
                        // setFragmentView chooses the tab by unread count.
                        if (!SharedPrefrenceUtil.getInstance().getBoolean("is_updata")) {
                            mRadioGroup.check(R.id.radio1);
                        } else {
                            setFragmentView();
                        }
                    }
                }
            });
        } else {
            setFragmentView();
        }
    }

    /**
     * 第一次使用发现中个功能模块 发现中给最右侧小圆点加效果显示
     */
    private void initDiscoveryFuncEff() {
        // Sets all eight first-use dot flags to true, including "notify_add_more", which
        // setFragment reads for the contacts dot.
        SharedPrefrenceUtil.getInstance().setBoolean("notify_backup_manage", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_sync_contact", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_phone_block", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_birthday_remind", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_app_master_calc", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_group_sms_msg", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_friend_circle", true);
        SharedPrefrenceUtil.getInstance().setBoolean("notify_add_more", true);
    }

    /**
     * 设置home界面fragment显示
     */
    private void setFragmentView() {
        // Chooses the starting tab. Any unread IM messages open the message tab with the badge;
        // otherwise contacts opens with no badge. Checking a radio button fires onCheckedChanged,
        // which sets the title again (with any offline suffix) and shows the fragment. The badge
        // caps at "99+": 150 unread shows "99+", while 7 shows "7".
        int unReadCount = IMManager.getInstance().getUnReadMessage();
        if (unReadCount > 0) {
            mMessageFragment.setFirst(true);
            mTitleTextView.setText(R.string.tab_message);
            mRadioGroup.check(R.id.radio0);
            if (unReadCount > 99) {
                mUnreadCount.setText("99+");
            } else {
                mUnreadCount.setText(unReadCount + "");
            }
            mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mMessageFragment.setFirst(false);
            mTitleTextView.setText(R.string.contacts_number);
            mRadioGroup.check(R.id.radio1);
            mUnreadCount.setVisibility(View.GONE);
            mUnreadCount.setText(null);
        }
    }

    /**
     * 控制通讯录、我的底部标签的红点显示
     */
    public void setRedIconStats() {
        //通讯录
        //新好友，注册好友，推荐好友
        boolean newFriendStats = SharedPrefrenceUtil.getInstance().getBoolean("new_friend_action");
        // The contacts dot shows when any of the three friend flags is set, and is GONE otherwise.
        boolean newRegFriendStats = SharedPrefrenceUtil.getInstance().getBoolean("new_regist_friend");
        boolean newRecommendStats = SharedPrefrenceUtil.getInstance().getBoolean("recommend_friend");
        if (!(newFriendStats || newRegFriendStats || newRecommendStats)) {
            mContactIcon.setVisibility(View.GONE);
        } else {
            mContactIcon.setVisibility(View.VISIBLE);
        }

        //我的
        //教育经历或者工作经历  编辑时设定
        boolean edit_info = SharedPrefrenceUtil.getInstance().getBoolean("edu_or_work_past");
        //我的访客新动态  接口返回
        boolean my_visitor_stats = SharedPrefrenceUtil.getInstance().getBoolean("my_visitor_action");
        //朋友动态  接口返回
        boolean activeStats = SharedPrefrenceUtil.getInstance().getBoolean("friend_active_action");
        // The mine dot shows for visitor or friend activity, or while "edu_or_work_past" is still
        // false. It uses INVISIBLE rather than GONE, so it keeps its space.
        if (my_visitor_stats || !edit_info || activeStats) {
            mMineIcon.setVisibility(View.VISIBLE);
        } else {
            mMineIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts two background server requests, one for ad data and one for the blocked-number list
     * version; neither shows a progress dialog.
     */
    @Override
    protected void initView() {
        // 获取广告图列表
        getAds();
        checkNewBlackListNum();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground resumes analytics, rereads the red-dot flags from
        // preferences and may show the backup reminder.
        super.onResume();
        MobclickAgent.onResume(this);
        setRedIconStats();
        checkBackup();
    }

    /**
     * 检查备份时间弹窗
     */
    private void checkBackup() {
        // The backup reminder check runs only when "is_updata" is set.
        if (SharedPrefrenceUtil.getInstance().getBoolean("is_updata")) {
            AppAlertUtil.getInstance().checkLastBackup(MainTabActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取服务器上最新的骚扰库版本号
     */
    private void checkNewBlackListNum() {
        // Sends the user id, OS code "2" and the stored list version. The reply decides
        // Constants.HAS_NEW_BLACKNUM_LIST.
        final SharedPrefrenceUtil mPreUtil = SharedPrefrenceUtil.getInstance();
        AjaxParams params = new AjaxParams();
        CommonParser parser = new CommonParser(this);
        parser.setDialogShow(false);
        params.put("u_id", SharedPrefrenceUtil.getInstance().getString("user_id"));
        params.put("u_os", String.valueOf(2));
        params.put("u_version", SharedPrefrenceUtil.getInstance().getString("evil_phone_version"));
        getFinalHttp().get(Constants.ServiceURL.URL_GET_EVILNUMBER, params, parser);
        parser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {
            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                JsonResultBean resultBean = ResultUtil.parserJson(result);
                JSONObject jo;
                // An empty result or the literal "[]" means there is no newer list; anything else
                // is parsed as a JSON object.
                if (TextUtils.isEmpty(resultBean.getResult())) {
                    Constants.HAS_NEW_BLACKNUM_LIST = false;
                } else {
                    try {
                        if ("[]".equals(resultBean.getResult())) {
                            Constants.HAS_NEW_BLACKNUM_LIST = false;
                        } else {
                            jo = new JSONObject(resultBean.getResult());
                            if (jo != null) {
                                // A parsed object marks a newer list. Its version, total and
                                // change counts, and address are saved to preferences, and the
                                // split value goes into TelphonePrevetionActivity's static field.
                                Constants.HAS_NEW_BLACKNUM_LIST = true;
                                String version = jo.optString("s_version");
                                String s_allcount = jo.optString("s_allcount");
                                String s_changecount = jo.optString("s_changecount");
                                jo.optString("s_isfull");
                                String s_address = jo.optString("s_address");
                                String s_split = jo.optString("s_split");
                                TelphonePrevetionActivity.split = s_split;
                                // A missing total is stored as -1 and a missing version as "0".
                                if (TextUtils.isEmpty(s_allcount)) {
                                    s_allcount = "-1";
                                }
                                mPreUtil.setInt("evil_phone_numbers", Integer.valueOf(s_allcount));
                                mPreUtil.setString("evil_phone_version", TextUtils.isEmpty(version) ? "0" : version);
                                mPreUtil.setString("evil_phone_address", s_address);
                                mPreUtil.setString("evil_phone_change_number", s_changecount);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                LogUtil.showE(strMsg);
            }
        });
        // When the parser reports background data, the IM conversation list is fetched again,
        // independent of how the blocked-list result turns out.
        parser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {

            @Override
            public void onDataParser(String data) {
                IMManager.getInstance().getConversation();// 对会话进行排序
            }
        });
    }

    /**
     * 获取服务器上最新的广告图列表
     */
    private void getAds() {
        // Requests ad data with the user id, OS code "2" and the app's version name. The reply is
        // read into DiscoveryFragment.mList.
        AjaxParams params = new AjaxParams();
        CommonParser parser = new CommonParser(this);
        parser.setDialogShow(false);
        params.put("u_id", SharedPrefrenceUtil.getInstance().getString("user_id"));
        params.put("u_os", String.valueOf(2));
        params.put("u_version", getResources().getString(R.string.version_name));
        getFinalHttp().get(Constants.ServiceURL.URL_GET_AD, params, parser);
        parser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {
            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                LogUtil.showE(result);
                JsonResultBean resultBean = ResultUtil.parserJson(result);
                Gson gson = new Gson();
                try {
                    JSONObject jo = new JSONObject(resultBean.getResult());
                    String s_keyword = jo.optString("s_keyword");
                    // s_keyword holds a key, not the data itself. Two characters are cut from each
                    // end, and what remains names the field that holds the ad list. For a
                    // seven-character value, substring(2, 5) keeps the middle three. Values of two
                    // characters or fewer leave DiscoveryFragment.mList unchanged.
                    if (s_keyword.length() > 2) {
                        s_keyword = TextUtils.substring(s_keyword, 2, s_keyword.length() - 2);
                        Type lt = new TypeToken<List<AdBean>>() {
                        }.getType();
                        // Gson reads that field as a list of AdBean into DiscoveryFragment's
                        // static mList.
                        DiscoveryFragment.mList = gson.fromJson(jo.optString(s_keyword), lt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
            }
        });
    }

    /**
     * 获取home页（通讯录，发现，我的）各个模块的红点状态
     */
    public void getRedPointState() {
        // Posts an empty JSON request to the red-point URL, with no dialog and no timeout message.
        CommonParser parser = new CommonParser(getActivity());
        parser.setShowTimeOutInfo(false);
        parser.setDialogShow(false);
        FinalHttp fh = getHTTP();
        fh.postJson(Constants.ServiceURL.URL_RED_POINT, null, parser);
        parser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                LogUtil.showE(result);
                JsonResultBean resultBean = ResultUtil.parserJson(result);
                Gson gson = new Gson();
                try {
                    // The result must be a JSON array. It is turned back into text so Gson can map
                    // it to RedPointBean objects for parseRedPointStateData.
                    JSONArray jo = new JSONArray(resultBean.getResult());
                    Type lt = new TypeToken<List<RedPointBean>>() {
                    }.getType();
                    List<RedPointBean> rpbList = gson.fromJson(jo.toString(), lt);
                    parseRedPointStateData(rpbList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
            }
        });
    }

    /**
     * 解析小红点状态数据，根据数组中返回的状态码保存相关的值，然后刷新小红点显示；
     * 没有返回数据时清除备份提醒和推荐好友的状态
     */
    private void parseRedPointStateData(List<RedPointBean> rpbList) {
        // Each listed state code only ever sets its flag to true, and unlisted codes are ignored.
        // Only a null or empty list clears flags here, namely "remind_backup" and
        // "recommend_friend".
        if (rpbList != null && rpbList.size() > 0) {
            for (RedPointBean bean : rpbList) {
                switch (bean.getState()) {
                    case 1:
                        SharedPrefrenceUtil.getInstance().setBoolean("new_friend_action", true);
                        break;
                    case 16:
                        SharedPrefrenceUtil.getInstance().setBoolean("new_regist_friend", true);
                        break;
                    case 8:
                        SharedPrefrenceUtil.getInstance().setBoolean("my_visitor_action", true);
                        break;
                    case 4:
                        SharedPrefrenceUtil.getInstance().setBoolean("friend_active_action", true);
                        break;
                    case 5:
                        SharedPrefrenceUtil.getInstance().setBoolean("recommend_friend", true);
                        break;
                    case 32:
                        SharedPrefrenceUtil.getInstance().setBoolean("remind_backup", true);
                        break;
                    case 2:
                        // State 2 also stores the conflict count, parsed from the bean's text with
                        // Integer.parseInt.
                        SharedPrefrenceUtil.getInstance().setBoolean("compare_contacts_action", true);
                        SharedPrefrenceUtil.getInstance()
                                .setInt("cloud_conflict_num", Integer.parseInt(bean.getConflicts()));
                        break;
                    default:
                        break;
                }
            }
        } else {
            SharedPrefrenceUtil.getInstance().setBoolean("remind_backup", false);
            SharedPrefrenceUtil.getInstance().setBoolean("recommend_friend", false);
        }
        // Refreshes the tab dots, then asks the contacts and mine fragments to refresh their own
        // indicators.
        setRedIconStats();
        mContactsFragment.setRecommondRedPoint();
        mMineFragment.checkNotificationIcon();
    }

    /**
     * 云通讯消息状态监听
     * 1，未读取消息统计
     */
    @Override
    public void messageStatusChange() {
        unReadMessage();
    }

    /**
     * 收到消息
     */
    @Override
    public void messageRecive(IMMessageBean imMessageBean) {
        unReadMessage();
    }

    /**
     * Both IM callbacks end here. The tab badge is recomputed from IMManager's unread total,
     * showing "99+" above 99 and hiding the badge at zero.
     */
    private void unReadMessage() {
        int unReadCount = IMManager.getInstance().getUnReadMessage();
        if (IMManager.getInstance().getUnReadMessage() > 0) {
            if (unReadCount > 99) {
                mUnreadCount.setText("99+");
            } else {
                mUnreadCount.setText(unReadCount + "");
            }
            mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mUnreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前联系人列表的类型
     */
    public void setCurrentListType() {
        // Applies the list type again only when the switch's checked button differs from
        // mSwitchId. As in bindListener, 0 means all contacts and 1 means registered contacts
        // only.
        int checkendId = mSwitch.getCheckedRadioButtonId();
        if (mSwitchId != checkendId) {
            switch (checkendId) {
                case R.id.all_contact_rb:
                    ContactManager.getInstance().setListType(0, getActivity());
                    break;
                case R.id.registerd_rb:
                    ContactManager.getInstance().setListType(1, getActivity());
                    break;
            }
        }
    }

    /**
     * 设置标题栏的背景，背景为c1时隐藏顶部分割线
     *
     * @param uncolor
     */
    public void setTitleBarBackground(int uncolor) {
        // mTitleBar is normally found in onCreateActivity; if it is still null, it is looked up
        // under titlebar_layout.
        if (mTitleBar == null) {
            mTitleBar = (LinearLayout) findViewById(R.id.titlebar_layout);
        }

        mTitleBar.setBackgroundResource(uncolor);
        // The argument is a resource id, so the comparison is against the R.color.c1 id itself,
        // not against a color value.
        if (uncolor == R.color.c1) {
            findViewById(R.id.view_top_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_top_line).setVisibility(View.VISIBLE);
        }
    }

    public void setTitleTxtColor(int rid) {
        mTitleTextView.setTextColor(rid);
    }

    /**
     * 设置titlebar的透明度
     *
     * @param progress
     */
    public void setTitleBarBackgroundAlpha(int progress) {
        if (mTitleBar == null) {
            mTitleBar = (LinearLayout) findViewById(R.id.titlebar_layout);
        }
        // Changes the alpha of the bar's current background drawable; Drawable alpha runs from 0
        // (clear) to 255 (opaque).
        mTitleBar.getBackground().setAlpha(progress);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only restarts fetch the red-dot states from the server; a first start relies on the
        // stored flags that onResume reads.
        getRedPointState();
    }
}
