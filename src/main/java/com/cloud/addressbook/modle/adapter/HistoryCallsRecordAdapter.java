/*
 * Shows a call history list, binding each HistoryDailDetailBean to a call_record_item row with a
 * time, the number plus a looked-up city, and a state line with an icon. The call type is chosen
 * by comparing the bean's state string with three localized strings (incoming, outgoing, missed),
 * and each type sets its own icon, colors and duration label. Rows reuse views through a tagged
 * ViewHolder. getCount reads the current size of the list held by reference.
 */
package com.cloud.addressbook.modle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.bean.HistoryDailDetailBean;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.List;

public class HistoryCallsRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HistoryDailDetailBean> mlDailDetailBeans;
	/**
	 * Holds only the bean being bound in the current getView call.
	 */
	private HistoryDailDetailBean mDetailBean;
	private Context mContext;

	public HistoryCallsRecordAdapter(Context context, List<HistoryDailDetailBean> list) {
		this.mContext = context;
		this.setMlDailDetailBeans(list);
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return getMlDailDetailBeans().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates and looks up the child views once per new view; recycled views reuse the tagged
		// holder.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.call_record_item, null);

			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
			viewHolder.tv_phone_state = (TextView) convertView.findViewById(R.id.tv_phone_state);
			viewHolder.iv_call_sate_icon = (ImageView) convertView.findViewById(R.id.iv_call_sate_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mDetailBean = getMlDailDetailBeans().get(position);
		// Passes the "before" mode to the time formatter.
		viewHolder.tv_time.setText(DateUtil.getFormatTime4HistoryCall(mDetailBean.getTime(), "before"));
		viewHolder.tv_phone_number.setText(mDetailBean.getPhoneNumber()
				+ PhoneUtil.queryCity(mContext, mDetailBean.getPhoneNumber()));

		// Incoming calls color all three texts f and label the duration with call_duration.
		if (mContext.getString(R.string.income_call).equals(mDetailBean.getCallState())) {
			viewHolder.iv_call_sate_icon.setBackgroundResource(R.drawable.call_income);
			setTextColor(viewHolder, mContext.getResources().getColor(R.color.f));
			viewHolder.tv_phone_state.setText(mContext.getString(R.string.call_duration) + DateUtil.getTimeStringBySecond(mDetailBean.getDuration()));
		} else if (mContext.getString(R.string.outcom_call).equals(mDetailBean.getCallState())) {
			viewHolder.iv_call_sate_icon.setBackgroundResource(R.drawable.call_outgoing);
			viewHolder.tv_phone_number.setTextColor(mContext.getResources().getColor(R.color.f));
			viewHolder.tv_phone_state.setText(mDetailBean.getCallState() + DateUtil.getTimeStringBySecond(mDetailBean.getDuration()));
		} else if (mContext.getString(R.string.missed_call).equals(mDetailBean.getCallState())) {
			viewHolder.iv_call_sate_icon.setBackgroundResource(R.drawable.call_miss);
			setTextColor(viewHolder, mContext.getResources().getColor(R.color.f0));
			viewHolder.tv_phone_state.setText(mContext.getString(R.string.missed_incomcall) + DateUtil.getTimeStringBySecond(mDetailBean.getDuration()));
		}

		return convertView;
	}

	public List<HistoryDailDetailBean> getMlDailDetailBeans() {
		return mlDailDetailBeans;
	}

	/**
	 * Replaces the list reference without notifying, so callers must call notifyDataSetChanged.
	 */
	public void setMlDailDetailBeans(List<HistoryDailDetailBean> mlDailDetailBeans) {
		this.mlDailDetailBeans = mlDailDetailBeans;
	}

	private class ViewHolder {
		private TextView tv_time;
		private TextView tv_phone_number;
		private TextView tv_phone_state;
		private ImageView iv_call_sate_icon;
	}

	// 设置字体颜色
	private void setTextColor(ViewHolder viewHolder, int color) {
		// Applies one color to the number, time and state texts; the icon is left unchanged.
		viewHolder.tv_phone_number.setTextColor(color);
		viewHolder.tv_time.setTextColor(color);
		viewHolder.tv_phone_state.setTextColor(color);
	}

}
