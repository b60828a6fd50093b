/*
 * Shows recently registered contacts as rows with an avatar, name, a second line of company or
 * phone, a time, a sex icon and an unread dot. Each notifyDataSetChanged sorts the backing list
 * with SortNewRegisterBean before redrawing, so the list should be changed first and notified
 * after. getConvertView inflates a row and stores its ViewHolder as the tag, and showByTag casts
 * that tag back to fill the row for a position.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.SortNewRegisterBean;

import java.util.Collections;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class NewRegistFriendAdapter extends
		BaseViewAdapter<ContactListBean> {

	public static final int SHARED_IMAGE = 1;
	
	public static final int SHARED_SUPER_CONTACT = 2;
	
	private FinalBitmap mFinalBitmap;
	
	private String newPhoneNumToInsert;

	public NewRegistFriendAdapter(Activity context) {
		super(context);
		
		mContext = context;
		
		mFinalBitmap = FinalBitmap.create(context);
		
		// One round display config is shared by all rows, so showByTag sets its default color for
		// each contact just before loading that row's image.
		mConfig = mFinalBitmap.getRoundConfig();
		
	}
	
	@Override
	public void notifyDataSetChanged(){
		// Sorting here means every refresh, whoever triggers it, reorders what getItem returns
		// before the rows are rebound.
		Collections.sort(getList(),new SortNewRegisterBean());
		super.notifyDataSetChanged();
	}
	
	private Context mContext;
	
	BitmapDisplayConfig mConfig;
	
	public void setShareType(int type){
	}
	
	public void setImageUrl(String imageUrl){
	}
	

	public void setFromMessage(boolean isFromMessage) {
	}

	public void setSharedContactBean(ContactListBean contactBean) {
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.contact_recomend_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.name_textView);
		viewHolder.phones = (TextView) view.findViewById(R.id.phone_tv);
		viewHolder.charview = (TextView) view.findViewById(R.id.char_text);
		viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
		viewHolder.layout = (RelativeLayout) view
				.findViewById(R.id.contacts_layout);
		viewHolder.textIcon = (TextView) view.findViewById(R.id.icon_text);
		viewHolder.sexImage = (ImageView) view.findViewById(R.id.sex_image);
		
		viewHolder.notify = (ImageView) view.findViewById(R.id.notificaton_dot_iv);
		
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View convertView) {
		ViewHolder viewHolder = (ViewHolder) object;
		// Every row hides the letter header and shows the contact layout, whatever an earlier
		// binding left.
		viewHolder.charview.setVisibility(View.GONE);
		
		viewHolder.layout.setVisibility(View.VISIBLE);
		
		ContactListBean contact = getItem(position);
		
		// A contact counts as registered when its cid is non-empty; the sex icon appears only for
		// registered contacts with a non-zero sex.
		isRegistered = !TextUtils.isEmpty(contact.getCid());
		
		viewHolder.textIcon.setVisibility(View.VISIBLE);
		String name = CommContactUtil.getFormatedName(contact);
		viewHolder.name.setText(name);
		
		mConfig.setDefaultContentColor(mContext
				.getResources().getColor(
						ColorUtil.getPhotoBgColor(contact
								.getColor())));
		
		// INVISIBLE keeps the dot's space for read contacts, while unread ones show it.
		viewHolder.notify.setVisibility(contact.isUnRead()?View.VISIBLE:View.INVISIBLE);
		// Passes the image URL together with the last character of the formatted name as the text
		// argument.
		mFinalBitmap.displayDefaultBackground(
				viewHolder.textIcon,
				contact.getImageUrl(),
				String.valueOf(CheckUtil.getLastChar(name)),
				mConfig);
		viewHolder.phones.setText(formatSecondLine(contact));
		
		if (contact.getSex() != 0 && isRegistered
			 ) {
			viewHolder.sexImage.setVisibility(View.VISIBLE);
			viewHolder.sexImage
			.setImageResource((contact.getSex() == 1 ? R.drawable.male_round : R.drawable.female_round ));
		}else{
			viewHolder.sexImage.setVisibility(View.GONE);
				
		}
		
		viewHolder.timeText.setText(DateUtil
				.getTimeViaPriority(contact.getCtime()));
		
	}

	private boolean isRegistered;
	
	private class ViewHolder {
		public TextView name;
		public TextView phones;
		public TextView timeText;
		public TextView charview;
		public RelativeLayout layout;
		public TextView textIcon;
		public ImageView sexImage;
		public ImageView notify;
	}
	
	/**
	 * With a short company the line is company, a tab, then position, so ABC and Engineer give
	 * ABC\tEngineer. Without one, the formatted mobile info is shown instead.
	 */
	private String formatSecondLine(ContactListBean c) {
		String result;
		if (CheckUtil.isEmptyOrNullStr(c.getShortCompany())) {
			result =  CheckUtil.getFormattedPhoneNumber(c.getMobileinfo(), 2, c, null);
		}else {
			result = c.getShortCompany() + "\t" + c.getPosition();
		}
		return result;
	}

	public String getNewPhoneNumToInsert() {
		return newPhoneNumToInsert;
	}

	/**
	 * Only stores the value; nothing else in this adapter reads or changes it.
	 */
	public void setNewPhoneNumToInsert(String newPhoneNumToInsert) {
		this.newPhoneNumToInsert = newPhoneNumToInsert;
	}

}
