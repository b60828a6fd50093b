/*
 * A list adapter for the dialing screen that shows either call-history rows or dial-pad search
 * results in one row layout, chosen by the isHistory flag that callers set. The caller must supply
 * the list for the current mode through setmHistoryCallList or setmSearchResultList before the
 * list asks for its count, because getCount reads whichever list the flag selects and does not
 * check for null. For each row, getView picks the bean and fills in the avatar, display name with
 * call count, time, number with location, sex icon and call-state icon. When inputStr is
 * non-empty, getView treats the bean as a Contacts4Search and highlights the matched keyword in
 * either the name or the number. In history mode, the arrow on each row opens the detail activity
 * through the fragment, so the result is returned to that fragment.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.Contacts4Search;
import com.cloud.addressbook.modle.bean.Phone;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.modle.dialing.DialingFragment;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class HistoryDialsAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater mInflater;
    private DialingFragment fragment;
    /**
     * Holds the bean of the row being bound. It is shared by all getView calls and overwritten at
     * the start of each one.
     */
    private ContactListBean mContactListBean;
    private Contacts4Search mContactSearch;
    /**
     * Holds the dial-pad text. When it is non-empty, getView switches to search rendering, which
     * uses getJudegNum and highlights the matched keyword.
     */
    private String inputStr;
    private List<ContactListBean> mHistoryCallList;
    private List<Contacts4Search> mSearchResultList;
    private FinalBitmap mFinalBitmap;
    /**
     * A single display config shared by all rows and changed per row. Once setRoundIcon(true) is
     * set, nothing in this class turns it off again.
     */
    private BitmapDisplayConfig mConfig;

    // 判断显示的是通话记录还是搜索结果
    private boolean isHistory;

    /**
     * The fragment is kept so the detail activity is started from it and its result reaches that
     * fragment. The rect border is turned off once here for every row.
     */
    public HistoryDialsAdapter(Activity context, DialingFragment fragment) {
        mContext = context;
        this.fragment = fragment;
        mFinalBitmap = FinalBitmap.create(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConfig = new BitmapDisplayConfig(mContext);
        mConfig.enableRectBorder(false);
    }

    @Override
    public int getCount() {
        // Whichever list the current mode selects must already be set, because size() is called on
        // it directly.
        return isHistory() ? mHistoryCallList.size() : mSearchResultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a bean. Callers that need the data must read the lists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A field rather than a local variable. getView reassigns it before any use, so it never
     * carries data from one row to the next.
     */
    ViewHolder viewHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String name;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_header, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mPhoto = (TextView) convertView.findViewById(R.id.tv_photo);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mCallTime = (TextView) convertView.findViewById(R.id.tv_call_time);
            viewHolder.mTelPosition = (TextView) convertView.findViewById(R.id.tv_tel_position);
            viewHolder.mSexIcon = (ImageView) convertView.findViewById(R.id.iv_sex_icon);
            viewHolder.mDialSate = (ImageView) convertView.findViewById(R.id.iv_dial_state);
            viewHolder.mMoreIntent = (ImageView) convertView.findViewById(R.id.iv_more_intent);
            viewHolder.mPinyin = (TextView) convertView.findViewById(R.id.tv_name_pinyin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (isHistory()) {
            mContactListBean = mHistoryCallList.get(position);
        } else {
            mContactListBean = mSearchResultList.get(position);
        }

        //加载头像Bitmap
        String endName = mContactListBean.getEndName();
        if (TextUtils.isEmpty(mContactListBean.getImageUrl())) {
            // This is true when endName is a single digit or a run of ascending consecutive digits
            // such as "345". In that case the default icon is shown with no letter.
            if ("0123456789".contains(endName)) {
                viewHolder.mPhoto.setText("");
                viewHolder.mPhoto.setBackgroundResource(R.drawable.default_user_icon);
            } else {
                // Without an image URL, the avatar is the last character of the name drawn on
                // colour c2.
                viewHolder.mPhoto.setText(CheckUtil.getLastChar(mContactListBean.getName()) + "");
                mConfig.setDefaultContentColor(mContext.getResources().getColor(R.color.c2));
                mFinalBitmap.displayDefaultBackground(viewHolder.mPhoto, "", CheckUtil.getLastChar(mContactListBean.getName()) + "", mConfig);
            }
        } else {
            // With an image URL, the image is loaded as a round icon, and the last character of
            // the name is passed as fallback text.
            mConfig.setRoundIcon(true);
            mFinalBitmap.displayDefaultBackground(viewHolder.mPhoto, mContactListBean.getImageUrl(), CheckUtil.getLastChar(mContactListBean.getName()) + "", mConfig);
            viewHolder.mPhoto.setText("");
        }

        // The backup name takes priority over the contact name.
        if (TextUtils.isEmpty(mContactListBean.getBakname())) {
            name = mContactListBean.getName();
        } else {
            name = mContactListBean.getBakname();
        }
        // This check and the next one exclude each other. With no name and no number, a fixed
        // placeholder string is shown. With no name but a number, the number becomes the name.
        // Both cases reset the avatar to the default icon.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mContactListBean.getLastCallNum())) {
            name = "无显示号码";
            viewHolder.mPhoto.setText("");
            viewHolder.mPhoto.setBackgroundResource(R.drawable.default_user_icon);
        }
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mContactListBean.getLastCallNum())) {
            name = mContactListBean.getLastCallNum();
            viewHolder.mPhoto.setText("");
            viewHolder.mPhoto.setBackgroundResource(R.drawable.default_user_icon);
        }
        // A call count of zero adds nothing. For example, name "Li" with 3 calls gives "Li  (3)".
        StringBuilder builder = new StringBuilder(name).append(mContactListBean.getCallTimes() == 0 ? "" : "  (" + mContactListBean.getCallTimes() + ")");
        viewHolder.mName.setText(builder.toString());
        viewHolder.mCallTime.setText(DateUtil.getFormatTime4HistoryCall(mContactListBean.getLastCallTime(), ""));

        //获得电话归属地
        String city = ContactManager.getInstance().getCityAndTelecom(mContactListBean.getLastCallNum());
        // The cached location from ContactManager is tried first. If it is empty or "[]",
        // PhoneUtil looks it up locally and wraps the city in brackets. If there is no match, the
        // location becomes empty.
        if (TextUtils.isEmpty(city) || "[]".equals(city)) {
            Phone pb = PhoneUtil.queryPhoneBelong(mContext, mContactListBean.getLastCallNum());
            if (pb != null) {
                city = "[" + PhoneUtil.queryCity(mContext, pb.getCityid(), pb.getCardid()) + "]";
            } else {
                city = "";
            }
        }
        String tel_position = PhoneUtil.split86(mContactListBean.getLastCallNum()) + city;
        if (TextUtils.isEmpty(getInputStr())) {
            // The two strings are equal when there is no location and split86 left the number
            // unchanged. In that case the raw number is shown with a trailing space.
            if (tel_position.equals(mContactListBean.getLastCallNum())) {
                viewHolder.mTelPosition.setText(mContactListBean.getLastCallNum() + " ");
            } else {
                viewHolder.mTelPosition.setText(tel_position);
            }
        } else {
            // In search mode the location is looked up again for getJudegNum, the number the
            // search works with, instead of the last call number.
            city = ContactManager.getInstance().getCityAndTelecom(mContactListBean.getJudegNum());
            if (TextUtils.isEmpty(city) || "[]".equals(city)) {
                Phone pb = PhoneUtil.queryPhoneBelong(mContext, mContactListBean.getJudegNum());
                if (pb != null) {
                    city = "[" + PhoneUtil.queryCity(mContext, pb.getCityid(), pb.getCardid()) + "]";
                } else {
                    city = "";
                }
            }
            tel_position = PhoneUtil.split86(mContactListBean.getJudegNum()) + city;
            // The name is recomputed here, which drops the placeholder and number fallbacks set
            // above. The switch below then falls back to getJudegNum itself when the name is
            // empty.
            if (TextUtils.isEmpty(mContactListBean.getBakname())) {
                name = mContactListBean.getName();
            } else {
                name = mContactListBean.getBakname();
            }
            // This branch assumes the bean came from mSearchResultList, so the cast to
            // Contacts4Search holds.
            mContactSearch = (Contacts4Search) mContactListBean;
            // A phone-number match highlights the number, a name match highlights the name, and
            // SearchByNull shows both without highlighting. Any other type leaves the text set
            // earlier in getView.
            switch ((mContactSearch).getSearchByType()) {
                case SearchByPhoneNumber:
                    showTextHighlight(viewHolder.mTelPosition, tel_position, mContactSearch.getMatchKeywords().toString());
                    viewHolder.mName.setText(TextUtils.isEmpty(name) ? mContactListBean.getJudegNum() : name);
                    break;
                case SearchByName:
                    showTextHighlight(viewHolder.mName, name, mContactSearch.getMatchKeywords().toString());
                    viewHolder.mTelPosition.setText(tel_position);
                    break;
                case SearchByNull:
                    viewHolder.mTelPosition.setText(tel_position);
                    viewHolder.mName.setText(TextUtils.isEmpty(name) ? mContactListBean.getJudegNum() : name);
                    break;
            }
        }
        // 设置性别
        if (mContactListBean.getSex() == 1) {
            viewHolder.mSexIcon.setVisibility(View.VISIBLE);
            viewHolder.mSexIcon.setBackgroundResource(R.drawable.men);
        } else if (mContactListBean.getSex() == 2) {
            viewHolder.mSexIcon.setVisibility(View.VISIBLE);
            viewHolder.mSexIcon.setBackgroundResource(R.drawable.women);
        } else {
            viewHolder.mSexIcon.setVisibility(View.GONE);
        }

        // 设置通话状态
        viewHolder.mDialSate.setVisibility(View.VISIBLE);
        // Call states 1, 2 and 3 map to the incoming, outgoing and missed drawables. Any other
        // value hides the icon.
        if (mContactListBean.getLastCallState() == 1) {
            viewHolder.mDialSate.setBackgroundResource(R.drawable.call_income);
        } else if (mContactListBean.getLastCallState() == 2) {
            viewHolder.mDialSate.setBackgroundResource(R.drawable.call_outgoing);
        } else if (mContactListBean.getLastCallState() == 3) {
            viewHolder.mDialSate.setBackgroundResource(R.drawable.call_miss);
        } else {
            viewHolder.mDialSate.setVisibility(View.GONE);
        }
        // Search mode uses INVISIBLE for the arrow so it keeps its space, and shows the pinyin
        // view. History mode hides the pinyin view.
        if (isHistory) {
            // 点击触发的事件
            viewHolder.mMoreIntent.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a recycled row always opens the
            // position it currently shows.
            viewHolder.mMoreIntent.setOnClickListener(new DailHistoryListener(position));
            viewHolder.mPinyin.setVisibility(View.GONE);
        } else {
            viewHolder.mMoreIntent.setVisibility(View.INVISIBLE);
            viewHolder.mPinyin.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public List<ContactListBean> getmHistoryCallList() {
        return mHistoryCallList;
    }

    public void setmHistoryCallList(List<ContactListBean> mHistoryCallList) {
        this.mHistoryCallList = mHistoryCallList;
    }

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    /**
     * Does nothing if no history list has been set. The caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addListCellsAtEnd(List<ContactListBean> list) {
        if (mHistoryCallList != null) {
            mHistoryCallList.addAll(list);
        }
    }

    /**
     * Wraps the first occurrence of highlightText in a blue font tag and renders the result with
     * Html.fromHtml. For example, base "13800138000" with "800" finds index 2 and yields "13" +
     * highlighted "800" + "138000". If the keyword is not found, the plain text is shown. If any
     * argument is null, the view keeps its old text.
     */
    private void showTextHighlight(TextView tv, String baseText, String highlightText) {
        if (tv != null && baseText != null && highlightText != null) {
            int index = baseText.indexOf(highlightText);
            if (index < 0) {
                tv.setText(baseText);
            } else {
                int len = highlightText.length();
                Spanned spanned = Html.fromHtml(
                        baseText.substring(0, index) + "<font color=#2C8EFC >"
                                + baseText.substring(index, index + len) + "</font>"
                                + baseText.substring(index + len, baseText.length()));
                tv.setText(spanned);
            }
        }
    }

    public List<Contacts4Search> getmSearchResultList() {
        return mSearchResultList;
    }

    public void setmSearchResultList(List<Contacts4Search> mSearchResultList) {
        this.mSearchResultList = mSearchResultList;
    }

    public boolean isHistory() {
        return isHistory;
    }

    /**
     * After switching modes, the caller must notify the adapter, since getCount and getView read
     * the flag directly.
     */
    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    private class ViewHolder {
        private TextView mPhoto;
        private TextView mName;
        private TextView mCallTime;
        private TextView mTelPosition;
        private ImageView mSexIcon;
        private ImageView mDialSate;
        private ImageView mMoreIntent;
        private TextView mPinyin;
    }

    /**
     * Stores the row position at bind time and reads mHistoryCallList only at click time. If the
     * list changes between bind and click, the position may resolve to a different bean.
     */
    class DailHistoryListener implements View.OnClickListener {
        private int index;

        public DailHistoryListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // When a row has neither a show name nor a number, it shows a toast instead of opening
            // the detail activity.
            if (TextUtils.isEmpty(mHistoryCallList.get(index).getShowName()) && TextUtils.isEmpty(mHistoryCallList.get(index).getLastCallNum())) {
                ToastUtil.showMsg("未知号码");
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, CallHistoryRecordDetailActivity.class);
                // The bean is passed as a Serializable extra together with its index, and the
                // activity is started from the fragment with request code 0.
                intent.putExtra("intentValue", (Serializable) mHistoryCallList.get(index));
                intent.putExtra("index", index);
                fragment.startActivityForResult(intent, 0);
            }
        }
    }

    public interface OnContactsAdapter {
        public void onContactsRefreshView();
    }
}
