/*
 * Lists mutual friends. Each row shows a name, a gender icon, a round avatar and a line of company
 * and position text. Rows are built once in getConvertView with the note and add views hidden, and
 * showByTag fills them for each position. The avatar is loaded through a shared round config that
 * is recoloured before each row is drawn.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MutualFriendAdapter extends BaseViewAdapter<ContactListBean> {

	private FinalBitmap mFinalBitmap;
	private Context mContext;
	 /**
	  * Round config from the loader, shared by all rows; colour and border are set again for each
	  * bind.
	  */
	 BitmapDisplayConfig mConfig;
	 private Activity mActivity;
	public MutualFriendAdapter(Activity context, List<ContactListBean> list) {
		super(context, list);
		mActivity = context;
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = mFinalBitmap.getRoundConfig();
		mContext = context;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(),
				R.layout.mutual_friend_list_data_item, null);
		ViewHolder viewHoloder = new ViewHolder();
		viewHoloder.name = (TextView) view.findViewById(R.id.name_tv);
		viewHoloder.icon = (TextView) view.findViewById(R.id.face_icon_tv);
		viewHoloder.secondLine = (TextView) view.findViewById(R.id.second_line_tv);
		viewHoloder.thirdLine = (TextView) view.findViewById(R.id.third_line_tv);
		viewHoloder.gender = (ImageView) view.findViewById(R.id.gender_iv);
		viewHoloder.relation = (ImageView) view.findViewById(R.id.relation_iv);
		// Hidden once at inflation; no bind shows them again.
		view.findViewById(R.id.iv_note).setVisibility(View.GONE);
		view.findViewById(R.id.btn_add).setVisibility(View.GONE);
		view.setTag(viewHoloder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		ContactListBean bean = getItem(position);
		holder.name.setText(bean.getShowName());
		// Sex 1 shows the men icon and 2 shows the women icon; any other value hides the icon.
		if (bean.getSex() == 1) {
			holder.gender.setImageResource(R.drawable.men);
			holder.gender.setVisibility(View.VISIBLE);
		} else if (bean.getSex() == 2) {
			holder.gender.setVisibility(View.VISIBLE);
			holder.gender.setImageResource(R.drawable.women);
		} else {
			holder.gender.setVisibility(View.GONE);
		}
		// The letter shows only when there is no image URL, so a loaded photo is not overlaid with
		// text.
		String faceIcon = TextUtils.isEmpty(bean.getImageUrl()) ? String
				.valueOf(CheckUtil.getLastChar(bean.getShowName())) : "";
		holder.icon.setText(faceIcon);
		
		
		mConfig.setDefaultContentColor(mContext.getResources().getColor(
				ColorUtil.getPhotoBgColor(bean.getColor())));
		mConfig.setRoundBorder(false);
		// The last character of the show name is passed as default text, used when no image is
		// loaded.
		mFinalBitmap.displayDefaultBackground(holder.icon, bean.getImageUrl(),
				String.valueOf(CheckUtil.getLastChar(bean.getShowName())),
				mConfig);
		// The third line shows the company and position text from getSecondContent.
		holder.thirdLine.setText(getSecondContent(bean));
	}
	
	/**
	 * Puts the sfriend value into the count_mutual_friend format string.
	 */
	private String getThirdContent(ContactListBean contactsListDate){
		return String.format(mActivity.getString(R.string.count_mutual_friend), contactsListDate.getSfriend()); 
	}

	class ViewHolder {
		private TextView icon;
		private TextView name;
		private TextView secondLine;
		private ImageView gender;
		private ImageView relation;
		private TextView thirdLine;
	}
	
	private String getSecondContent(ContactListBean contactsListDate){
		StringBuilder str = new StringBuilder();
		// Checks the raw position for the hint case, but the branches below test the formatted
		// position.
		if(TextUtils.isEmpty(contactsListDate.getPosition()) && TextUtils.isEmpty(contactsListDate.getCompany())){
			str.append(mActivity.getString(R.string.no_company_and_position_hint));
		}
		else{
			// Both present gives "company,position", for example "Acme,Engineer". With only a
			// company it shows the company; otherwise the formatted position, which may be empty.
			if (!TextUtils.isEmpty(contactsListDate.getCompany()) && !TextUtils.isEmpty(BackgroudUtil.formatPosition(contactsListDate.getPosition()))) {
				str.append(contactsListDate.getCompany());
				str.append(",");
				str.append(BackgroudUtil.formatPosition(contactsListDate.getPosition()));
			} else if (!TextUtils.isEmpty(contactsListDate.getCompany())) {
				str.append(contactsListDate.getCompany());
			} else {
				str.append(BackgroudUtil.formatPosition(contactsListDate.getPosition()));
			}
		}
		return str.toString();
		
	}



}
