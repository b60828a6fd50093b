/*
 * Lists the change history of one friend as rows showing the change type, the new content and the
 * time. Each row's views are cached in a ViewHolder stored as the inflated view's tag. showByTag
 * fills them from the FriendActionBean at that position, using its translated type label and
 * formatting its time with DateUtil.getFormatTime4HistoryCall.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.util.DateUtil;

public class FriendActiveDetailAdapter extends BaseViewAdapter<FriendActionBean> {

    private class ViewHolder {
        private TextView type;
        private TextView content;
        private TextView time;
    }

    public FriendActiveDetailAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        final View result = View.inflate(getActivity(), R.layout.active_detail_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.type = (TextView)result.findViewById(R.id.change_type);
        viewHolder.content = (TextView)result.findViewById(R.id.content);
        viewHolder.time = (TextView)result.findViewById(R.id.time);
        result.setTag(viewHolder);
        return result;
    }

    @Override
    public void showByTag(Object view, int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder)view;
        // Reads straight from getList(), so the position must be within the current list size.
        viewHolder.type.setText(getList().get(position).getTranslateType());
        viewHolder.content.setText(getList().get(position).getContent());
        viewHolder.time.setText(DateUtil.getFormatTime4HistoryCall(getList().get(position).getTime(), ""));
    }

}
