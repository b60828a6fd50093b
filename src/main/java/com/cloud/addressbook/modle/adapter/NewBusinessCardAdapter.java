/*
 * Displays a list of business-card requests (NewFriendBean), choosing one of two row layouts
 * depending on whether an item has a short company or a position. getView inflates or reuses a
 * row, then stores the current item and holder in the fields newFriendBean and viewHolder, which
 * setValue reads; setValue must therefore run right after getView sets them. Rows show an avatar,
 * name, postscript, sex icon, a state-dependent button and an apply marker. Tapping the exchange
 * button posts the item id to the exchange-card service, and on completion marks the item as added
 * and redraws the list.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBusinessCardAdapter extends BaseAdapter {

	private Context mContext;
	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;
	private List<NewFriendBean> mNewFriendBeans;
	/**
	 * This field and viewHolder hold the item and holder for the row being bound; they are
	 * overwritten on each getView call, and this one on each getItemViewType call as well.
	 */
	private NewFriendBean newFriendBean;
	private ViewHolder viewHolder;
	private LayoutInflater mInflater;
	static final int HAVE_NO_COMPANY_AND_POSITION = 0;// condition1: no company no position
	static final int HAVE_COMPANY_AND_POSITION = 1;// condition2: have company or position
	/**
	 * getItemViewType must return values in the range 0 to VIEW_TYPE_COUNT-1, which both row type
	 * ids satisfy.
	 */
	static final int VIEW_TYPE_COUNT = 2;
	private FinalHttp mFinalHttp;
	private CommonParser parser;
	private LinearLayout.LayoutParams params;
	public NewBusinessCardAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = new BitmapDisplayConfig(mContext);
		mConfig.setRoundIcon(true);
		Bitmap b = FinalBitmap.drawableToBitmap(context.getResources().getDrawable(R.drawable.default_user_icon));
		// Shown in place of the avatar when the image fails to load.
		mConfig.setLoadfailBitmap(b);
		mFinalHttp = new FinalHttp(mContext);
		// The context is cast to Activity, so constructing the adapter with a non-Activity context
		// throws ClassCastException.
		parser = new CommonParser((Activity) mContext);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getCount() {
		// Throws NullPointerException until setmNewFriendBeans has supplied a list.
		return getmNewFriendBeans().size();
	}

	@Override
	public Object getItem(int position) {
		return mNewFriendBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// New rows are inflated by type; because getViewTypeCount returns 2, a recycled row comes
		// only from the same type, so the holder's views match its layout.
		if (convertView == null) {
			switch (type) {
			case HAVE_NO_COMPANY_AND_POSITION:
				convertView = mInflater.inflate(R.layout.new_businesscard_two_lines_item, null);
				break;
			case HAVE_COMPANY_AND_POSITION:
				convertView = mInflater.inflate(R.layout.new_businesscard_item, null);
				break;
			default:
				break;
			}
			viewHolder = new ViewHolder();
			// setValue writes companyPosition for both types, so that view has to be found in both
			// layouts.
			viewHolder.icon = (TextView) convertView.findViewById(R.id.icon);
			viewHolder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sexImageView = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.applyState=(ImageView) convertView.findViewById(R.id.iv_apply_state);
			viewHolder.giveButton = (Button) convertView.findViewById(R.id.give_button);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
			viewHolder.companyPosition=(TextView)convertView.findViewById(R.id.tv_position_company);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set after the holder so that setValue reads this position's item; getItemViewType has
		// already set it to the same item.
		newFriendBean = mNewFriendBeans.get(position);
		setValue(position,type);
		return convertView;
	}
	
	private void setValue(final int position,int type) {
		// The default background colour comes from the item's colour index, and the last character
		// of the name is the placeholder text passed to the loader.
		mConfig.setDefaultContentColor(mContext.getResources().getColor(ColorUtil.getPhotoBgColor(newFriendBean.getColor())));
		mFinalBitmap.displayDefaultBackground(viewHolder.icon, newFriendBean.getImage(),String.valueOf(CheckUtil.getLastChar(newFriendBean.getUsername0())), mConfig);
		// 个性签名
		viewHolder.signature.setText(newFriendBean.getPostscript());
		viewHolder.nameTextView.setText(newFriendBean.getUsername0());
		switch (type) {
		case HAVE_COMPANY_AND_POSITION:
			// 公司职位
			viewHolder.companyPosition.setText(newFriendBean.getShortCompany()+"  "+BackgroudUtil.formatPosition(newFriendBean.getPosition()));
			break;
		case HAVE_NO_COMPANY_AND_POSITION:
			viewHolder.companyPosition.setText("");
			break;
		default:
			break;
		}
		if (newFriendBean.getSex() == 1) {
			viewHolder.sexImageView.setVisibility(View.VISIBLE);
			viewHolder.sexImageView.setImageResource(R.drawable.men);
		} else if (newFriendBean.getSex() == 2) {
			viewHolder.sexImageView.setVisibility(View.VISIBLE);
			viewHolder.sexImageView.setImageResource(R.drawable.women);
		} else {
			viewHolder.sexImageView.setVisibility(View.GONE);
		}
		int state = newFriendBean.getState();
		// State 4 shows an "already added" label in green, 2 shows a wait label, and 1 shows the
		// enabled exchange button wired to this position; any other value is only logged, leaving
		// the buttons as the recycled row last had them.
		if(state == 4){// 已添加
			viewHolder.giveButton.setEnabled(false);
			viewHolder.giveButton.setVisibility(View.GONE);
			viewHolder.addButton.setVisibility(View.VISIBLE);
			viewHolder.addButton.setText(R.string.already_added);
			viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.frequency_green));
		}else if(state == 2){//等待确认
			viewHolder.giveButton.setEnabled(false);
			viewHolder.giveButton.setVisibility(View.GONE);
			viewHolder.addButton.setVisibility(View.VISIBLE);
			viewHolder.addButton.setText(R.string.wait_for_sure);
			viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.a3));
		}else if(state == 1){//可以交换
			viewHolder.giveButton.setEnabled(true);
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.giveButton.setVisibility(View.VISIBLE);
			viewHolder.giveButton.setOnClickListener(new onClickReceiveFriendButton(position));
			viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			LogUtil.showE("申请名片的state有误："+state);
		}
		//状态标识：#0：申请 #1：接受
		if(newFriendBean.getSeetype() == 0){
			viewHolder.applyState.setVisibility(View.VISIBLE);
		}else{
			viewHolder.applyState.setVisibility(View.GONE);
		}
		
	}

	
	private class ViewHolder {
		private ImageView sexImageView;
		private TextView nameTextView;
		private TextView signature;
		private TextView companyPosition;
		private TextView icon;
		private Button giveButton;//可交换
		private Button addButton;//已添加
		private ImageView applyState;//状态标识 申请、接受的标识
	}
	public List<NewFriendBean> getmNewFriendBeans() {
		return mNewFriendBeans;
	}

	public void setmNewFriendBeans(List<NewFriendBean> mNewFriendBeans) {
		this.mNewFriendBeans = mNewFriendBeans;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		newFriendBean = mNewFriendBeans.get(position);
		// Type 0 only when both the short company and the position are empty; if either is set,
		// type 1.
		return TextUtils.isEmpty(newFriendBean.getShortCompany()) && TextUtils.isEmpty(newFriendBean.getPosition()) ? HAVE_NO_COMPANY_AND_POSITION : HAVE_COMPANY_AND_POSITION;
	}

	/**
	 * Captures the row position at bind time, and the click uses it to look up the item again.
	 */
	class onClickReceiveFriendButton implements View.OnClickListener {

		private int position;

		public onClickReceiveFriendButton(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The key is put on a fresh object, and any JSONException is only printed.
				jsonObject.put("id", mNewFriendBeans.get(position).getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFinalHttp.postJson(Constants.ServiceURL.URL_EXCHANGE_NAME_CARD, jsonObject, parser);
			parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

				@Override
				public void onAsyncEnd(String result, Object[] results, int tag) {
					// On completion the item becomes state 4 with seetype 1, so the next bind
					// shows the added label and hides the apply marker; notifyDataSetChanged
					// triggers that rebind.
					NewFriendBean bean = mNewFriendBeans.get(position);
					bean.setState(4);
					bean.setSeetype(1);
					setmNewFriendBeans(NewBusinessCardAdapter.this.mNewFriendBeans);
					notifyDataSetChanged();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				}

			});
		}
	}
}
