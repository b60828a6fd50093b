/*
 * Builds the tools ("discovery") tab: a grid of thirteen function entries, each of which opens its
 * own screen, and an optional banner of ads. onFragmentCreate looks up the views, fills in each
 * entry's icon and label through FunctionBean, sets up the ad pager and binds the clicks. A set of
 * preference flags links onClick and checkFunctionNotification: opening certain entries clears
 * their flag, and later resume or unhide passes re-read the flags through showNotification. The
 * fragment also recolours the host MainTabActivity's title bar as it is shown or hidden, and it
 * pauses or resumes the banner's auto-scroll.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.modle.adapter.AdPagerAdapter;
import com.cloud.addressbook.modle.bean.AdBean;
import com.cloud.addressbook.modle.contactscard.AppMasterCalculationActivity;
import com.cloud.addressbook.modle.contactscard.BirthdayListActivity;
import com.cloud.addressbook.modle.contactscard.ContactsGroupActivity;
import com.cloud.addressbook.modle.contactscard.StopListActivity;
import com.cloud.addressbook.modle.contactscard.UserBizCardActivity;
import com.cloud.addressbook.modle.discovery.backup.BackupManageActivity;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.mine.MergeDeviceContactListActivity;
import com.cloud.addressbook.modle.mine.ServerConflictedListActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.widget.ui.AutoScrollViewPager;
import com.cloud.addressbook.widget.ui.FunctionBean;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscoveryFragment extends BaseTitleFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    protected static final String TAG = "DiscoveryFragment";
    /**
     * The ad list is shared by all instances because it is static. initAds reads its size once, at
     * creation, to decide whether the banner appears at all.
     */
    public static List<AdBean> mList = new ArrayList<AdBean>();

    private RelativeLayout mManageLayout;
    private RelativeLayout mGourpChangeLayout;
    private RelativeLayout mCircleLayout;
    private RelativeLayout mBackupManageLayout;// 备份
    private RelativeLayout mImportContactsLayout; // 导入通讯录
    private RelativeLayout mMyNameCardLayout; // 我的名片
    private RelativeLayout mHandleConflictContact; // 处理冲突联系人
    private RelativeLayout mCheckMulityContact; // 检查重复联系人
    private RelativeLayout mSendGroupSms; // 群发信息
    private RelativeLayout mMasterStatistics; // 大师统计
    private RelativeLayout mRemindBirthday; // 生日提醒
    private RelativeLayout mBlockListLayout;
    private RelativeLayout mHandoutCardLayout; // 递名片
    private LinearLayout mDotsHolder;
    private LinearLayout mOneKeyOptimise;
    private FrameLayout mAdParent;
    /**
     * This value is passed to new Date(long), so it is treated as epoch milliseconds. Zero means
     * no check is stored.
     */
    private long mLastHealthCheckTime;
    private TextView mLastHealthCheckTimeView;
    private ScrollView mParentLayout;
    private ArrayList<FunctionBean> funcList;

    private SharedPrefrenceUtil mSharePUtil;

    private MainTabActivity parentActivity;

    private AutoScrollViewPager mAimeiAds;
    private AdPagerAdapter mPagerAdapter;
    /**
     * These two values index the dot views in mDotsHolder. Both start at 0 because initDots marks
     * dot 0 as checked and the pager starts on item 0.
     */
    int oldIndex = 0;
    int curIndex = 0;

    @Override
    public int setCurrentView() {
        return R.layout.fragment_tools;
    }

    @Override
    public void onFragmentCreate() {
        // Every lookup has to finish before initView and bindingListener run, because both of
        // those dereference these fields.
        mManageLayout = (RelativeLayout) findViewById(R.id.manage_contacts_layout);
        mGourpChangeLayout = (RelativeLayout) findViewById(R.id.group_change_card_layout);
        mCircleLayout = (RelativeLayout) findViewById(R.id.circle_layout);
        mBackupManageLayout = (RelativeLayout) findViewById(R.id.backup_manage_layout);
        mImportContactsLayout = (RelativeLayout) findViewById(R.id.import_contacts_layout);
        mHandleConflictContact = (RelativeLayout) findViewById(R.id.rl_handle_conflict_contact);
        mCheckMulityContact = (RelativeLayout) findViewById(R.id.rl_check_mulity_contact);
        mRemindBirthday = (RelativeLayout) findViewById(R.id.rl_remind_birthday);
        mMasterStatistics = (RelativeLayout) findViewById(R.id.rl_master_statistics);
        mSendGroupSms = (RelativeLayout) findViewById(R.id.rl_send_group_sms);
        mBlockListLayout = (RelativeLayout) findViewById(R.id.rl_block_list);
        mMyNameCardLayout = (RelativeLayout) findViewById(R.id.my_namecard_layout);
        mHandoutCardLayout = (RelativeLayout) findViewById(R.id.rl_handout_card);
        mAimeiAds = (AutoScrollViewPager) findViewById(R.id.vp_amad);
        mDotsHolder = (LinearLayout) findViewById(R.id.ll_dot_holder);
        mOneKeyOptimise = (LinearLayout) findViewById(R.id.ll_one_touch_optimise);
        mAdParent = (FrameLayout) findViewById(R.id.fl_ad_parent);
        mLastHealthCheckTimeView = (TextView) findViewById(R.id.tv_last_check_health_time);
        mParentLayout = (ScrollView) findViewById(R.id.sv_parent);
        // The cast requires the host to be a MainTabActivity; any other host throws
        // ClassCastException here.
        parentActivity = (MainTabActivity) getActivity();
        mSharePUtil = SharedPrefrenceUtil.getInstance();

        // initView builds funcList. onResume and onHiddenChanged both iterate that list, so they
        // depend on this call having run.
        initView();
        bindingListener();
    }

    private void bindingListener() {
        mManageLayout.setOnClickListener(this);
        mGourpChangeLayout.setOnClickListener(this);
        mCircleLayout.setOnClickListener(this);
        mBackupManageLayout.setOnClickListener(this);
        mImportContactsLayout.setOnClickListener(this);
        mHandleConflictContact.setOnClickListener(this);
        mCheckMulityContact.setOnClickListener(this);
        mRemindBirthday.setOnClickListener(this);
        mMasterStatistics.setOnClickListener(this);
        mOneKeyOptimise.setOnClickListener(this);
        mSendGroupSms.setOnClickListener(this);
        mBlockListLayout.setOnClickListener(this);
        mMyNameCardLayout.setOnClickListener(this);
        mHandoutCardLayout.setOnClickListener(this);
        // Puts the title bar into the shown-tab colours: c1 background with white text. The
        // non-hidden branch of onHiddenChanged restores the same colours.
        parentActivity.setTitleBarBackground(R.color.c1);
        parentActivity.setTitleBarBackgroundAlpha(255);
        parentActivity.setTitleTxtColor(getResources().getColor(R.color.white));
    }

    private void initView() {
        // Each entry pairs an icon resource and a name resource with the layout that displays
        // them. The name resource also works as the key that checkFunctionNotification switches
        // on.
        funcList = new ArrayList<FunctionBean>();
        funcList.add(new FunctionBean(R.drawable.backup_manage_icon, R.string.backup_manage, mBackupManageLayout));
        funcList.add(new FunctionBean(R.drawable.import_contact_icon, R.string.import_contacts, mImportContactsLayout));
        funcList.add(new FunctionBean(R.drawable.contacts_select, R.string.phone_blacklist, mManageLayout));
        funcList.add(new FunctionBean(R.drawable.ic_handle_confilc_contact, R.string.handle_conflict_contact,
                mHandleConflictContact));
        funcList.add(new FunctionBean(R.drawable.ic_check_mulity_contact, R.string.check_mulity_contact,
                mCheckMulityContact));
        funcList.add(new FunctionBean(R.drawable.block_list, R.string.contacts_be_keep_from, mBlockListLayout));
        funcList.add(new FunctionBean(R.drawable.ic_remind_birthday, R.string.birthday_notify_btntext, mRemindBirthday));
        funcList.add(new FunctionBean(R.drawable.ic_master_statistics, R.string.cloud_master_btntext,
                mMasterStatistics));
        funcList.add(new FunctionBean(R.drawable.ic_group_send_sms, R.string.send_group_message, mSendGroupSms));
        funcList.add(new FunctionBean(R.drawable.circle_icon, R.string.my_circle, mCircleLayout));
        funcList.add(new FunctionBean(R.drawable.group_c_card_icon, R.string.group_change, mGourpChangeLayout));
        funcList.add(new FunctionBean(R.drawable.handout_card_icon, R.string.handout_card, mHandoutCardLayout));
        funcList.add(new FunctionBean(R.drawable.my_card, R.string.user_bizcard_title, mMyNameCardLayout));

        for (int i = 0; i < funcList.size(); i++) {
            fillContent(funcList.get(i));
        }

        initAds();
    }

    private void fillContent(FunctionBean func) {
        // Relies on each holder's layout order: child 0 must be an ImageView and child 1 a
        // TextView, or the casts throw ClassCastException. The icon is forced visible in case the
        // layout hides it.
        ImageView icon = (ImageView) func.getHolder().getChildAt(0);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(func.getIconRes());
        ((TextView) func.getHolder().getChildAt(1)).setText(getString(func.getFuncNameRes()));
    }

    /**
     * 功能更新提示
     */
    private void checkFunctionNotification(FunctionBean func) {
        // Seven of the thirteen entries have a flag key; the others match no case and are left
        // untouched. Each key here is cleared by the matching branch of onClick.
        switch (func.getFuncNameRes()) {
        case R.string.phone_blacklist:
            func.showNotification(mSharePUtil.getBoolean("notify_phone_block"));
            break;
        case R.string.import_contacts:
            func.showNotification(mSharePUtil.getBoolean("notify_sync_contact"));
            break;
        case R.string.my_circle:
            func.showNotification(mSharePUtil.getBoolean("notify_friend_circle"));
            break;
        case R.string.backup_manage:
            func.showNotification(mSharePUtil.getBoolean("notify_backup_manage"));
            break;
        case R.string.send_group_message:
            func.showNotification(mSharePUtil.getBoolean("notify_group_sms_msg"));
            break;
        case R.string.birthday_notify_btntext:
            func.showNotification(mSharePUtil.getBoolean("notify_birthday_remind"));
            break;
        case R.string.cloud_master_btntext:
            func.showNotification(mSharePUtil.getBoolean("notify_app_master_calc"));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch launches its screen first and then, for the seven flagged entries, stores
        // false under that entry's key. The next onResume or unhide therefore passes false to
        // showNotification for it. Clicks from views not listed here do nothing.
        switch (v.getId()) {
        case R.id.circle_layout:
            startActivity(new Intent(getActivity(), SocialCircleActivity.class));
            mSharePUtil.setBoolean("notify_friend_circle", false);
            break;
        case R.id.manage_contacts_layout:
            startActivity(new Intent(getActivity(), TelphonePrevetionActivity.class));
            mSharePUtil.setBoolean("notify_phone_block", false);
            break;
        case R.id.backup_manage_layout:
            startActivity(new Intent(getActivity(), BackupManageActivity.class));
            mSharePUtil.setBoolean("notify_backup_manage", false);

            break;
        case R.id.import_contacts_layout:
            startActivity(new Intent(getActivity(), SyncContactNActivity.class));
            mSharePUtil.setBoolean("notify_sync_contact", false);
            break;
        case R.id.group_change_card_layout:
            startActivity(new Intent(getActivity(), GroupChangeCardActivity.class));

            break;
        case R.id.rl_handout_card:
            startActivity(new Intent(getActivity(), HandoutCardActivity.class));

            break;
        // This entry is a LinearLayout bound in bindingListener but never added to funcList.
        // Because of that it gets no icon or label from fillContent and no notification check.
        case R.id.ll_one_touch_optimise:
            startActivity(new Intent(getActivity(), ContactsDocterNActivity.class));

            break;
        case R.id.rl_handle_conflict_contact:
            startActivity(new Intent(getActivity(), ServerConflictedListActivity.class));
            break;
        case R.id.rl_check_mulity_contact:
            startActivity(new Intent(getActivity(), MergeDeviceContactListActivity.class));
            break;
        case R.id.rl_block_list:
            startActivity(new Intent(getActivity(), StopListActivity.class));
            break;
        case R.id.rl_remind_birthday:
            startActivity(new Intent(getActivity(), BirthdayListActivity.class));
            mSharePUtil.setBoolean("notify_birthday_remind", false);
            break;
        case R.id.rl_master_statistics:
            startActivity(new Intent(getActivity(), AppMasterCalculationActivity.class));
            mSharePUtil.setBoolean("notify_app_master_calc", false);
            break;
        case R.id.rl_send_group_sms:
            startActivity(new Intent(getActivity(), ContactsGroupActivity.class));
            mSharePUtil.setBoolean("notify_group_sms_msg", false);
            break;
        case R.id.my_namecard_layout:
            startActivity(new Intent(getActivity(), UserBizCardActivity.class));
            break;
        }

    }

    @Override
    public boolean handleBackPressed() {

        // Returns false for every back press; the fragment does no back handling of its own.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoveryFragment"); // 统计页面
        // The stored time is read again on every resume, so a check recorded elsewhere shows up
        // once the user returns to this tab.
        mLastHealthCheckTime = SharedPrefrenceUtil.getInstance().getLong("health_check_time", 0);

        if (mLastHealthCheckTime != 0) {
            // The header becomes the last-check label followed by the timestamp, formatted as
            // year.month.day hour:minute:second with a fixed Chinese locale. When no time is
            // stored, the header shows a fixed prompt instead.
            mLastHealthCheckTimeView.setText(getResources().getString(R.string.last_check_health_time)
                    + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(new Date(mLastHealthCheckTime)));
        } else {
            mLastHealthCheckTimeView.setText(R.string.have_below_functions);
        }
        mLastHealthCheckTimeView.setTextColor(getResources().getColor(R.color.white));
        // Re-reads every flag so that any entry opened since the last pass is refreshed.
        for (int i = 0; i < funcList.size(); i++) {
            checkFunctionNotification(funcList.get(i));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoveryFragment");
        // The null check covers a layout without the pager. Auto-scroll restarts only in
        // onHiddenChanged(false) and in initAds, not in onResume.
        if (mAimeiAds != null) {
            mAimeiAds.stopAutoScroll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding swaps the title bar to a white background with c1 text, presumably for the next
        // tab. Showing restores the c1/white scheme that bindingListener set.
        if (hidden) {
            parentActivity.setTitleBarBackground(R.color.white);
            parentActivity.setTitleBarBackgroundAlpha(255);
            parentActivity.setTitleTxtColor(getResources().getColor(R.color.c1));
            if (mAimeiAds != null) {
                mAimeiAds.stopAutoScroll();
            }
        } else {
            parentActivity.setTitleBarBackground(R.color.c1);
            parentActivity.setTitleBarBackgroundAlpha(255);
            parentActivity.setTitleTxtColor(getResources().getColor(R.color.white));
            // Scrolls the page back to the top each time the tab is shown again.
            mParentLayout.fullScroll(ScrollView.FOCUS_UP);
            if (mAimeiAds != null) {
                mAimeiAds.startAutoScroll();
            }
            for (int i = 0; i < funcList.size(); i++) {
                checkFunctionNotification(funcList.get(i));
            }
        }
    }

    private void initAds() {
        // With no ads, the whole banner container is hidden and no adapter is created.
        if (mList.size() == 0) {
            mAdParent.setVisibility(View.GONE);
        } else {
            mAdParent.setVisibility(View.VISIBLE);
            mPagerAdapter = new AdPagerAdapter(getActivity(), mList);
            mAimeiAds.setAdapter(mPagerAdapter);
            mAimeiAds.setCurrentItem(0);
            // A single ad is shown as a static page: it gets no dots, no page listener and no
            // auto-scroll. The modulo in onPageSelected therefore only runs with two or more ads.
            if (mList.size() > 1) {
                initDots(mList.size());
                mAimeiAds.addOnPageChangeListener(this);
                // Pager configuration and the first startAutoScroll run on a newly started thread
                // rather than the calling one. The pager is set to cycle, advance in direction 1
                // at an interval of 2000, stop while touched and animate at the borders.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mAimeiAds.setInterval(2000);
                        mAimeiAds.setDirection(1);
                        mAimeiAds.setCycle(true);
                        mAimeiAds.setAutoScrollDurationFactor(3);
                        mAimeiAds.setStopScrollWhenTouch(true);
                        mAimeiAds.setBorderAnimation(true);
                        mAimeiAds.startAutoScroll();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The modulo maps any position the pager reports onto a dot index. For example, with 3 ads
        // and position 7, curIndex is 7 % 3 = 1, so the second dot is checked and the previously
        // checked dot is cleared.
        curIndex = position % mList.size();
        mDotsHolder.getChildAt(curIndex).setBackgroundResource(R.drawable.pager_checked_icon);
        mDotsHolder.getChildAt(oldIndex).setBackgroundResource(R.drawable.pager_unchecked_icon);
        // Stores the current index so the next selection knows which dot to clear.
        oldIndex = curIndex;
    }

    private void initDots(int size) {
        // The width, height and margin values are raw pixels, because LinearLayout.LayoutParams
        // takes pixel sizes. Every dot shares this one params object.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(12, 12);
        mParams.leftMargin = 8;
        for (int i = 0; i < size; i++) {
            View view = new View(getActivity());
            view.setLayoutParams(mParams);
            // Only the first dot starts checked, which matches setCurrentItem(0) and the initial
            // oldIndex of 0.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.pager_checked_icon);
            } else {
                view.setBackgroundResource(R.drawable.pager_unchecked_icon);
            }
            // Dots are appended to whatever is already in the holder. The dot at index i therefore
            // lines up with ad i only if the holder starts empty.
            mDotsHolder.addView(view);
        }
    }
}
