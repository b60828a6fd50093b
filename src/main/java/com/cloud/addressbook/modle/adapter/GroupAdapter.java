/*
 * Lists contact groups, with one text line per group showing its name and contact count.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.UserGroupBean;

public class GroupAdapter extends BaseViewAdapter<UserGroupBean> {

	/**
	 * Cached as the row's tag so showByTag can reach the text view without looking it up again.
	 */
	private class ViewHolder {
		TextView namecountText;
	}

	public GroupAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		final View result = View.inflate(getActivity(),
				R.layout.group_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.namecountText = (TextView) result
				.findViewById(R.id.group_name_and_count);
		result.setTag(viewHolder);
		return result;
	}


	@Override
	public void showByTag(Object view, int position, View convertView) {
		ViewHolder viewHolder = (ViewHolder) view;
		// When the group has no member list, the count is written as 0, e.g. "Family(0)".
		// Otherwise the number comes from getContactsCount, not from the size of the list.
		if(getItem(position).getContactGroupBeans() == null){
			viewHolder.namecountText.setText((getItem(position).getName() + "("+0+")"));
		}else{
			viewHolder.namecountText.setText((getItem(position).getName() + "("+getItem(position).getContactsCount()+")"));
		}
		
	}

}
