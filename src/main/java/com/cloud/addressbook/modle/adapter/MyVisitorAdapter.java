/*
 * Shows visitors as rows with a name, a position, a time text, an unseen-marker dot and a round
 * avatar. getConvertView builds each row with its ViewHolder tag, and showByTag fills that holder
 * per position. notifyDataSetChanged reorders the backing list with SortVisitorBean before every
 * refresh. One BitmapDisplayConfig is shared by all rows and recoloured for each row before its
 * avatar is drawn.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.VisitorBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.SortVisitorBean;

import java.util.Collections;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MyVisitorAdapter extends BaseViewAdapter<VisitorBean> {
	
	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;

	public MyVisitorAdapter(Activity context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		// Round icons are set once here; only the default colour changes per row.
		mConfig.setRoundIcon(true);
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View convertView = View.inflate(getActivity(), R.layout.visitor_item_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text);
		viewHolder.positionTextView = (TextView) convertView.findViewById(R.id.position_title_text);
		viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text);
		viewHolder.icon = (TextView) convertView.findViewById(R.id.icon);
		viewHolder.notifyIcon = (ImageView) convertView.findViewById(R.id.notificaton_dot_iv);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorts the list returned by getList() in place before calling super, so rows rebind in
		// SortVisitorBean's order after every refresh.
		Collections.sort(getList(), new SortVisitorBean());		
		super.notifyDataSetChanged();
	}
	
	@Override
	public void showByTag(Object object, int position,View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		VisitorBean visitorBean = getItem(position);
		
		viewHolder.nameTextView.setText(visitorBean.getUsername());
		// An empty or null position falls back to the position_unset string.
		if (TextUtils.isEmpty(visitorBean.getPosition())) {
			viewHolder.positionTextView.setText(R.string.position_unset);	
		} else {
			viewHolder.positionTextView.setText(visitorBean.getPosition());
		}
		viewHolder.timeTextView.setText(DateUtil.getTimeViaPriority(visitorBean.getTime()));
		// The shared config must get this row's colour before displayDefaultBackground runs,
		// because the same object serves every row.
		mConfig.setDefaultContentColor(getActivity().getResources().getColor(ColorUtil.getPhotoBgColor(visitorBean.getColor())));
		// A seetype of 0 shows the dot. INVISIBLE keeps the dot's space, so the row layout does
		// not shift.
		viewHolder.notifyIcon.setVisibility(visitorBean.getSeetype() == 0 ? View.VISIBLE : View.INVISIBLE);
		
		// The last character of the username is the text drawn on the default avatar background.
		mFinalBitmap.displayDefaultBackground(viewHolder.icon, visitorBean.getImage(), String.valueOf(CheckUtil.getLastChar(visitorBean.getUsername())), mConfig);
		
	}
	
	private class ViewHolder {
		TextView nameTextView;
		TextView positionTextView;
		TextView timeTextView;
		ImageView notifyIcon;
		TextView icon;
	}
	
}
