/*
 * Lets the user view and edit one contact's birthday and its reminder settings, then saves them to
 * the server and to local storage. initView loads the contact according to how the screen was
 * opened, parses the stored reminder string, and wires two bottom dialogs: one holds a LunarView
 * date picker, the other holds hour and minute wheels. Picking a date updates mBirthday and
 * mBirthflag and redraws the birthday texts, while the reminder switch and day checkboxes keep
 * mSelectRow and mRemindTime in step. Saving or deleting goes through postBirtdayData. Its parser
 * callback updates the local contact or reminder record and sets or clears the alarm, and its end
 * callback returns a result or navigates by opening source before finishing.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomStyleDialog;
import com.cloud.addressbook.im.manager.BirthRemindManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BirthRemindBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.lunarsolar.Constellation;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;
import com.cloud.addressbook.util.lunarsolar.LunarSolarStringUtil;
import com.cloud.addressbook.util.lunarsolar.LunarView;
import com.cloud.addressbook.widget.ui.CheckItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the checkbox listener so that every reminder-day checkbox leads into
 * onCheckedChanged, which recomputes mSelectRow.
 */
public class BirthdayActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Page name passed to the analytics agent in onResume and onPause.
     */
    protected static final String TAG = BirthdayActivity.class.getSimpleName();
    /**
     * 从推荐提醒界面过来
     */
    public static final int FROM_RECOMMEND_BIRTHDAY = 10;
    /**
     * 从新建生日界面过来
     */
    public static final int FROM_NEW_BIRTHDAY = 11;
    /**
     * 从详情过来
     */
    public static final int FROM_DETAIL_BIRTHDAY = 12;

    private FinalBitmap mFinalBitmap;
    private TextView mIconText;
    private TextView mContactName;
    private TextView mConstellationTextView;
    private LinearLayout mBirthdayLayout;
    private LinearLayout mDeleteLayout;
    private TextView mMyBirthday;
    private TextView mContactBirthday;
    private TextView mSolarLunarTime;
    private ImageView mSexImage;
    private BottomStyleDialog mBottomStyleDialog;
    private BottomStyleDialog mTimeDialog;
    private LinearLayout mRingTimeLayout;

    private Button mDeleteButton;
    /**
     * 提醒时间
     */
    private LinearLayout mItemLayout;

    private CheckBox mCheckCurrent;
    private CheckBox mCheckOne;
    private CheckBox mCheckThree;
    private CheckBox mCheckSeven;
    private CheckItemView mTrun;
    private WheelView mHourWheelView;
    private WheelView mMinuteWheelView;
    private TextView mRemindText;

    /**
     * 是否删除了生日信息
     */
    private boolean isDelete;
    /**
     * Reminder-day mask that getCheckCount sums from the weights 1, 2, 8 and 16; 0 means no
     * reminder. It is saved as the part before ';' in the bdalarm string.
     */
    private int mSelectRow;
    /**
     * Birthday string as chosen in LunarView; empty after delete, which postBirtdayData treats as
     * a reason to clear the alarm.
     */
    private String mBirthday;
    /**
     * 0 for a solar date, 1 for a lunar date, plus 2 when LunarView hides the year, as set in
     * onSelect.
     */
    private int mBirthflag;
    /**
     * Reminder text in the form mask;time, e.g. 17;09:00.
     */
    private String mBdalarm;
    private String contactId;
    private ContactListBean mContactListBean;
    private LunarView lunarView;
    private HourWheelAdapter mHourWheelAdapter;
    private MinuteWheelAdapter mMinuteWheelAdapter;
    /**
     * Reminder time as HH:mm, or empty when there is no reminder; it is posted after the ';'.
     */
    private String mRemindTime = "";
    /**
     * Wheel position state, where -1 means no time was parsed. mHour holds the clock hour, one
     * more than the hour wheel index.
     */
    private int mHour;
    private int mMinute;
    /**
     * Item text size applied in configureTextView; SCROLL_TEXT_SIZE is the size handed to each
     * adapter through setTextSize.
     */
    private final int TEXT_SIZE = 16;
    private final int SCROLL_TEXT_SIZE = 28;
    private int fromtag;
    /**
     * Request code matched in onActivityResult.
     */
    private static final int REMIND_INTENT = 1;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.contact_detail_birthday_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {
        // Save path. Because isDel is false, postBirtdayData requires a birthday to be set.
        isDelete = false;
        postBirtdayData(false);
    }

    /**
     * 提交服务器
     */
    private void postBirtdayData(boolean isDel) {
        // Both callbacks are attached to this parser, which is passed to postJson below; no local
        // record changes before the request is made.
        CommonParser commonParser = new CommonParser(getActivity());
        commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {

            @Override
            public void onDataParser(String data) {
                // A contact known to ContactManager is updated through its stored copy, fetched
                // again by id, so the edit lands on the managed instance.
                if (ContactManager.getInstance().contactIsExist(mContactListBean)) {
                    ContactListBean contactListBean = ContactManager.getInstance().getContactById(
                            mContactListBean.getId());
                    contactListBean.setBirthday(mBirthday);
                    contactListBean.setBirthflag(mBirthflag);
                    // Same mask;time form as the posted bdalarm, e.g. 17;09:00.
                    contactListBean.setBdalarm(mSelectRow + ";" + mRemindTime);
                    mContactListBean = contactListBean;
                    ContactManager.getInstance().modifyContact(contactListBean, getActivity());
                    // An empty birthday, as after delete, removes the alarm instead of scheduling
                    // one.
                    if (TextUtils.isEmpty(mBirthday)) {
                        AlarmUtil.clearAlarm(getActivity(), mContactListBean);
                    } else {
                        AlarmUtil.setAlarm(getActivity(), mContactListBean);
                    }
                } else {
                    // A contact not held by ContactManager, such as one passed in serialized form,
                    // keeps its reminder in BirthRemindManager, which is checked by cid.
                    mContactListBean.setBirthday(mBirthday);
                    mContactListBean.setBirthflag(mBirthflag);
                    mContactListBean.setBdalarm(mSelectRow + ";" + mRemindTime);
                    BirthRemindBean birthRemindBean = mContactListBean.getBirthRemindBean();
                    if (BirthRemindManager.getInstance().isExist(mContactListBean.getCid())) {
                        BirthRemindManager.getInstance().updataRemindBean(getActivity(),
                                birthRemindBean);
                    } else {
                        // A new reminder gets its alarm id from a counter stored per user. If the
                        // stored value is 4, this bean gets 5 and 5 is written back, so the next
                        // new reminder gets 6.
                        int ringId = SharedPrefrenceUtil.getInstance().getInt(
                                contactId + "ring_count_id");
                        ringId ++;
                        birthRemindBean.setAlarmIdFlag(ringId);
                        BirthRemindManager.getInstance().addRemindBean(getActivity(),
                                birthRemindBean);

                        SharedPrefrenceUtil.getInstance().setInt(contactId + "ring_count_id",
                                ringId);
                    }
                    // The reminder bean is set back on the contact before the alarm call below
                    // reads the contact.
                    mContactListBean.setBirthRemindBean(birthRemindBean);

                    if (TextUtils.isEmpty(mBirthday)) {
                        AlarmUtil.clearAlarm(getActivity(), mContactListBean);
                    } else {
                        AlarmUtil.setAlarm(getActivity(), mContactListBean);
                    }

                    // Tells the contact list listeners of the change, for the list type currently
                    // in use.
                    ContactManager.getInstance().notifyListener(getActivity(),
                            ContactManager.getInstance().getListType(),
                            null);
                }

            }

        });
        commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

            @Override
            public void onAsyncEnd(String result, Object[] results, int tag) {
                // Result routing depends on how the screen was opened, and every branch ends in
                // finish().
                Intent intent = new Intent();
                if (fromtag == FROM_DETAIL_BIRTHDAY) {
                    // A detail caller gets the whole updated bean back.
                    intent.putExtra(getIntentValueTag(), mContactListBean);
                    setResult(RESULT_OK, intent);
                } else if (fromtag == FROM_NEW_BIRTHDAY) {
                    // The new-birthday flow jumps to BirthdayListActivity with the contact id.
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task
                    // and drops the activities above it.
                    intent.putExtra(getIntentValueTag(), mContactListBean.getId());
                    intent.setClass(getAppApplication(), BirthdayListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    // Other callers get the id, or the cid when the contact has no id, matching
                    // the key the request used.
                    if (!TextUtils.isEmpty(mContactListBean.getId())) {
                        intent.putExtra(getIntentValueTag(), mContactListBean.getId());
                    } else {
                        intent.putExtra(getIntentValueTag(), mContactListBean.getCid());
                    }
                    setResult(RESULT_OK, intent);
                }

                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

            }
        });
        // The checks run in order. A birthday is required unless deleting, and a reminder time is
        // required only when some day is selected (mSelectRow != 0). Delete sets row 0 and time
        // 09:00, so it passes both checks.
        if (TextUtils.isEmpty(mBirthday) && !isDel) {
            ToastUtil.showMsg(R.string.set_birthday_please);
        } else if (TextUtils.isEmpty(mRemindTime) && mSelectRow != 0) {
            ToastUtil.showMsg(R.string.ring_time_set_please);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // Example: mask 17 and time 09:00 send bdalarm 17;09:00.
                jsonObject.put("bdalarm", mSelectRow + ";" + mRemindTime);
                jsonObject.put("birthflag", mBirthflag);
                jsonObject.put("birthday", mBirthday);
                // A contact without an id is sent by its cid under the key uid.
                if (TextUtils.isEmpty(mContactListBean.getId())) {
                    jsonObject.put("uid", mContactListBean.getCid());
                } else {
                    jsonObject.put("id", mContactListBean.getId());
                }
                getFinalHttp().postJson(Constants.ServiceURL.URL_UPDATA_BIRTHDAY,
                        jsonObject, commonParser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {

        // The default of 0 matches no FROM_ constant and falls to the default branch, as
        // FROM_DETAIL_BIRTHDAY does.
        fromtag = getIntent().getIntExtra(
                getIntentTag(), 0);
        mDeleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        switch (fromtag) {
            case FROM_NEW_BIRTHDAY:
                // The new-birthday flow passes only an id, which is resolved through
                // ContactManager; the other flows pass a serialized bean.
                mContactListBean = ContactManager.getInstance().getContactById(getIntent().getStringExtra(getIntentValueTag()));
                // The delete area is hidden for the new and recommend flows; only the default
                // branch keeps it visible.
                mDeleteLayout.setVisibility(View.GONE);
                break;
            case FROM_RECOMMEND_BIRTHDAY:
                mContactListBean = (ContactListBean) getIntent().getSerializableExtra(
                        getIntentValueTag());
                mDeleteLayout.setVisibility(View.GONE);
                break;
            default:
                mContactListBean = (ContactListBean) getIntent().getSerializableExtra(
                        getIntentValueTag());
                break;
        }


        // Current user id from preferences; postBirtdayData uses it as the prefix of the ring
        // counter key.
        contactId = SharedPrefrenceUtil.getInstance().getString("user_id");
        // 提醒我
        View trunView = findViewById(R.id.ring_time_trun);
        mTrun = new CheckItemView(trunView);
        mTrun.setTitleColor(getResources().getColor(R.color.d));
        // Turning the switch on shows the pickers with 09:00 and preselects the same-day and
        // seven-day boxes. Each setChecked fires onCheckedChanged, so mSelectRow ends as 1 + 16 =
        // 17. Boxes are checked before others are unchecked, so getCheckCount never finds all four
        // off midway and switches the reminder back off.
        mTrun.setCheckButtonOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTrun.getButtonCheck()) {
                    mItemLayout.setVisibility(View.VISIBLE);
                    mRingTimeLayout.setVisibility(View.VISIBLE);
                    mRemindTime = "09:00";
                    mRemindText.setText(mRemindTime);
                    mCheckSeven.setChecked(true);
                    mCheckCurrent.setChecked(true);
                    mCheckOne.setChecked(false);
                    mCheckThree.setChecked(false);
                } else {
                    // Turning the switch off zeroes the mask first. Unchecking the boxes then
                    // fires onCheckedChanged, which still yields 0 because the switch is off, and
                    // clears mRemindTime again when the last box goes off.
                    mSelectRow = 0;
                    mRemindTime = "";
                    mRemindText.setText(R.string.no_remind);
                    mItemLayout.setVisibility(View.GONE);
                    mRingTimeLayout.setVisibility(View.GONE);
                    mCheckCurrent.setChecked(false);
                    mCheckOne.setChecked(false);
                    mCheckThree.setChecked(false);
                    mCheckSeven.setChecked(false);

                }
            }
        });
        // Hour and minute wheels, hosted in mTimeDialog and wired up by initTimeView.
        View timeView = View.inflate(getActivity(), R.layout.time_layout, null);

        mFinalBitmap = FinalBitmap.create(getActivity());
        mBottomStyleDialog = new BottomStyleDialog(getActivity());
        mBottomStyleDialog.setCancelable(true);
        mSexImage = (ImageView) findViewById(R.id.sex_icon);
        mIconText = (TextView) findViewById(R.id.icon_tv);
        mItemLayout = (LinearLayout) findViewById(R.id.item_select_layout);
        mDeleteButton = (Button) findViewById(R.id.delete_button);
        mContactName = (TextView) findViewById(R.id.name_text);
        mConstellationTextView = (TextView) findViewById(R.id.constellation);
        mRingTimeLayout = (LinearLayout) findViewById(R.id.ring_time_layout);
        mBirthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        mSolarLunarTime = (TextView) findViewById(R.id.solar_lunar_day);
        mCheckCurrent = (CheckBox) findViewById(R.id.current_day);
        mCheckOne = (CheckBox) findViewById(R.id.one_day);
        mCheckThree = (CheckBox) findViewById(R.id.three_day);
        mCheckSeven = (CheckBox) findViewById(R.id.seven_day);

        // Closing the date dialog resets the picker to the current mBirthday and mBirthflag.
        mBottomStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lunarView.setDefaultDate(mBirthday, mBirthflag);
            }
        });
        mCheckCurrent.setOnCheckedChangeListener(this);
        mCheckOne.setOnCheckedChangeListener(this);
        mCheckThree.setOnCheckedChangeListener(this);
        mCheckSeven.setOnCheckedChangeListener(this);
        mTimeDialog = new BottomStyleDialog(getActivity());
        // Closing the time dialog moves the wheels back to mHour and mMinute.
        mTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setCurrentItem();
            }
        });
        mRemindText = (TextView) findViewById(R.id.ring_time_text);
        mContactBirthday = (TextView) findViewById(R.id.birthday_text);
        mMyBirthday = (TextView) findViewById(R.id.between_time_text);
        String imagePath = mContactListBean.getImageUrl();
        mBirthflag = mContactListBean.getBirthflag();

        // Parses mask;time, so 17;09:00 gives mSelectRow 17 and mRemindTime 09:00. A string with
        // no ';' sets only the mask and leaves the time as initialized.
        mBdalarm = mContactListBean.getBdalarm();
        if (!TextUtils.isEmpty(mBdalarm)) {
            String[] string = mBdalarm.split(";");
            for (int i = 0; i < string.length; i++) {
                if (i == 0) {
                    mSelectRow = Integer.valueOf(string[0]);
                } else {
                    mRemindTime = string[1];
                }
            }
        }else {
            mSelectRow = 0;
            mRemindTime = "";
        }
        // Date picker dialog: the view is inflated, added to mBottomStyleDialog, then handed to
        // LunarView.
        View view = View.inflate(getActivity(), R.layout.time_select_layout, null);
        mBottomStyleDialog.addBottomView(view);
        lunarView = new LunarView(getActivity(), view, false, false);
        mTimeDialog.addBottomView(timeView);
        // Must run after mRemindTime is parsed above, because it places the wheels from that
        // value.
        initTimeView(timeView, mRemindTime);
        setRightButtonName(R.string.save);
        // Round avatar style with a 4-pixel border; the fill color comes from the contact's color
        // index.
        BitmapDisplayConfig config = mFinalBitmap.getRoundConfig();
        config.setBorderWidth(4);
        setBaseTitle(R.string.edite_action);
        config.setDefaultContentColor(getResources().getColor(
                ColorUtil.getPhotoBgColor(mContactListBean.getColor())));
        // Draws into mIconText using the image path, the last character of the shown name and the
        // round config.
        mFinalBitmap.displayDefaultBackground(mIconText, imagePath,
                new StringBuilder().append(
                        CheckUtil.getLastChar(mContactListBean.getShowName())).toString(), config);
        // getBakname is shown when it is non-empty; otherwise getName is shown.
        if (TextUtils.isEmpty(mContactListBean.getBakname())) {
            mContactName.setText(mContactListBean.getName());
        } else {
            mContactName.setText(mContactListBean.getBakname());
        }
        /**选择生日*/
        mBirthdayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBottomStyleDialog.show();
            }
        });
        // Read after the dismiss listener that uses it is registered, but before any user action
        // can fire that listener.
        mBirthday = mContactListBean.getBirthday();
        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete clears the birthday and reminder and posts with isDel true, which skips
                // the required-birthday check. The empty birthday later clears the alarm.
                mBirthday = "";
                mBirthflag = 0;
                mSelectRow = 0;
                mRemindTime = "09:00";
                isDelete = true;
                postBirtdayData(true);
            }
        });
        /**选择提醒时间*/
        mRingTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTimeDialog.show();

            }
        });

        lunarView.setDateSelect(new LunarView.OnDateSelect() {

            @Override
            public void onSelect(String date, boolean isLunar) {
                // Flag example: a lunar date with the year hidden gives 1 + 2 = 3, and a solar
                // date with the year shown gives 0.
                mBottomStyleDialog.dismiss();
                mBirthday = date;
                if (isLunar) {
                    mBirthflag = 1;
                } else {
                    mBirthflag = 0;
                }
                if (lunarView.isHideYear()) {
                    mBirthflag += 2;
                }
                initBirthdayText(date, mBirthflag);

            }
        });
        // Sex 1 and 2 each show their own icon; any other value hides the icon.
        if (mContactListBean.getSex() == 1) {
            mSexImage.setVisibility(View.VISIBLE);
            mSexImage.setImageResource(R.drawable.men);
        } else if (mContactListBean.getSex() == 2) {
            mSexImage.setImageResource(R.drawable.women);
            mSexImage.setVisibility(View.VISIBLE);
        } else {
            mSexImage.setVisibility(View.GONE);
        }
        // -1 marks that no time is stored, so initRemindText leaves mRemindTime as it is.
        int hour = -1;
        int minute = -1;
        if (!TextUtils.isEmpty(mRemindTime)) {
            String[] time = mRemindTime.split(":");
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
        }
        initRemindText(hour, minute, mSelectRow);
        mTrun.setTitle(R.string.remenber);
        // Entries 0, 1, 3 and 4 of this array pair with the same boxes that getCheckCount weights
        // 1, 2, 8 and 16. Checking the boxes fires onCheckedChanged to recompute mSelectRow.
        // initRemindText has already turned the switch on for a nonzero mask, so the sum is kept.
        boolean[] code = CheckUtil.checkDetailMask(mSelectRow);
        if (mSelectRow == 0) {
            mItemLayout.setVisibility(View.GONE);
            mTrun.setButtonCheck(false);
        } else {
            if (code[0]) {
                mCheckCurrent.setChecked(true);
            }
            if (code[1]) {
                mCheckOne.setChecked(true);
            }
            if (code[3]) {
                mCheckThree.setChecked(true);
            }
            if (code[4]) {
                mCheckSeven.setChecked(true);
            }
            mRingTimeLayout.setVisibility(View.VISIBLE);
            mItemLayout.setVisibility(View.VISIBLE);
        }
        // Uses the contact's stored values, which equal mBirthday and mBirthflag at this point.
        initBirthdayText(mContactListBean.getBirthday(), mContactListBean.getBirthflag());
    }

    /**
     * 初始化生日text
     */
    private void initBirthdayText(String cbirthday, int birthflag) {
        // When currentBirthday gives null, only the picker default is set and every text view
        // keeps its previous content.
        Date birthday = LunarSolarConverter.currentBirthday(cbirthday, birthflag);

        lunarView.setDefaultDate(cbirthday, birthflag);
        if (birthday != null) {
            mConstellationTextView.setVisibility(View.VISIBLE);
            // When bs[1] is set, month and day come from parts 0 and 1 of the split string;
            // otherwise they come from parts 1 and 2. When bs[0] and bs[1] are both set, the
            // constellation text is left unchanged.
            boolean[] bs = CheckUtil.checkDetailMask(birthflag);
            if (!bs[1]) {
                String[] date = cbirthday.split("-");
                mConstellationTextView.setText(Constellation.getConstellation(
                        Integer.valueOf(date[1]), Integer.valueOf(date[2])));
            } else if (bs[1] && !bs[0]) {
                String[] date = cbirthday.split("-");
                mConstellationTextView.setText(Constellation.getConstellation(
                        Integer.valueOf(date[0]), Integer.valueOf(date[1])));
            }
            // Only a flag of exactly 1 takes the lunar branch; any other value uses the solar
            // strings.
            boolean isLunar = birthflag == 1 ? true : false;
            if (isLunar) {
                // With bs[1] set, the age is left out and only the days until the birthday are
                // shown.
                if (!bs[1]) {
                    mMyBirthday
                            .setText(String.format(
                                    getString(R.string.last_lunar_birthday, LunarSolarConverter
                                            .currentAge(LunarSolarConverter.birthday(cbirthday,
                                                    birthflag)), LunarSolarConverter
                                            .betweenDay(birthday))));
                } else {
                    mMyBirthday
                            .setText(String.format(
                                    getString(R.string.last_lunar_birthday_no_age,
                                            LunarSolarConverter.betweenDay(birthday))));
                }
                // Lunar layout: the solar date of the coming birthday, followed by the short lunar
                // date in parentheses.
                mSolarLunarTime.setText(new StringBuilder()
                        .append(
                                LunarSolarStringUtil.getChinaCurrentBirthdaySolar(cbirthday,
                                        birthflag)).append("农历(")
                        .append(LunarSolarStringUtil.getSimpleLunar(cbirthday, birthflag))
                        .append(")").toString());
            } else {
                if (!bs[1]) {
                    mMyBirthday
                            .setText(String.format(
                                    getString(R.string.last_solar_birthday, LunarSolarConverter
                                            .currentAge(LunarSolarConverter.birthday(cbirthday,
                                                    birthflag)), LunarSolarConverter
                                            .betweenDay(birthday))));
                } else {
                    mMyBirthday
                            .setText(String.format(
                                    getString(R.string.last_solar_birthday_no_age,
                                            LunarSolarConverter.betweenDay(birthday))));
                }
                mSolarLunarTime.setText(LunarSolarStringUtil.getChinaCurrentBirthdaySolar(
                        cbirthday, birthflag));
            }
            // With bs[1] set, one calendar is shown. Otherwise the main calendar comes first with
            // the other in parentheses, and lunar comes first when bs[0] is set.
            if (bs[1]) {
                if (bs[0]) {
                    mContactBirthday.setText(LunarSolarStringUtil.getLunar(cbirthday,
                            birthflag));
                } else {
                    mContactBirthday.setText(LunarSolarStringUtil.getSolar(cbirthday,
                            birthflag));
                }
            } else {
                if (bs[0]) {
                    mContactBirthday.setText(new StringBuilder().append(
                            LunarSolarStringUtil.getLunar(cbirthday, birthflag)).append("(")
                            .append(LunarSolarStringUtil.getSolar(cbirthday, birthflag))
                            .append(")").toString());
                } else {
                    mContactBirthday.setText(new StringBuilder().append(
                            LunarSolarStringUtil.getSolar(cbirthday, birthflag)).append("(")
                            .append(LunarSolarStringUtil.getLunar(cbirthday, birthflag))
                            .append(")").toString());
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an extra is absent, the time parts default to -1 and the mask defaults to 1.
        if (requestCode == REMIND_INTENT && resultCode == RESULT_OK) {
            int hour = data.getIntExtra("hour_time", -1);
            int minute = data.getIntExtra("minute_time", -1);
            int select = data.getIntExtra("select_rows", 1);
            initRemindText(hour, minute, select);
        }
    }

    /**
     * Applies a mask and a time to the screen. For a nonzero mask it turns the switch on and, when
     * hour is not negative, zero-pads the time to HH:mm, so 9 and 5 give 09:05. It also rebuilds
     * mBdalarm and closes the date dialog.
     */
    private void initRemindText(int hour, int minute, int select) {
        String content = getSelectContent(select);
        mSelectRow = select;
        // A zero mask only shows the summary text; mRemindTime is left unchanged.
        if (select == 0) {
            mRemindText.setText(content);
        } else {
            mTrun.setButtonCheck(true);
            String textHour;
            String textMinute;
            if (hour >= 0) {
                if (hour < 10) {
                    textHour = "0" + hour;
                } else {
                    textHour = new StringBuilder().append(hour).toString();
                }
                if (minute < 10) {
                    textMinute = "0" + minute;
                } else {
                    textMinute = new StringBuilder().append(minute).toString();
                }
                mRemindTime = new StringBuilder().append(textHour).append(":").append(textMinute)
                        .toString();
                jointContent(content, new StringBuilder().append(textHour).append(":")
                        .append(textMinute).toString());
            }
            mBdalarm = new StringBuilder().append(mSelectRow).append(";").append(mRemindTime)
                    .toString();
            mRemindText.setText(mRemindTime);
            mBottomStyleDialog.dismiss();
        }
    }

    /**
     * Builds a comma-joined summary from the mask array. If entry 0 is set, the result is only
     * no_remind and the loop stops; otherwise each set entry from 1 to 5 adds its label in index
     * order.
     */
    private String getSelectContent(int select) {
        boolean[] b = CheckUtil.checkDetailMask(select);
        String content = "";
        for (int i = 0; i < b.length; i++) {
            if (i == 0 && b[0]) {
                content = getString(R.string.no_remind);
                break;
            } else if (b[i] && i == 1) {
                content = jointContent(content, getString(R.string.current_remind));
            } else if (b[i] && i == 2) {
                content = jointContent(content, getString(R.string.one_remind));
            } else if (b[i] && i == 3) {
                content = jointContent(content, getString(R.string.two_remind));
            } else if (b[i] && i == 4) {
                content = jointContent(content, getString(R.string.three_remind));
            } else if (b[i] && i == 5) {
                content = jointContent(content, getString(R.string.seven_remind));
            }
        }
        return content;
    }

    /**
     * Comma join that leaves out the separator when the start is empty: joining A onto empty gives
     * A, and joining B onto A gives A,B.
     */
    private String jointContent(String string, String content) {
        String result = string;
        if (TextUtils.isEmpty(result)) {
            result = content;
        } else {
            result += "," + content;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 设置选中控件
     */
    private void initTimeView(View view, final String bdalarm) {
        // Parses HH:mm into mHour and mMinute, or -1 each when empty. It then builds adapters for
        // 0 to 23 and 0 to 59 and moves the wheels to the parsed time.
        mRemindTime = bdalarm;
        mHour = -1;
        mMinute = -1;
        if (!TextUtils.isEmpty(mRemindTime)) {
            String[] time = mRemindTime.split(":");
            mHour = Integer.valueOf(time[0]);
            mMinute = Integer.valueOf(time[1]);
        }

        mHourWheelAdapter = new HourWheelAdapter(getActivity(), 0, 23, 0);
        mMinuteWheelAdapter = new MinuteWheelAdapter(getActivity(), 0, 59, 0);
        mHourWheelView = (WheelView) view.findViewById(R.id.hour);
        mMinuteWheelView = (WheelView) view.findViewById(R.id.minute);

        mHourWheelView.setViewAdapter(mHourWheelAdapter);
        mMinuteWheelView.setViewAdapter(mMinuteWheelAdapter);
        // On confirm, the hour wheel index is shifted by one to match the label its adapter shows,
        // so index 8 reads 09 and stores 9. Both parts are zero-padded into mRemindTime.
        view.findViewById(R.id.select_date_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHour = mHourWheelView.getCurrentItem() + 1;
                mMinute = mMinuteWheelView.getCurrentItem();
                String hour;
                String minute;
                if (mHour < 10) {
                    hour = "0" + mHour + ":";
                } else {
                    hour = new StringBuilder().append(mHour).append(":").toString();
                }
                if (mMinute < 10) {
                    minute = "0" + mMinute;
                } else {
                    minute = new StringBuilder().append(mMinute).toString();
                }
                mRemindTime = new StringBuilder().append(hour).append(minute).toString();
                mRemindText.setText(new StringBuilder().append(hour).append(minute).toString());
                mTimeDialog.dismiss();
            }
        });
        // Closing the date dialog also moves the time wheels back to the stored time.
        mBottomStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setCurrentItem();
            }
        });
        setCurrentItem();
    }

    /**
     * Inverse of the confirm mapping: hour 9 places the hour wheel at index 8.
     */
    private void setCurrentItem() {
        mHourWheelView.setCurrentItem(mHour - 1);
        mMinuteWheelView.setCurrentItem(mMinute);
    }

    private class HourWheelAdapter extends NumericWheelAdapter {

        public HourWheelAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(SCROLL_TEXT_SIZE);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextSize(TEXT_SIZE);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * The label is index + 1, so index 0 reads 01 点.
         */
        @Override
        public CharSequence getItemText(int index) {
            String result;
            int hour = index + 1;
            if (hour < 10) {
                result = "0" + hour + " 点";
            } else {
                result = new StringBuilder().append(hour).append(" 点").toString();
            }
            return result;
        }
    }

    /**
     * Adapter for minute
     */
    private class MinuteWheelAdapter extends NumericWheelAdapter {

        public MinuteWheelAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(SCROLL_TEXT_SIZE);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextSize(TEXT_SIZE);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * Minute labels use the index directly, zero-padded, so 5 reads 05 分.
         */
        @Override
        public CharSequence getItemText(int index) {
            String result;
            int minute = index;
            if (minute < 10) {
                result = "0" + minute + " 分";
            } else {
                result = new StringBuilder().append(minute).append(" 分").toString();
            }
            return result;
        }

    }

    /**
     * Every box change recomputes the whole mask instead of toggling a single weight.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSelectRow = getCheckCount();
    }

    /**
     * If all four boxes are off, the reminder switch, pickers and time are cleared first. The
     * weights are summed only while the switch is on, so that case returns 0. Example: same day
     * plus seven days gives 1 + 16 = 17.
     */
    private int getCheckCount() {
        int ckeckCount = 0;
        if (!mCheckCurrent.isChecked() && !mCheckOne.isChecked()
                && !mCheckThree.isChecked() && !mCheckSeven.isChecked()) {
            mTrun.setButtonCheck(false);
            mItemLayout.setVisibility(View.GONE);
            mRingTimeLayout.setVisibility(View.GONE);
            mRemindTime = "";
        }
        if (mTrun.getButtonCheck()) {
            if (mCheckCurrent.isChecked()) {
                ckeckCount = 1;
            }
            if (mCheckOne.isChecked()) {
                ckeckCount += 2;
            }
            if (mCheckThree.isChecked()) {
                ckeckCount += 8;
            }
            if (mCheckSeven.isChecked()) {
                ckeckCount += 16;
            }
        }
        return ckeckCount;
    }

}
