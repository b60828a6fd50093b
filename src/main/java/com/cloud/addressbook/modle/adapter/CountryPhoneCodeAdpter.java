/*
 * Shows a list of country phone codes, one text line per item, using only the part of each item's
 * name before the first ":".
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;

public class CountryPhoneCodeAdpter  extends BaseViewAdapter<HeaderNameInter>{

	/**
	 * Kept so that getConvertView can inflate rows.
	 */
	private Activity activity;
	public CountryPhoneCodeAdpter(Activity mAct) {
		super(mAct);
		activity = mAct;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(activity, R.layout.country_code_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.itemName = ((TextView)view.findViewById(R.id.country_code_textView));
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object view, int position, View convertView) {
		ViewHolder holder = (ViewHolder)view;
		// For a name "Name:Code" the row shows "Name". A name without ":" is shown whole.
		String value = getListBean(position).getName().split(":")[0];
		holder.itemName.setText(value);
	}
	
	private class ViewHolder{
		public TextView itemName;
	}

}
