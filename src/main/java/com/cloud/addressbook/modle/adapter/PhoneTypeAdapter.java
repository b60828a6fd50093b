/*
 * Lists phone type names, each row with a checkmark image; showByTag records which checkmark
 * belongs to which position, so setItemChecked can show one mark and hide the rest.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseArrayAdapter;

public class PhoneTypeAdapter extends BaseArrayAdapter<String> {
	
	private Context mContext;
	public PhoneTypeAdapter(Activity context) {
		super(context);
		mContext = context;
		checkedArr = new SparseArray<View>();
	}
	
	/**
	 * Maps a list position to the checkmark ImageView of the row last bound to it; each ImageView
	 * appears under at most one key.
	 */
	private SparseArray<View>  checkedArr;
	
	/**
	 * 得到对应的View数组  
	 */
	public SparseArray<View> getCheckedArr() {
		return checkedArr;
	}
	
	/**
	 * Hides every registered checkmark, then shows the one under position; a negative position
	 * changes nothing.
	 */
	public void setItemChecked(int position){
		if(position>=0){
			for(int i=0;i<checkedArr.size();i++){
				checkedArr.valueAt(i).setVisibility(View.INVISIBLE);
			}
			checkedArr.get(position).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.phone_type_item, null);
		ViewHolder holder = new ViewHolder();
		holder.type = (TextView) view.findViewById(R.id.phone_type_tv);
		holder.checked = (ImageView) view.findViewById(R.id.phone_num_text);
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position,
			Activity mContext) {
		ViewHolder holder = (ViewHolder) object;
		String itemName = (String) getItem(position);
		holder.type.setText(itemName);
		holder.checked.setVisibility(View.INVISIBLE);
		// A recycled row keeps its ImageView, so the old key is dropped first; without this the
		// same view would sit under both its old and its new position.
		int oldIndex = checkedArr.indexOfValue(holder.checked);
		if (oldIndex >= 0) {
			checkedArr.removeAt(oldIndex);
		}
		checkedArr.append(position, holder.checked);
	}
	
	public class ViewHolder {
		public TextView type;
		public ImageView checked;
	}

}
