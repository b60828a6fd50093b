/*
 * Fills a swipeable birthday list in which each item is either a day header or a contact row, and
 * lets the user delete a contact's birthday reminder. showByTag binds each row. Header rows show
 * only their text and cannot swipe. Contact rows show an avatar, a lunar or solar date, the days
 * left, age wording and a reminder summary that getSelectContent builds from the bdalarm prefix.
 * Deleting posts a reset to the server. The parser's data callback updates local reminder, contact
 * and alarm data, and its end callback removes the row and any emptied header, then notifies
 * mAdapterChangeInter.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.base.interf.AdapterChangeInter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.BirthRemindManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BirthdaySwipeBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.BirthdayDetailActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.alarm.AlarmUtil;
import com.cloud.addressbook.util.lunarsolar.LunarSolarStringUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayListAdapter extends BaseSwipeViewAdapter<BirthdaySwipeBean> {

    /**
     * Optional listener told after a deleted row has been taken out of the list; while null,
     * nobody is notified.
     */
    private AdapterChangeInter mAdapterChangeInter;

    private FinalBitmap mBitmap;

    private FinalHttp mFinalHttp;
    
    /**
     * One display config shared by every row; showByTag sets its default color right before each
     * image load, so the color has to be set before every display call, not once.
     */
    private BitmapDisplayConfig mBitmapDisplayConfig;

    
    /**
     * Reminder labels read once in the constructor and joined by getSelectContent; mNoRemind is
     * shown alone when the first detail flag is set.
     */
    private String mNoRemind;

    
    private String mCurrentDay;

    
    private String mOneRemind;

    
    private String mTwoRemind;

    
    private String mThreeRemind;

    
    private String mSevenRemind;
    
    public BirthdayListAdapter(Activity context) {
        super(context);
        this.mBitmap = FinalBitmap.create(getActivity());
        this.mFinalHttp = new FinalHttp(getActivity());
        this.mBitmapDisplayConfig = new BitmapDisplayConfig(getActivity());
        this.mBitmapDisplayConfig.setRoundIcon(true);
        
        this.mNoRemind = getActivity().getString(R.string.no_remind);
        this.mCurrentDay = getActivity().getString(R.string.current_remind);
        this.mOneRemind = getActivity().getString(R.string.one_remind);
        this.mTwoRemind = getActivity().getString(R.string.two_remind);
        this.mThreeRemind = getActivity().getString(R.string.three_remind);
        this.mSevenRemind = getActivity().getString(R.string.seven_remind);
        
    }

    /**
     * Registers the listener called at the end of each completed deletion; passing null turns the
     * notification off.
     */
    public void setAdapterChangeLinstener(AdapterChangeInter adapterChangeInter) {
        this.mAdapterChangeInter = adapterChangeInter;
    }

    /**
     * Binds one row. Header beans (isContact false) show their text with swipe disabled; contact
     * beans hide the header part, enable swipe and get fresh delete and tap listeners that capture
     * this position and bean.
     */
    @Override
    public void showByTag(Object object, final int position, View view) {
        final ViewHolder holder = (ViewHolder) object;
        BirthdaySwipeBean birthdaySwipeBean = getItem(position);
        if (!birthdaySwipeBean.isContact()) {
            holder.belongDayItem.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
            holder.belongDay.setText(birthdaySwipeBean.getBirthdayText());
            holder.birthdayLayout.setVisibility(View.GONE);
        } else {
            holder.belongDayItem.setVisibility(View.GONE);
            holder.birthdayLayout.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(true);
            final ContactListBean contactListBean = birthdaySwipeBean.getContactListBean();
            holder.name.setText(contactListBean.getShowName());
            // The shared config's default color comes from this contact's color, so the
            // placeholder letter (last char of the show name) gets this row's background.
            this.mBitmapDisplayConfig.setDefaultContentColor(getActivity().getResources().getColor(
                    ColorUtil.getPhotoBgColor(contactListBean.getColor())));
            this.mBitmap.displayDefaultBackground(holder.icon, contactListBean.getImageUrl(),
                    CheckUtil.getLastChar(contactListBean.getShowName()) + "", mBitmapDisplayConfig);
            // Index 0 of the mask from birthflag selects lunar display with the lunar icon;
            // otherwise the solar date without year is shown with the solar icon.
            if (CheckUtil.checkMask(contactListBean.getBirthflag())[0]) {
                String lunar = LunarSolarStringUtil.getSimpleLunar(contactListBean.getBirthday(),
                        contactListBean.getBirthflag());
                holder.birthday.setText(lunar);
                holder.birthday.setCompoundDrawablePadding(getActivity().getResources().getDimensionPixelSize(
                        R.dimen.window_padding_h));
                holder.birthday.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources()
                        .getDrawable(R.drawable.lunar), null, null, null);
            } else {
                holder.birthday.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources()
                        .getDrawable(R.drawable.solar), null, null, null);
                holder.birthday.setCompoundDrawablePadding(getActivity().getResources().getDimensionPixelSize(
                        R.dimen.window_padding_h));
                holder.birthday.setText(LunarSolarStringUtil.getChinaSimpleSolarNoYear(contactListBean.getBirthday(),
                        contactListBean.getBirthflag()));
            }
            // Reminder code defaults to 1. When bdalarm has text, the part before the first ";" is
            // parsed as a decimal integer, so "3;" gives 3 and ";5" keeps 1; ";" alone splits to
            // an empty array, which the length check covers. A non-numeric part makes
            // Integer.valueOf throw.
            int mSelectRow = 1;
            String bdalarm = contactListBean.getBdalarm();
            if (!TextUtils.isEmpty(bdalarm)) {
                String[] string = bdalarm.split(";");
                if (string.length > 0) {
                    if (TextUtils.isEmpty(string[0])) {
                        mSelectRow = 1;
                    } else {
                        mSelectRow = Integer.valueOf(string[0]);
                    }
                }
            }

            // 过生日
            holder.lastBirthday.setText(contactListBean.getLastBirthday() == 0 ? "今" : contactListBean
                    .getLastBirthday() + "");
            // Age -1 means no birth year, so the wording leaves the age out; a days-left value of
            // 0 picks the "today" wording and shows "今" as the count, any other value the "after N
            // days" wording.
            if (contactListBean.getAge() == -1) {// 没有年份
                if (contactListBean.getLastBirthday() == 0) {
                    holder.birthdayOldText.setText("过生日");
                } else {
                    holder.birthdayOldText.setText("后过生日");
                }
            } else {
                if (contactListBean.getLastBirthday() == 0) {
                    holder.birthdayOldText.setText("过" + contactListBean.getAge() + "岁生日");
                } else {
                    holder.birthdayOldText.setText("后过" + contactListBean.getAge() + "岁生日");
                }
            }
            // Two or more days left colors the day label c1, fewer colors it e1; the count itself
            // is f0 either way.
            if (contactListBean.getLastBirthday() >= 2) {
                holder.textDay.setTextColor(getActivity().getResources().getColor(R.color.c1));
                holder.lastBirthday.setTextColor(getActivity().getResources().getColor(R.color.f0));
            } else {
                holder.lastBirthday.setTextColor(getActivity().getResources().getColor(R.color.f0));
                holder.textDay.setTextColor(getActivity().getResources().getColor(R.color.e1));
            }
            // Delete asks for confirmation first; only the right button runs delItem, the left one
            // does nothing more.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NotifyDialog dialog = new NotifyDialog(getActivity());
                    dialog.setDialogContent(getActivity().getString(R.string.sure_del_birthday_reminder));
                    dialog.setContentTextColor(getActivity().getResources().getColor(R.color.black));
                    dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

                        @Override
                        public void onRightDialogButtonClick() {
                            delItem(position, contactListBean);
                        }

                        @Override
                        public void onLeftDialogButtonClick() {
                        }
                    });
                    dialog.show();

                }

                // Sends a reset of the birthday fields: bdalarm "1;", birthflag 0 and an empty
                // birthday. A contact without a server id is addressed by uid taken from cid, any
                // other by id. The local alarm is cleared before the request is posted, and again
                // in the data callback.
                private void delItem(final int position, final ContactListBean contactListBean) {
                    CommonParser commonParser = new CommonParser(getActivity());
                    commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {

                        @Override
                        public void onDataParser(String data) {
                            // A contact without an id only has its reminder entry and alarm
                            // removed. A contact with an id also has its fields reset to the same
                            // values as the request and is saved through ContactManager.
                            if (TextUtils.isEmpty(contactListBean.getId())) {
                                // 更新本地联系人
                                BirthRemindManager.getInstance().removeRemindBean(getActivity(),
                                        contactListBean.getCid());
                                AlarmUtil.clearAlarm(getActivity(), contactListBean);
                            } else {
                                // Uses the bean captured at the click, so later list shifts do not
                                // change which contact is reset.
                                ContactListBean contactListBean1 = contactListBean;
                                contactListBean1.setBdalarm("1;");
                                contactListBean1.setBirthflag(0);
                                contactListBean1.setBirthday("");
                                // 更新本地联系人
                                BirthRemindManager.getInstance().removeRemindBean(getActivity(),
                                        contactListBean1.getCid());

                                ContactManager.getInstance().modifyContact(contactListBean1, getActivity());
                                AlarmUtil.clearAlarm(getActivity(), contactListBean1);
                            }
                        }
                    });
                    commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

                        @Override
                        public void onAsyncEnd(String result, Object[] results, int tag) {
                            // Looks the row up again by bean identity because the list may have
                            // changed since the click; -1 (gone) and 0 skip removal. If the row
                            // sits under a header and the next item is another header or the end
                            // of the list, the header goes too. Example: in [H, A, H, B], deleting
                            // A at 1 removes 1 then 0, and deleting B at 3 removes 3 then 2; in
                            // [H, A, B], deleting A removes only 1. The higher index goes first so
                            // the lower one stays valid.
                            final int position = findPosition(contactListBean);
                            if (position > 0) {
                                BirthdaySwipeBean birthdaySwipeBean = getItem(position - 1);
                                if (!birthdaySwipeBean.isContact()) {
                                    // 删除分割条item
                                    if (position + 1 <= getCount() - 1) {
                                        BirthdaySwipeBean itembirthday = getItem(position + 1);
                                        if (!itembirthday.isContact()) {
                                            removeItem(position);
                                            removeItem(position - 1);
                                        } else {
                                            removeItem(position);
                                        }
                                    } else {
                                        removeItem(position);
                                        removeItem(position - 1);
                                    }
                                } else {
                                    removeItem(position);
                                }
                            }
                            // After removal, all swipe items are closed and the view is
                            // invalidated so recycled rows rebind from the changed list.
                            closeAllItems();
                            notifyDataSetInvalidated();
                            if (mAdapterChangeInter != null) {
                                mAdapterChangeInter.onChanged();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                            
                        }
                    });
                    AlarmUtil.clearAlarm(getActivity(), contactListBean);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("bdalarm", "1;");
                        jsonObject.put("birthflag", 0);
                        jsonObject.put("birthday", "");
                        if (TextUtils.isEmpty(contactListBean.getId())) {
                            jsonObject.put("uid", contactListBean.getCid());
                        } else {
                            jsonObject.put("id", contactListBean.getId());
                        }
                        mFinalHttp.postJson(Constants.ServiceURL.URL_BIRTHDAY_DATA_DELETE, jsonObject, commonParser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A tap on the row's front view first closes any open swipe items. Only when none are
            // open, or the first entry is -1, does it open BirthdayDetailActivity with this bean
            // and request code 10.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Integer> integers = getOpenItems();
                    if (integers.size() > 0 && integers.get(0) != -1) {
                        for (Integer integer : integers) {
                            closeItem(integer);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), BirthdayDetailActivity.class);
                        intent.putExtra(getIntentValueTag(), contactListBean);
                        getActivity().startActivityForResult(intent, 10);
                    }
                }
            });
            holder.aiction.setText(getSelectContent(mSelectRow));
        }
    }

    /**
     * Turns a reminder code into a label list from the checkDetailMask flags. If flag 0 is set,
     * the result is mNoRemind alone; otherwise the labels for flags 1 to 5 are joined with commas
     * in that order. Example: flags [false, true, false, false, false, true] give mCurrentDay +
     * "," + mSevenRemind. With no flags set, the result is "".
     */
    private String getSelectContent(int select) {
        boolean[] b = CheckUtil.checkDetailMask(select);
        String content = "";
        for (int i = 0; i < b.length; i++) {
            if (i == 0 && b[0]) {
                content = mNoRemind;
                break;
            }
            if (b[i]) {
                if (i == 1) {
                    content = jointContent(content, mCurrentDay);
                } else if (i == 2) {
                    content = jointContent(content, mOneRemind);
                } else if (i == 3) {
                    content = jointContent(content, mTwoRemind);
                } else if (i == 4) {
                    content = jointContent(content, mThreeRemind);
                } else if (i == 5) {
                    content = jointContent(content, mSevenRemind);
                }
            }
        }
        return content;
    }

    /**
     * Returns content alone when string is empty or null, else string, a comma, then content.
     */
    private String jointContent(String string, String content) {
        if (TextUtils.isEmpty(string)) {
            string = content;
        } else {
            string = string + "," + content;
        }
        return string;
    }

    /**
     * Compares by reference, not equals, so only the exact bean captured at the click matches;
     * header rows are skipped. Returns -1 when the bean is absent.
     */
    private int findPosition(ContactListBean bean) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isContact() && getItem(i).getContactListBean() == bean) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every position uses the same swipe holder id.
     */
    @Override
    public int bindSwipeItemId(int position) {
        return R.id.swipe_item_holder;
    }

    /**
     * Inflates the single row layout used by both header and contact rows and caches its views in
     * a ViewHolder tag, which showByTag casts back.
     */
    @Override
    public View bindSwipeItemView(int position, ViewGroup parent) {
        View view = View.inflate(getActivity(), R.layout.birthday_list_item_layout, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.aiction = (TextView) view.findViewById(R.id.action_text);
        viewHolder.textDay = (TextView) view.findViewById(R.id.text_day);
        viewHolder.birthdayLayout = (LinearLayout) view.findViewById(R.id.birthday_item_layout);
        viewHolder.name = (TextView) view.findViewById(R.id.name_text);
        viewHolder.belongDayItem = (LinearLayout) view.findViewById(R.id.belong_day_item);
        viewHolder.belongDay = (TextView) view.findViewById(R.id.belong_day);
        viewHolder.birthday = (TextView) view.findViewById(R.id.date_text);
        viewHolder.icon = (TextView) view.findViewById(R.id.icon);
        viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_item_holder);
        viewHolder.delete = (TextView) view.findViewById(R.id.delete_tv);
        viewHolder.lastBirthday = (TextView) view.findViewById(R.id.day);
        viewHolder.birthdayOldText = (TextView) view.findViewById(R.id.has_birthday);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Views of one row, looked up once when the row is inflated.
     */
    private class ViewHolder {

        private TextView aiction;

        private TextView textDay;

        private TextView name;

        private LinearLayout birthdayLayout;

        private LinearLayout belongDayItem;

        private TextView belongDay;

        private TextView birthday;

        private TextView icon;

        private SwipeLayout swipeLayout;

        private TextView delete;

        private TextView lastBirthday;

        private TextView birthdayOldText;
    }
}
