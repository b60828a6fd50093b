/*
 * Lists NavigateBean names and highlights the one equal to a query word. showByTag sets each row's
 * text and colour and records its holder in mHolderArr under the bound position.
 * setStringTextColor stores a new query word and recolours the recorded holders directly, with no
 * rebind. Until setStringTextColor is called, queryWord is null, so no row is highlighted.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.NavigateBean;

import java.util.List;

public class NavigateAdapter extends BaseViewAdapter<NavigateBean> {
	
	private String queryWord;
	/**
	 * Maps a position to the holder last bound there. Holders are reused, so one holder can sit
	 * under several positions; its position field tells which one it currently shows.
	 */
	private SparseArray<ViewHolder> mHolderArr = new SparseArray<ViewHolder>();
	
	class ViewHolder {
		TextView company;
		/**
		 * Stays -1 until the holder is first bound.
		 */
		int position = -1;
	}
	
	public NavigateAdapter(Activity context) {
		super(context);

	}

	public NavigateAdapter(Activity context, List<NavigateBean> originArr) {
		super(context, originArr);
	}
	
	@Override
	public View getConvertView(ViewGroup parent) {
		View convertView = View.inflate(mContext, R.layout.navigate_item, null);
		ViewHolder holder = new ViewHolder();
		holder.company = (TextView) convertView.findViewById(R.id.item_text);
		holder.company.setTextAppearance(mContext, R.style.comm_bottom_btn);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void showByTag(Object object , int position,View view) {
		ViewHolder holder = (ViewHolder) object;
		holder.company.setText(getItem(position).getName());
		if(getItem(position).getName().equals(queryWord)) {
			holder.company.setTextColor(mContext.getResources().getColor(R.color.a0));
		} else {
			// Resetting the style restores the normal colour on a reused row that was highlighted
			// before.
			holder.company.setTextAppearance(mContext, R.style.comm_bottom_btn);
		}
		
		holder.position = position;
		// SparseArray.append replaces any holder stored earlier under this position.
		mHolderArr.append(position, holder);
	}
	
	public void setStringTextColor(String content) {
		queryWord = content;
		List<NavigateBean> list = getList();
		if(mHolderArr != null) {
			for(int i=0; i<list.size();i++) {
				ViewHolder vh = mHolderArr.get(i);
				// Positions never bound, or whose holder now shows another row, are skipped; they
				// get the highlight when showByTag runs.
				if(vh != null && vh.position == i) {
					if(list.get(i).getName().equals(content)) {
						mHolderArr.get(i).company.setTextColor(mContext.getResources().getColor(R.color.a0));
					} else {
						mHolderArr.get(i).company.setTextAppearance(mContext, R.style.comm_bottom_btn);
					}
				}
			}
		}
	}
}
