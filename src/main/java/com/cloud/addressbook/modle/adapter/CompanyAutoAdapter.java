/*
 * Shows company suggestions for an auto-complete field and colors the typed query inside each
 * company name. setQueryWord should get the current input before the list redraws, because each
 * row reads mQueryWord when it is bound.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.util.CommEffectUtil;

import java.util.List;

/**
 * 公司自动查询适配器
 *
 */
public class CompanyAutoAdapter extends BaseViewAdapter<NavigateBean> {
	
	/**查询关键字*/
	private String mQueryWord;
	
	public String getQueryWord() {
		return mQueryWord;
	}

	public void setQueryWord(String query) {
		this.mQueryWord = query;
	}
	
	public CompanyAutoAdapter(Activity context) {
		super(context);
	}

	public CompanyAutoAdapter(Activity context, List<NavigateBean> originArr) {
		super(context, originArr); 
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.auto_complete_item, null);
		ViewHolder holder = new ViewHolder();
		holder.company = (TextView) view.findViewById(R.id.item_text);
		view.setTag(holder);
		return view;
	}
	
	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		// Every bind resets the text style first and then sets the company name, with the query
		// word colored in R.color.j0 by CommEffectUtil.highLightString.
		holder.company.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		holder.company.setText(CommEffectUtil.highLightString(mQueryWord, getItem(position).getName(), mContext.getResources().getColor(
				R.color.j0), mContext));
	}

	class ViewHolder{
		TextView company;
	}
	
}
