/*
 * Lists backups with their time, contact count and source label, and lets the user pick one to
 * restore. mPosition holds the chosen row: binding checks a box only at that position,
 * setItemSelected moves it, and getRestoreBackup returns the bean there. Because mPosition starts
 * at 0, the first backup stays chosen until the user picks another.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;

import java.util.List;

public class BackupAdapter extends BaseViewAdapter<BackupData> {
    private Context mContext;
    private SparseArray<CheckBox> mSelectedArr;
    private BackupData mBackData;
    private int mPosition;
    /**
     * Applies to every row: all labels read as device backups when true and as app backups when
     * false.
     */
    private boolean deviceBk;

    public boolean isDeviceBk() {
        return deviceBk;
    }

    public void setDeviceBk(boolean deviceBk) {
        this.deviceBk = deviceBk;
    }

    public BackupAdapter(Activity context, List<BackupData> mList) {
        super(context, mList);
        mContext = context;
        mSelectedArr = new SparseArray<>();
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.backup_data_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.timeText = (TextView) view.findViewById(R.id.bk_time_tv);
        viewHolder.countText = (TextView) view.findViewById(R.id.bl_count_tv);
        viewHolder.bkTypeText = (TextView) view.findViewById(R.id.bk_type_tv);
        viewHolder.selectedCb = (CheckBox) view.findViewById(R.id.selected_cb);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void showByTag(Object object, int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) object;
        mBackData = getList().get(position);
        // Time and count arrive as strings; Long.valueOf and Integer.valueOf throw
        // NumberFormatException if they are not plain numbers.
        viewHolder.timeText.setText(mContext.getString(R.string.bk_restore_item_title,
                DateUtil.transferLongToDate("", Long.valueOf(mBackData.getTime()))));
        viewHolder.countText.setText(mContext.getString(R.string.bk_restore_item_content,
                Integer.valueOf(mBackData.getCount())));

        viewHolder.bkTypeText.setText(formatType());
        viewHolder.selectedCb.setChecked((position == mPosition) ? true : false);
        mSelectedArr.put(position, viewHolder.selectedCb);
    }

    /**
     * Builds the label from the device or app source string. It then hands the keyword, the label
     * text and a color (txt_yellow for device, c1 for app) to CommEffectUtil.highLightString
     * together with the builder, which is returned.
     */
    private SpannableStringBuilder formatType() {
        String type = mContext.getString(isDeviceBk()?R.string.bk_from_device:R.string.bk_from_app);

        SpannableStringBuilder builder = new SpannableStringBuilder(type);
        if(isDeviceBk()){
            type = mContext.getString(R.string.keyword_mobile);
            CommEffectUtil.highLightString(type, mContext.getString(R.string.bk_from_device),
                    mContext.getResources().getColor(R.color.txt_yellow), builder, getActivity());
        }else{
            type = mContext.getString(R.string.keyword_app);
            CommEffectUtil.highLightString(type, mContext.getString(R.string.bk_from_app),
                    mContext.getResources().getColor(R.color.c1), builder, getActivity());
        }

        return builder;
    }

    public class ViewHolder {
        public TextView timeText;
        public TextView countText;
        public CheckBox selectedCb;
        public TextView bkTypeText;

    }

    /**
     * mPosition is set before rebinding so that showByTag checks the same row after
     * notifyDataSetChanged.
     */
    public void setItemSelected(int selectedPosition) {
        this.mPosition = selectedPosition;
        for (int i = 0; i < mSelectedArr.size(); i++) {
            mSelectedArr.get(i).setChecked(i == selectedPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * If no selection has been made, this is the bean at position 0.
     */
    public BackupData getRestoreBackup() {
        return getListBean(mPosition);
    }
}
