/*
 * Lists recycled contacts as rows with a name, the first phone number and a checkbox, and tracks
 * which positions are selected. Tapping a row toggles its position in mCheckedList and refreshes
 * the list, so showByTag redraws each checkbox from that map. getSelectedList hands the chosen
 * beans to callers.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.RecycleContactBean;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class RecycleAdapter extends BaseSwipeViewAdapter<RecycleContactBean>{
	protected static final String TAG = "RecycleAdapter";
	
	/**
	 * Keys are positions and values are the bean that sat at that position when it was checked; a
	 * later change to the list does not move these entries.
	 */
	private SparseArray<RecycleContactBean> mCheckedList = new SparseArray<RecycleContactBean>();

	public RecycleAdapter(Activity context) {
		super(context);
	}

	public RecycleAdapter(Activity context, List<RecycleContactBean> list) {
		super(context, list);
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		RecycleContactBean bean = getItem(position);
		holder.name.setText(bean.getUsername());
		// Shows the first phone; a bean without phones gets empty text.
		holder.number.setText(bean.getPhones() == null || bean.getPhones().isEmpty() ? ""
				: ((PhoneBean) bean.getPhones().get(0)).getPhone());
		holder.selectBox.setChecked(mCheckedList.indexOfKey(position)>=0);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setItemChecked(! isItemChecked(position),position);
			}
		});
	}
	
	@Override
	public int bindSwipeItemId(int position) {
		return R.id.swipe_item_holder;
	}


	@Override
	public View bindSwipeItemView(int position, ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.recycle_contact_item, null);
		ViewHolder holder = new ViewHolder();
		// The inflated root is cast directly, so recycle_contact_item must have a SwipeLayout as
		// its root view.
		holder.layout = (SwipeLayout) view;
		holder.name = (TextView) view.findViewById(R.id.name_tv);
		holder.number = (TextView) view.findViewById(R.id.phone_number_tv);
		holder.selectBox = (CheckBox) view.findViewById(R.id.selected_cb);
		view.setTag(holder);
		holder.layout.setSwipeEnabled(false);
		return view;
	}


	class ViewHolder {
		SwipeLayout layout;
		TextView name;
		TextView number;
		CheckBox selectBox;
	}
	
	/**
	 * 设置item选择状态
	 */
	public void setItemChecked(boolean checked,int position){
		// Checking stores the current bean under position; unchecking a position that is absent
		// changes nothing. In both cases notifyDataSetChanged rebinds the rows so the checkboxes
		// match.
		if(checked){
			mCheckedList.put(position, getItem(position));
		}else{
			mCheckedList.remove(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list in ascending position order, since SparseArray keeps its keys sorted; the
	 * list is empty when nothing is checked.
	 */
	public ArrayList<RecycleContactBean> getSelectedList() {
		ArrayList<RecycleContactBean> list = new ArrayList<RecycleContactBean>();
		for(int i=0;i<mCheckedList.size();i++){
			list.add(mCheckedList.valueAt(i));
		}
		return list;
	}
	
	/**
	 * 监测这个position是否被选中
	 */
	public boolean isItemChecked(int position){
			return mCheckedList.indexOfKey(position)>=0;
	}
	
	/**
	 * Drops all selections and rebinds, so every checkbox clears.
	 */
	public void clearSelected() {
		mCheckedList.clear();
		notifyDataSetChanged();
	}
	
	
	
	
}
