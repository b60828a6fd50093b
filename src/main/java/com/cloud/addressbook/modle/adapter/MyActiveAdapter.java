/*
 * Binds a list of FriendActionBean records into rows that show the action content, a time stamp
 * and a label naming what was changed. getConvertView inflates each row and stores a ViewHolder as
 * its tag. showByTag later fills that holder for a given position. Label pieces are strings loaded
 * once in the constructor. The time format is chosen by comparing each record's date with a date
 * fixed at construction.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.FriendActionBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyActiveAdapter  extends BaseViewAdapter<FriendActionBean> {
	
	/**
	 * Type codes read from getType(). Codes 4 and 5 both produce the same telephone label as code
	 * 1, and 7 and 8 have no case below.
	 */
	private final int BIND_TELEPHONE = 1;
	private final int COMPANY = 2;
	private final int POSITION = 3;
	private final int REMARK_TELEPHONE_1 = 4;
	private final int REMARK_TELEPHONE_2 = 5;
	private final int BIRTHDAY_CHANGE = 6;
	private final int EDUCATION_CHANGGE = 9;
	/**
	 * Captured once in the constructor, so every row's age is measured against the adapter's
	 * creation time, not the time the row is bound.
	 */
	private Date mCurrentDate;
	
	private String mChanged;
	private String mTelephone;
	private String mPosition;
	private String mCompany;
	private String mIam;
	private String mBirthday;
	private String mEducation;
	
	public MyActiveAdapter(Activity context) {
		super(context);
		mCurrentDate = new Date(System.currentTimeMillis());
		// Label fragments are resolved once here, so binding a row only concatenates them.
		mChanged = getActivity().getResources().getString(R.string.action_changed);
		mTelephone = getActivity().getResources().getString(R.string.telephone);
		mPosition = getActivity().getResources().getString(R.string.mine_position);
		mCompany = getActivity().getResources().getString(R.string.mine_company);
		mIam = getActivity().getResources().getString(R.string.i_am);
		mBirthday = getActivity().getResources().getString(R.string.birthday);
		mEducation = getActivity().getResources().getString(R.string.education_history);
		
	}
	
	@Override
	public void showByTag(Object object, int position,View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		FriendActionBean actionBean = getItem(position);
		viewHolder.contentTextView.setText(actionBean.getContent());
		// getTime() is passed to Date as epoch milliseconds.
		Date date = new Date(actionBean.getTime());
		// These compare calendar fields, not elapsed time. An item from 31 December viewed on 1
		// January gives year = 1 and shows the full yyyy-MM-dd date.
		int year = mCurrentDate.getYear() - date.getYear();
		int mounth = mCurrentDate.getMonth() - date.getMonth();
		int day = mCurrentDate.getDate() - date.getDate();
		if(year > 0) {
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			viewHolder.timeTextView.setText(ft.format(date));
		} else if(mounth > 0) {
			SimpleDateFormat ft = new SimpleDateFormat("MM-dd");
			viewHolder.timeTextView.setText(ft.format(date));
		} else if(day >= 0) {
			// Same year and month: today gives day 0 and shows HH:mm, such as 14:05, while an
			// earlier day shows MM-dd.
			if(day == 0) {
				SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
				viewHolder.timeTextView.setText(ft.format(date));
			} else {
				SimpleDateFormat ft = new SimpleDateFormat("MM-dd");
				viewHolder.timeTextView.setText(ft.format(date));
			}
		}
		// Type codes that match no case fall to default and leave the label empty.
		String type = "";
		switch (actionBean.getType()) {
		case BIND_TELEPHONE:
			// Each label joins three strings with no separator, so any spacing must come from the
			// string resources.
			type = mIam + mChanged + mTelephone;
			break;
		case COMPANY:
			type = mIam + mChanged + mCompany;
			break;
		case POSITION:
			type = mIam + mChanged + mPosition;
			break;
		case REMARK_TELEPHONE_1:
			type = mIam + mChanged + mTelephone;
			break;
		case REMARK_TELEPHONE_2:
			type = mIam + mChanged + mTelephone;
			break;
		case EDUCATION_CHANGGE:
			type = mIam + mChanged + mEducation;
			break;
		case BIRTHDAY_CHANGE:
			type = mIam + mChanged + mBirthday;
			break;
		default:
			break;
		}
		viewHolder.activeTextView.setText(type);
	}
	
	@Override
	public View getConvertView(ViewGroup parent) {
		View res = View.inflate(getActivity(), R.layout.my_active_item_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.activeTextView = (TextView) res.findViewById(R.id.action);
		viewHolder.contentTextView = (TextView) res.findViewById(R.id.content);
		viewHolder.timeTextView = (TextView) res.findViewById(R.id.time);
		res.setTag(viewHolder);
		return res;
	}

	private class ViewHolder {
		TextView activeTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
	
}
