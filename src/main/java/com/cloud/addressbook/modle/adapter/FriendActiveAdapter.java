/*
 * Lists friends' profile change events, with one row per event. Each row shows the avatar, name,
 * position, a relative timestamp, a label for what changed, the new value and an unread marker.
 * Rows are inflated once with their views cached in a ViewHolder tag, then showByTag fills them
 * from the FriendActionBean at that position. The event's type code picks both the label, built
 * from localized strings loaded in the constructor, and how the content is cleaned. Tapping a row
 * marks the event read in memory and opens the detail screen for it.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.modle.contactscard.FriendActiveDetailActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FriendActiveAdapter extends BaseViewAdapter<FriendActionBean> {

    private class ViewHolder {
        private TextView iconText;
        private TextView nameText;
        private TextView position;
        private TextView type;
        private TextView content;
        private TextView time;
        private ImageView newMsg;
    }

    /**
     * Event type codes compared against FriendActionBean.getType(). Codes not listed here leave
     * the label empty and show the content unchanged.
     */
    private final int BIND_TELEPHONE = 1;
    private final int COMPANY = 2;
    private final int POSITION = 3;
    private final int REMARK_TELEPHONE_1 = 4;
    private final int REMARK_TELEPHONE_2 = 5;
    private final int REMARK_BIRTHDAY = 6;
    private final int EDUCATION = 9;

    /**
     * Taken once at construction, so times are judged against when the adapter was created, not
     * when a row is drawn.
     */
    private Date mCurrentDate;

    /**
     * Localized words loaded once in the constructor. Each label is mChanged followed by the word
     * for the changed field.
     */
    private String mChanged;
    private String mTelephone;
    private String mPosition;
    private String mCompany;
    private String mFriendBirthday;
    private String mEducation;
    private FinalBitmap mFinalBitmap;
    private BitmapDisplayConfig mConfig;

    public FriendActiveAdapter(Activity context) {
        super(context);
        mCurrentDate = new Date(System.currentTimeMillis());
        mChanged = getActivity().getResources().getString(R.string.action_changed);
        mTelephone = getActivity().getResources().getString(R.string.telephone);
        mPosition = getActivity().getResources().getString(R.string.mine_position);
        mCompany = getActivity().getResources().getString(R.string.mine_company);
        mFriendBirthday = getActivity().getResources().getString(R.string.birthday);
        mEducation = getActivity().getResources().getString(R.string.education_history);
        mFinalBitmap = FinalBitmap.create(getActivity());
        // One display config is shared by all rows, and showByTag resets its background color for
        // each row before use.
        mConfig = new BitmapDisplayConfig(context);
        mConfig.enableRectBorder(false);
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        final View result = View.inflate(getActivity(), R.layout.friend_active_item_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = ((TextView)result.findViewById(R.id.content));
        viewHolder.iconText = ((TextView)result.findViewById(R.id.friend_icon));
        viewHolder.nameText = ((TextView)result.findViewById(R.id.friend_name));
        viewHolder.position = ((TextView)result.findViewById(R.id.position));
        viewHolder.time = ((TextView)result.findViewById(R.id.time));
        viewHolder.type = ((TextView)result.findViewById(R.id.change_type));
        viewHolder.newMsg = ((ImageView)result.findViewById(R.id.new_msg));
        result.setTag(viewHolder);
        return result;
    }

    @Override
    public void showByTag(Object view, int position, View convertView) {
        final FriendActionBean actionBean = getItem(position);
        ViewHolder viewHolder = (ViewHolder)view;
        viewHolder.nameText.setText(actionBean.getUsername());
        viewHolder.position.setText(BackgroudUtil.formatPosition(actionBean.getPosition()));
        Date mAnotherDate = new Date(actionBean.getTime());
        // Compares the calendar fields one by one through the Date getters, not the elapsed time.
        int year_diff = mCurrentDate.getYear() - mAnotherDate.getYear();
        int mounth_diff = mCurrentDate.getMonth() - mAnotherDate.getMonth();
        int day_diff = mCurrentDate.getDate() - mAnotherDate.getDate();

        // Example with now on March 10: an event on March 10 shows "HH:mm"; one on March 2 or
        // February 20 of the same year shows "MM-dd"; one from last year shows "yyyy-MM-dd". Cases
        // that match none of these, such as a later day in the same month, go to
        // DateUtil.getFormatTime4HistoryCall.
        if (year_diff > 0) {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            viewHolder.time.setText(sd.format(mAnotherDate));
        } else if (mounth_diff > 0) {
            SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
            viewHolder.time.setText(sd.format(mAnotherDate));
        } else if (day_diff >= 0) {
            if (day_diff == 0) {
                SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
                viewHolder.time.setText(sd.format(mAnotherDate));
            } else {
                SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
                viewHolder.time.setText(sd.format(mAnotherDate));
            }
        } else {
            viewHolder.time.setText(DateUtil.getFormatTime4HistoryCall(actionBean.getTime(), ""));
        }
        String type = "";
        String content = actionBean.getContent();
        // All three telephone codes pass the content through getPureNumber. Birthday goes through
        // formatBirthday, company and education only have null replaced, and position uses the
        // same formatter as the header line.
        switch (actionBean.getType()) {
            case BIND_TELEPHONE:
                type = mChanged + mTelephone;
                content = CheckUtil.getPureNumber(CheckUtil.checkNull(content));
                break;
            case COMPANY:
                type = mChanged + mCompany;
                content = CheckUtil.checkNull(content);
                break;
            case POSITION:
                content = BackgroudUtil.formatPosition(actionBean.getContent());
                type = mChanged + mPosition;
                break;
            case REMARK_TELEPHONE_1:
                type = mChanged + mTelephone;
                content = CheckUtil.getPureNumber(CheckUtil.checkNull(content));
                break;
            case REMARK_TELEPHONE_2:
                type = mChanged + mTelephone;
                content = CheckUtil.getPureNumber(CheckUtil.checkNull(content));
                break;
            case REMARK_BIRTHDAY:
                type = mChanged + mFriendBirthday;
                content = CheckUtil.formatBirthday(CheckUtil.checkNull(content));
                break;
            case EDUCATION:
                type = mChanged + mEducation;
                content = CheckUtil.checkNull(content);
            default:
                break;
        }
        // The avatar background color comes from the event's color index. The avatar text is the
        // bean's end name, and FinalBitmap loads the image URL if there is one.
        mConfig.setDefaultContentColor(mContext.getResources().getColor(ColorUtil.getPhotoBgColor(actionBean.getColor())));
        mConfig.setRoundBorder(false);
        mFinalBitmap.displayDefaultBackground(viewHolder.iconText, actionBean.getImage(), 
                actionBean.getEndName(), mConfig);
        viewHolder.type.setText(type);
        viewHolder.content.setText(content);
        
        // The new-message marker stays visible until the event is marked read.
        if(actionBean.isRead()){
            viewHolder.newMsg.setVisibility(View.GONE);
        }else{
            viewHolder.newMsg.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind, so a recycled row always opens the event it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	Intent intent = new Intent();
            	// The read flag is set in memory only, and the marker disappears the next time
            	// this row is bound. The detail screen receives the uid, id, cid and color extras.
            	actionBean.setRead(true);
            	intent.setClass(getActivity(), FriendActiveDetailActivity.class);
            	intent.putExtra("uid", actionBean.getUid());
            	intent.putExtra("id", actionBean.getId());
            	intent.putExtra("cid", actionBean.getCid());
            	intent.putExtra("color", actionBean.getColor());
            	getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Applies one alpha value to every text and icon view of a row, leaving the unread marker
     * unchanged.
     */
    private void setAlpha(ViewHolder viewHolder, float value){
        viewHolder.time.setAlpha(value);
        viewHolder.nameText.setAlpha(value);
        viewHolder.type.setAlpha(value);
        viewHolder.position.setAlpha(value);
        viewHolder.iconText.setAlpha(value);
        viewHolder.content.setAlpha(value);
    }
}
