/*
 * Shows one contact's birthday card: name, avatar, age text, days until the birthday, solar and
 * lunar dates, star sign and reminder settings, all taken from the ContactListBean passed in the
 * starting Intent. initView reads the bean and builds the header and avatar, then initBirthdayData
 * fills every birthday view from the bean's birthday and birthflag. The same method runs again
 * when the editor or the contact screen returns a new bean through onActivityResult.
 * ContactManager callbacks registered here refresh the name and avatar in place, and both
 * registrations are removed in onDestroy.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.lunarsolar.Constellation;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;
import com.cloud.addressbook.util.lunarsolar.LunarSolarStringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 生日详情
 */
public class BirthdayDetailActivity extends BaseTitleActivity implements ContactManager.DataChangeListener, View.OnClickListener, ContactManager.OnStatusContactChanged {
    /**
     * Used as the page name for the MobclickAgent page start and end calls in onResume and
     * onPause.
     */
    protected static final String TAG = BirthdayDetailActivity.class.getSimpleName();
    /**
     * 修改生日页面
     */
    private final int REQUESTCODE = 10;
    /**
     * 单例
     */
    public static BirthdayDetailActivity birthdayDetailActivity;
    /**
     * 生日
     */
    private TextView mCurrentBirthday;
    /**
     * 剩余天数
     */
    private TextView mLastDay;
    /**
     * 头像
     */
    private TextView mIconView;
    /**
     * 名字
     */
    private TextView mNameView;
    /**
     * 年龄
     */
    private TextView mAgeText;
    private TextView mRemindText;
    /**
     * 阳历布局
     */
    private LinearLayout mSolarLayout;
    /**
     * 农历布局
     */
    private LinearLayout mLunarLayout;
    /**
     * 星座
     */
    private TextView mConstellationView;
    /**
     * 农历生日
     */
    private TextView mLunarBirthdayText;
    /**
     * 阳历生日
     */
    private TextView mSolarBirthdayText;
    /**
     * 头顶布局
     */
    private LinearLayout mDetailTopLayout;
    /**
     * Contact being shown; it is replaced by the bean returned from a child screen, or by a
     * status-change callback carrying the same id.
     */
    private ContactListBean mContactListBean;
    private FinalBitmap mFinalBitmap;
    /**
     * Avatar display settings built once in initView; onContactStatusChanged reuses them with a
     * new default color.
     */
    private BitmapDisplayConfig mConfig;
    /**
     * 生日是否修改
     */
    private boolean isChanged;
    private LinearLayout mStartLine;
    /**
     * Reminder selection code from the first part of bdalarm; 0 means no reminder, otherwise the
     * flags picked out by getSelectContent name the reminders, and 1 is used when bdalarm is
     * empty.
     */
    private int mSelectRow;
    private String mBdalarm;
    /**
     * Reminder time as "HH:mm" from the second part of bdalarm; initRemindText writes it back in
     * zero-padded form.
     */
    private String mRemindTime;
    /**
     * 星座列表
     */
    private String[] mConstellationArr;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.birthday_detail_layout);
    }

    @Override
    protected void leftButtonClick() {

    }

    @Override
    protected void rightButtonClick() {
        // Opens the birthday editor with the current bean; its result comes back to
        // onActivityResult under REQUESTCODE, which reloads every birthday view from the returned
        // bean.
        Intent intent = new Intent(getActivity(), BirthdayActivity.class);
        intent.putExtra(getIntentValueTag(), mContactListBean);
        intent.putExtra(getIntentTag(), 12);
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    protected void initView() {
        findViewById(R.id.view_top_line).setVisibility(View.GONE);
        isChanged = false;
        birthdayDetailActivity = this;
        mFinalBitmap = FinalBitmap.create(getActivity());
        // Everything below dereferences this bean, so the starting Intent must carry a
        // ContactListBean under getIntentValueTag().
        mContactListBean = (ContactListBean) getIntent().getSerializableExtra(getIntentValueTag());
        mDetailTopLayout = (LinearLayout) findViewById(R.id.detail_top_layout);
        mStartLine = (LinearLayout) findViewById(R.id.ll_star_line);
        mStartLine.setOnClickListener(this);
        mIconView = (TextView) findViewById(R.id.icon_text);
        mNameView = (TextView) findViewById(R.id.name_text);
        mAgeText = (TextView) findViewById(R.id.age_text);// 年龄或生日到期后多少年
        mSolarLayout = (LinearLayout) findViewById(R.id.solar_layout);
        mLunarLayout = (LinearLayout) findViewById(R.id.lunar_layout);
        setBaseTitle(R.string.birthday_detail);
        mLastDay = (TextView) findViewById(R.id.last_day);// 还有多少天
        mConstellationView = (TextView) findViewById(R.id.constellation_text);// 星座
        mCurrentBirthday = (TextView) findViewById(R.id.current_birthday);// 生日
        mSolarBirthdayText = (TextView) findViewById(R.id.solar_birthday_text);// 阳历生日
        mLunarBirthdayText = (TextView) findViewById(R.id.lunar_birthday_text);// 农历生日
        mRemindText = (TextView) findViewById(R.id.remind_content);// 提醒
        setRightButtonColor(getResources().getColor(R.color.white));
        setLeftButtonColor(getResources().getColor(R.color.white));
        setTitleTextColor(getResources().getColor(R.color.white));
        setLeftButtonImage(R.drawable.white_left_icon);
        setTitleBackgroundResource(getResources().getColor(
                ColorUtil.getHeaderColor(mContactListBean.getColor())));
        initBirthdayData(mContactListBean);
        // Round avatar with a white border of width 4; the last character of the shown name is
        // passed as the default text, drawn on the contact's photo background color.
        mConfig = new BitmapDisplayConfig(getActivity());
        mConfig.setRoundIcon(true);
        mConfig.setRoundBorder(true);
        mConfig.setBorderWidth(4);
        mConfig.setBorderColor(getResources().getColor(R.color.white));
        String name = mContactListBean.getShowName();
        mConfig.setDefaultContentColor(getResources().getColor(
                ColorUtil.getPhotoBgColor(mContactListBean.getColor())));
        mFinalBitmap.displayDefaultBackground(mIconView,
                mContactListBean.getImageUrl(), CheckUtil.getLastChar(name) + "", mConfig);

        mIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ContactInfoActivity.class);
                // A bean with no local id is sent as a registered user identified only by cid;
                // otherwise the contact id and color go along too, and the type is registered only
                // when a cid exists.
                if (TextUtils.isEmpty(mContactListBean.getId())) {
                    intent.putExtra("userId", mContactListBean.getCid());
                    intent.putExtra("type_name",
                            PersonType.CONTACT_REGISTERED.value());
                } else {
                    intent.putExtra(
                            "type_name",
                            (TextUtils.isEmpty(mContactListBean.getCid()) ? PersonType.CONTACT_UNREGISTERED
                                    : PersonType.CONTACT_REGISTERED).value());
                    intent.putExtra("contact_id", mContactListBean.getId());
                    intent.putExtra("userId", mContactListBean.getCid());
                    intent.putExtra("int_value_key",
                            mContactListBean.getColor());
                }
                // Shares REQUESTCODE with the editor, so a RESULT_OK from the contact screen must
                // also carry a ContactListBean under getIntentValueTag().
                startActivityForResult(intent, REQUESTCODE);
            }
        });
        // Registers for status changes; onDestroy removes it again.
        ContactManager.getInstance().addDataStatusChanged(this);
        mConstellationArr = getResources().getStringArray(R.array.constellation_array);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUESTCODE reloads, and data is read directly, so an OK result
        // must include an Intent carrying the bean.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            ContactListBean bean = (ContactListBean) data
                    .getSerializableExtra(getIntentValueTag());
            mContactListBean = bean;
            initBirthdayData(mContactListBean);
        }
    }

    /**
     * Renders every birthday view from the bean's birthday and birthflag. checkMask turns
     * birthflag into flags: index 0 selects the lunar_ strings and the lunar-first date text, and
     * index 1 suppresses the age (stored as -1). Together the two flags decide which calendar row
     * is hidden. The method also parses the reminder string and ends by drawing the reminder text.
     */
    private void initBirthdayData(ContactListBean contacBean) {
        boolean[] isOneYear = CheckUtil.checkMask(contacBean.getBirthflag());
        setRightButtonName(R.string.edit);
        if (!isOneYear[1]) {
            contacBean.setAge(LunarSolarConverter
                    .currentAge(LunarSolarConverter.birthday(
                            contacBean.getBirthday(),
                            contacBean.getBirthflag())));
        } else {
            contacBean.setAge(-1);
        }
        Date birthday = LunarSolarConverter.currentBirthday(
                contacBean.getBirthday(), contacBean.getBirthflag());
        mNameView.setText(contacBean.getShowName());
        mDetailTopLayout.setBackgroundColor(getResources().getColor(
                ColorUtil.getHeaderColor(contacBean.getColor())));

        // Days until the date returned by currentBirthday, shown as a bare number.
        int day = LunarSolarConverter.betweenDay(birthday);
        mLastDay.setText(day + "");
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);
        // Calendar.MONTH is 0-based, so 1 is added before the star-sign lookup; month and day come
        // from the date returned by currentBirthday.
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        mBdalarm = contacBean.getBdalarm();
        // bdalarm has the form "row;HH:mm", e.g. "3;08:30" gives mSelectRow 3 and mRemindTime
        // "08:30"; a value without ';' sets only the row, and a non-numeric row makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(mBdalarm)) {
            String[] strings = mBdalarm.split(";");
            for (int i = 0; i < strings.length; i++) {
                if (i == 0) {
                    mSelectRow = Integer.valueOf(strings[0]);
                } else {
                    mRemindTime = strings[1];
                }
            }
        } else {
            mSelectRow = 1;// 默认是当天
        }
        // A value of -1 means no time; initRemindText tests hour >= 0 before appending one.
        int hour = -1;
        int minute = -1;
        if (!TextUtils.isEmpty(mRemindTime)) {
            String[] time = mRemindTime.split(":");
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
        }
        // The star sign is shown in every case except when both flags are set; then it is cleared
        // to an empty string.
        if (!isOneYear[1] || (!isOneYear[0] && isOneYear[1])) {
            mConstellationView.setText(Constellation.getConstellation(month,
                    date));
        } else {
            mConstellationView.setText("");
        }
        // The solar row hides only when both flags are set, and the lunar row hides only when
        // index 1 is set and index 0 is not, so at most one row is ever hidden.
        if (isOneYear[1] && isOneYear[0]) {
            mSolarLayout.setVisibility(View.GONE);
        } else {
            mSolarLayout.setVisibility(View.VISIBLE);
        }
        if (isOneYear[1] && !isOneYear[0]) {
            mLunarLayout.setVisibility(View.GONE);
        } else {
            mLunarLayout.setVisibility(View.VISIBLE);
        }
        // With index 1 set, fixed no-age texts are used; otherwise the age is computed again, as
        // for setAge above, and formatted into the lunar or solar text.
        if (isOneYear[1]) {
            if (isOneYear[0]) {
                mAgeText.setText(getResources().getString(
                        R.string.lunar_birthday_last_no_age));
            } else {
                mAgeText.setText(getResources().getString(
                        R.string.solar_birthday_last_no_age));
            }
        } else {
            if (isOneYear[0]) {
                mAgeText.setText(getResources().getString(
                        R.string.lunar_birthday_last, LunarSolarConverter
                                .currentAge(LunarSolarConverter.birthday(
                                        contacBean.getBirthday(),
                                        contacBean.getBirthflag())))
                        + "");
            } else {
                mAgeText.setText(getResources().getString(
                        R.string.solar_birthday_last, LunarSolarConverter
                                .currentAge(LunarSolarConverter.birthday(
                                        contacBean.getBirthday(),
                                        contacBean.getBirthflag())))
                        + "");
            }
        }

        mSolarBirthdayText.setText(LunarSolarStringUtil.getSolar(
                contacBean.getBirthday(), contacBean.getBirthflag()));
        mLunarBirthdayText.setText(LunarSolarStringUtil.getLunar(
                contacBean.getBirthday(), contacBean.getBirthflag()));
        String nowBrithday;
        // Without flag 0 the solar date leads and the lunar date follows in parentheses: solar "S"
        // and lunar "L" give "S(L)". With flag 0 the order is reversed, and an empty part leaves
        // only the other.
        if (!isOneYear[0]) {
            String solar = LunarSolarStringUtil.getChinaCurrentBirthdaySolar(
                    contacBean.getBirthday(), contacBean.getBirthflag());

            nowBrithday = (TextUtils.isEmpty(solar) ? "" : solar);
            String lunar = LunarSolarStringUtil.getSimpleLunar(
                    contacBean.getBirthday(), contacBean.getBirthflag());
            if (!TextUtils.isEmpty(lunar)) {
                nowBrithday += "(" + lunar + ")";
            }
        } else {
            String lunar = LunarSolarStringUtil.getSimpleLunar(
                    contacBean.getBirthday(), contacBean.getBirthflag());
            String solar = LunarSolarStringUtil.getChinaCurrentBirthdaySolar(
                    contacBean.getBirthday(), contacBean.getBirthflag());
            lunar = (TextUtils.isEmpty(lunar) ? "" : lunar);
            if (!TextUtils.isEmpty(solar)) {
                lunar += "(" + solar + ")";
            }
            nowBrithday = lunar;
        }

        mCurrentBirthday.setText(nowBrithday);
        // Listener for contact-list changes, removed in onDestroy; its callback only sets
        // isChanged.
        ContactManager.getInstance().registerDataChangedListener(this);
        initRemindText(hour, minute, mSelectRow);
    }

    /**
     * Row 0 shows only the no-reminder text. Otherwise a time is appended when hour >= 0,
     * zero-padded, so hour 8 and minute 5 give "08:05", and mRemindTime is overwritten with that
     * padded form.
     */
    private void initRemindText(int hour, int minetu, int selectRow) {
        String conetnt = getSelectContent(selectRow);
        if (selectRow == 0) {
            mRemindText.setText(conetnt);
        } else {
            if (hour >= 0) {
                String hours;
                if (hour < 10) {
                    hours = "0" + hour;
                } else {
                    hours = hour + "";
                }
                String minutes;
                if (minetu < 10) {
                    minutes = "0" + minetu;
                } else {
                    minutes = minetu + "";
                }
                mRemindTime = hours + ":" + minutes;
                conetnt = jointContent(conetnt, hours + ":" + minutes);
            }
            mRemindText.setText(conetnt);
        }
    }

    /**
     * checkDetailMask splits row into flags. Set flags 0, 1, 3 and 4 add the current_remind,
     * one_remind, three_remind and seven_remind strings in that order, joined by commas; other
     * indexes add nothing. Row 0 gives the no_remind text on the first pass, provided the flag
     * array is not empty.
     */
    private String getSelectContent(int row) {
        boolean[] binary = CheckUtil.checkDetailMask(row);
        String conetnt = "";
        for (int i = 0; i < binary.length; i++) {
            if (row == 0) {
                conetnt = getString(R.string.no_remind);
                break;
            } else {
                if (binary[i] && i == 0) {
                    conetnt = jointContent(conetnt,
                            getString(R.string.current_remind));
                } else if (binary[i] && i == 1) {
                    conetnt = jointContent(conetnt,
                            getString(R.string.one_remind));
                } else if (binary[i] && i == 3) {
                    conetnt = jointContent(conetnt,
                            getString(R.string.three_remind));
                } else if (binary[i] && i == 4) {
                    conetnt = jointContent(conetnt,
                            getString(R.string.seven_remind));
                }
            }
        }
        return conetnt;
    }

    /**
     * Joins with a comma and no leading comma: ("", "a") gives "a", and ("a", "b") gives "a,b".
     */
    private String jointContent(String content, String ele) {
        if (TextUtils.isEmpty(content)) {
            content = ele;
        } else {
            content += "," + ele;
        }
        return content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both ContactManager registrations, the status listener from initView and the data
        // listener from initBirthdayData.
        ContactManager.getInstance().unRegisterDataChangedListener(this);
        ContactManager.getInstance().removeDataStatusChanged(this);
    }

    @Override
    public void onContactChanged(List<ContactListBean> list) {
        // Only records that the contact list changed; nothing is redrawn here.
        this.isChanged = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so analytics sees this page, named by TAG, as active only while it
        // is resumed.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_star_line:
                Intent mOutIntent = new Intent(getActivity(), ConstellationActivity.class);
                // The star-sign screen takes a 1-based index into constellation_array. If the
                // shown text is not in the array, for example the empty sign set when both flags
                // are on, indexOf returns -1 and 0 is sent.
                mOutIntent.putExtra("common_id", Arrays.asList(mConstellationArr).indexOf(mConstellationView.getText()) + 1); //选中的id
                LogUtil.showE("star:" + Arrays.asList(mConstellationArr).indexOf(mConstellationView.getText()));
                startActivity(mOutIntent);
                break;
        }
    }

    @Override
    public void onContactStatusChanged(int type, ContactListBean bean) {
        // Only an update for the contact on screen is applied, matched by id; just the avatar and
        // name are refreshed, and the birthday views keep their old data.
        if (bean != null) {
            if (bean.getId().equals(mContactListBean.getId())) {
                mContactListBean = bean;
                mConfig.setDefaultContentColor(getResources().getColor(
                        ColorUtil.getPhotoBgColor(mContactListBean.getColor())));
                mFinalBitmap.displayDefaultBackground(mIconView, mContactListBean.getImageUrl(),
                        CheckUtil.getLastChar(bean.getShowName()) + "", mConfig);
                mNameView.setText(bean.getShowName());
            }
        }
    }
}
