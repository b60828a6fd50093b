/*
 * Lists local contacts whose numbers conflict, showing each name beside all of its conflicting
 * mobile numbers in one text view. formatNumbers builds that text from the bean's cid list, one
 * number per line.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ConflictContactsBean;
import com.cloud.addressbook.modle.bean.ConflictItemBean;

import java.util.List;

public class ConflictContactsAdapter extends BaseViewAdapter<ConflictContactsBean> {

	public ConflictContactsAdapter(Activity context,
			List<ConflictContactsBean> list) {
		super(context, list);
	}

	/**
	 * 获取页面布局文件
	 */
	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.conflict_contact_item, null); 
		ViewHolder holder = new ViewHolder();
		holder.contactName = (TextView) view.findViewById(R.id.contact_name_tv); 
		holder.mobileNum = (TextView) view.findViewById(R.id.conflicted_numbers_tv);  
		view.setTag(holder);
		return view;
	}

	/**
	 * 设置页面布局数据
	 */
	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) object; 
		ConflictContactsBean bean = getItem(position);
		holder.contactName.setText(bean.getUsername()); 
		holder.mobileNum.setText(formatNumbers(bean));  
	}

	class ViewHolder {
		TextView contactName;
		TextView mobileNum;
	}
	
	/**
	 * Joins each item's mobile with newlines and no trailing newline: items A and B give "A\nB",
	 * one item gives just its number, and a null or empty list gives "".
	 */
	private String formatNumbers(ConflictContactsBean bean){
		StringBuffer sb = new StringBuffer();
		List<ConflictItemBean> numberList = bean.getCids();
		if(numberList!=null&&!numberList.isEmpty()){
			for (int i = 0; i < numberList.size(); i++) {
				sb.append(numberList.get(i).getMobile());
				// A newline goes only between entries, never after the last one.
				if(i!=(numberList.size()-1)){
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}

}
