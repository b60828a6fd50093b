/*
 * Shows one level of an area list and lets the user either go one level deeper or finish a choice.
 * Each row shows the area's name and a selected mark. A row whose name gives a nonzero id from
 * ToolsUtil.getResId gets a right arrow and opens AreaSelectActivity for the next level, passing
 * the joined path. Any other row posts the chosen area to the user-info edit service and then
 * returns to PersonDetailActivity. The caller sets mSelectAreaName, the space-separated path of
 * parent levels, and mSelectItemName; the click handlers read both at the moment of the tap.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.AreaBean;
import com.cloud.addressbook.modle.mine.AreaSelectActivity;
import com.cloud.addressbook.modle.mine.PersonDetailActivity;
import com.cloud.addressbook.util.ToolsUtil;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

/** 地区列表adapter
 */
public class AreaAdatpter extends BaseViewAdapter<AreaBean>{
	/**
	 * Empty by default, which marks the top level: a tap then uses the row's name alone.
	 */
	private String mSelectAreaName = "";
	private FinalHttp mFinalHttp;
	/**
	 * Only forwarded to the next level as the "selected_name" extra; nothing else in this class
	 * reads it.
	 */
	private String mSelectItemName;
	public AreaAdatpter(Activity context) {
		super(context);
		mFinalHttp = new FinalHttp(getActivity());
	}
	public void setSelectAreaName(String selectAreaName){
		this.mSelectAreaName = selectAreaName;
	}
	public void setSelectItem(String selectItem) {
		mSelectItemName = selectItem;
	}
	@Override
	public View getConvertView(ViewGroup parent) {
		View converview = View.inflate(getActivity(), R.layout.area_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) converview.findViewById(R.id.name);
		viewHolder.select = (TextView) converview.findViewById(R.id.select_single);
		viewHolder.rightIcon = (ImageView) converview.findViewById(R.id.right_icon);
		converview.setTag(viewHolder);
		return converview;
	}

	@Override
	public void showByTag(Object object, int position,View view) {
		ViewHolder viewHolder=(ViewHolder) object;
		final AreaBean areaBean=getItem(position);
		final String name = areaBean.getName();
		viewHolder.name.setText(name);
		// A nonzero id makes the row open the next level; zero makes it a final pick that is sent
		// to the server.
		if(ToolsUtil.getResId(getActivity(), name) != 0){
			viewHolder.rightIcon.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				/**
				 * 进入下一级地区选择
				 */
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AreaSelectActivity.class);
					intent.putExtra(getIntentValueTag(), name);
					// The longer path goes only to the next level; this level's path stays as it
					// is, so coming back and picking another area does not carry the first pick.
					String areaName;
					if (TextUtils.isEmpty(mSelectAreaName)) {
						areaName = name;
					}else {
						areaName = mSelectAreaName + " " + name;
					}
					intent.putExtra("selected_name", mSelectItemName);
					intent.putExtra(getIntentTag(), areaName);
					getActivity().startActivity(intent);
				}
			});

		}
		else {
			viewHolder.rightIcon.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				/**
				 * 从城市中设置地区并返回个人信息页面
				 */
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();
					CommonParser commenParser = new CommonParser(getActivity());
					String[] area;
					String areaName;
					try {
						// With three levels such as "A B C", only the last two are kept, giving "B
						// C"; any other count is sent whole. mSelectAreaName stays as it is, so a
						// second tap sends the same area.
						if (TextUtils.isEmpty(mSelectAreaName)) {
							areaName = name;
						}else {
							areaName = mSelectAreaName + " " + name;
							area = areaName.split(" ");
							if (area != null && area.length == 3) {
								areaName = area[1] + " " + area[2];
							}

						}
						jsonObject.put("area", areaName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sends {"area": areaName} to the edit service. Only success moves on:
					// onAsyncEnd opens PersonDetailActivity with FLAG_ACTIVITY_CLEAR_TOP, which
					// closes the area screens stacked above it when that activity is already in
					// the task. On failure the user stays on this list.
					mFinalHttp.postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, commenParser);
					commenParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

						@Override
						public void onAsyncEnd(String result, Object[] results, int tag) {
							Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,	String strMsg, int tag) {
						}
					});

				}
			});
		}
		// The selected mark follows the bean's own flag, not which row was tapped.
		if(areaBean.isSelect()){
			viewHolder.select.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.select.setVisibility(View.GONE);
		}
		
	}
	
	private class ViewHolder{
		private TextView name;
		private ImageView rightIcon;
		private TextView select;
	}
}
