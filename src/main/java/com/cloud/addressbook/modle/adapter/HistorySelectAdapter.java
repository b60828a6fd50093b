/*
 * A list adapter that shows a user's work entries, each as company, formatted position and a radio
 * button. A row is checked when it matches both the default company and the default position, or
 * when the list holds exactly one entry. BaseViewAdapter drives the rows: getConvertView builds a
 * row and its holder, and showByTag fills that row for a given position.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.BackgroudUtil;

import java.util.List;

public class HistorySelectAdapter extends BaseViewAdapter<UserWorkingBean> {
	private String mDCompany;
	private String mDPosition;

	/**
	 * True only when the list holds exactly one entry. A null or empty list gives false.
	 */
	private boolean isSingle;

	public String getDefualtCompany() {
		return mDCompany;
	}

	public void setDefualtCompany(String defualtCompany) {
		mDCompany = defualtCompany;
	}

	public String getDefualtPosition() {
		return mDPosition;
	}

	public void setDefualtPosition(String defualtPosition) {
		mDPosition = defualtPosition;
	}

	public HistorySelectAdapter(Activity context) {
		super(context);
	}

	public HistorySelectAdapter(Activity context, List<UserWorkingBean> list) {
		super(context, list);
		// Computed from the list passed in, so a single entry is shown checked even when it does
		// not match the defaults.
		isSingle = (list != null && list.size() == 1);
	};

	/**
	 * The single-entry flag is updated on every list change, so it always reflects the list
	 * currently in use.
	 */
	public void setList(List<UserWorkingBean> list) {
		isSingle = (list != null && list.size() == 1);
		super.setList(list);
	};

	@Override
	public View getConvertView(ViewGroup parent) {
		// Each new row stores its holder as the view tag, and showByTag reads it back from there.
		View view = View.inflate(mContext, R.layout.history_select_item, null);
		HistorySelectAdapter.ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.item_title_tv);
		holder.content = (TextView) view.findViewById(R.id.item_content_tv);
		holder.check = (RadioButton) view.findViewById(R.id.check_button);
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		UserWorkingBean work = getItem(position);
		holder.title.setText(work.getCompany());
		holder.content.setText(BackgroudUtil.formatPosition(work
				.getPosition()));
		// The check state is set on every bind, so a recycled row never keeps the state from an
		// earlier entry.
		holder.check.setChecked(isSingle || isDefualtWork(work));
	}

	private boolean isDefualtWork(UserWorkingBean bean) {
		// A bean whose company or position is null does not match. A null default simply never
		// matches.
		return mDCompany != null && mDCompany.equals(bean.getCompany())
				&& mDPosition != null && mDPosition.equals(bean.getPosition());
	}

	class ViewHolder {
		TextView title;
		TextView content;
		RadioButton check;
	}
}
