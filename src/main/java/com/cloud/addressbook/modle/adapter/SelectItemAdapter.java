/*
 * Shows a single-choice list of strings where only the row at the selected position gets the check
 * image. Callers change the choice with setPositonSelect; rows show it only when they are next
 * bound.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;

public class SelectItemAdapter extends BaseViewAdapter<String>{

	/**
	 * Defaults to 0, so the first row is marked until a position is set.
	 */
	private int mSelectPosition;
	public SelectItemAdapter(Activity context) {
		super(context);
	}
	public void setPositonSelect(int positon){
		mSelectPosition=positon;
	}
	@Override
	public View getConvertView(ViewGroup parent) {
		View convertView=View.inflate(getActivity(), R.layout.select_list_item, null);
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.itemView=(TextView) convertView.findViewById(R.id.item_name);
		viewHolder.selectView=(ImageView) convertView.findViewById(R.id.select_image);
		convertView.setTag(viewHolder);
		return convertView;
	}
	@Override
	public void showByTag(Object viewHolder,final int position,View convertView) {
		ViewHolder holder=(ViewHolder) viewHolder;
		if(mSelectPosition==position){
			holder.selectView.setImageResource(R.drawable.select);
		}else{
			// Clears the image because a recycled row may still show the check from its earlier
			// position.
			holder.selectView.setImageBitmap(null);
		}
		holder.itemView.setText(getItem(position));
	}
	public int getSelectPositon(){
		return mSelectPosition;
	}
	private class ViewHolder{
		private TextView itemView;
		private ImageView selectView;
	}
}
