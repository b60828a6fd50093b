/*
 * Shows tag events, each on one line: the username, then a phrase for the elapsed time plus a
 * tagged-me phrase chosen by flag, then the tag name, with the middle phrase tinted. Elapsed time
 * is measured from mDate, which is fixed when the adapter is built, so ages do not advance while
 * it lives.
 */
package com.cloud.addressbook.modle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ClickBean;

import java.util.Date;

public class TagAdapter extends BaseViewAdapter<ClickBean> {
	private Date mDate;
	
	public TagAdapter(Activity context) {
		super(context);
		this.mDate = new Date(System.currentTimeMillis());
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		@SuppressLint("InflateParams") 
		final View view = View.inflate(getActivity(), R.layout.tag_list_item, null);
		// Of these views, showByTag writes only contactsTextView.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.contactsTextView = (TextView) view.findViewById(R.id.contacts_name_text);
		viewHolder.tagNameTextView = (TextView) view.findViewById(R.id.tag_name_text);
		viewHolder.infoTextView = (TextView) view.findViewById(R.id.info_text);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		ClickBean tagInfoBean = getItem(position);
		StringBuilder info = new StringBuilder();
		final long bettweenTime = mDate.getTime() - tagInfoBean.getTime();
		// Months are counted as 31 days. For example, 40 days gives 1 month, and 400 days gives 12
		// months, which shows as 1 year.
		long mounth = bettweenTime / 31 / 24 / 60 / 60 / 1000;
		long day = bettweenTime / 24 / 60 / 60 /1000;
		if (mounth >= 12) {
			info.append(mounth / 12);
			info.append(getActivity().getResources().getString(R.string.year));
		} else if (mounth > 0) {
			info.append(mounth);
			info.append(getActivity().getResources().getString(R.string.mounth));
		} else if (day >= 0) {
			if (day == 0) {
				info.append(getActivity().getResources().getString(
						R.string.today));
			} else {
				info.append(day);
				info.append(getActivity().getResources().getString(R.string.day));
			}
		}
		
		// Flag 1 picks the create phrase; any other value picks the up phrase.
		if (tagInfoBean.getFlag() == 1) {
			info.append(getActivity().getResources().getString(R.string.create_tag_to_me));
		} else {
			info.append(getActivity().getResources().getString(R.string.up_tag_to_me));
		}
		// String.valueOf turns a null username into the text "null" instead of throwing.
		String s = new StringBuilder(String.valueOf(tagInfoBean.getUsername())).append("  ").append(info).append("  ").append(tagInfoBean.getTagname()).toString();
		SpannableString ss = new SpannableString(s);
		// The span starts just after the first two-space separator and covers info. For username
		// "Ann", x is 5 and the span is [5, 5 + info.length()).
		int x = s.indexOf("  ") + 2;
		ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.f)), x, info.length() + x, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.contactsTextView.setText(ss);
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		TextView contactsTextView;
		TextView tagNameTextView;
		TextView infoTextView;
		
	}
}
