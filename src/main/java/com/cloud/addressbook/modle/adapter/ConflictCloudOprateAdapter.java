/*
 * Lists cloud user accounts in a conflict, one row each with avatar, username, mobile, position,
 * company and gender icon, using the same item layout as the contact conflict list. getConvertView
 * creates a row and showByTag fills it, tagging the row view with the user's id under R.id.cid.
 * The avatars share one round config with a white border of width 2, and its fill color is changed
 * for each row before every image load.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ConflictCloudOprateAdapter extends BaseViewAdapter<UserBean> {  
    
    protected FinalBitmap mBitmap = FinalBitmap.create(getActivity());
    private BitmapDisplayConfig mConfig;
    
	public ConflictCloudOprateAdapter(Activity context,
			List<UserBean> list) {
		super(context, list); 
		mConfig = new BitmapDisplayConfig(context);
        initBitmapConfig(context);
	}

	/**
	 * Sets up a round avatar with a drawn white border of width 2; only the fill color changes
	 * later, per row.
	 */
	private void initBitmapConfig(Activity context) {
        mConfig = new BitmapDisplayConfig(getActivity());
        mConfig.setRoundIcon(true);
        mConfig.setBorderWidth(2);
        mConfig.setRoundBorder(true);
        mConfig.setBorderColor(context.getResources().getColor(R.color.white));
    }

    @Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.conflict_cloudoprate_item, null); 
		ViewHolder holder = new ViewHolder();
		holder.userIcon = (TextView) view.findViewById(R.id.face_icon_tv);
		holder.genderIcon = (ImageView) view.findViewById(R.id.gender_iv);
		holder.contactName = (TextView) view.findViewById(R.id.name_tv);
		holder.mobileNum = (TextView) view.findViewById(R.id.number_tv);  
		holder.career = (TextView) view.findViewById(R.id.career_tv);  
		holder.company = (TextView) view.findViewById(R.id.company_tv);  
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		 ViewHolder holder = (ViewHolder) object; 
		 UserBean bean = getItem(position);
		holder.contactName.setText(bean.getUsername()); 
		// The avatar background follows the user's color index, read with getColor(false) and
		// mapped by ColorUtil.getPhotoBgColor.
		mConfig.setDefaultContentColor(mContext.getResources().getColor(
				ColorUtil.getPhotoBgColor(bean.getColor(false)))); 
		// Loads the user's image URL, with the last character of the username as the fallback
		// text.
		mBitmap.displayDefaultBackground(holder.userIcon, bean.getImage(),
				String.valueOf(CheckUtil.getLastChar(bean.getUsername())),
				mConfig); 
		holder.mobileNum.setText(bean.getMobile()); 
		holder.career.setText(bean.getPosition()); 
		holder.company.setText(bean.getCompany()) ;
		// Sex 1 shows the male icon; every other value shows the female icon.
		holder.genderIcon.setImageResource(bean.getSex() == 1 ? R.drawable.men : R.drawable.women);
		// Tags the row view with the user's id under R.id.cid, so code holding the view can tell
		// which account it shows.
		view.setTag(R.id.cid, bean.getId());
	}

	class ViewHolder {
		TextView userIcon;
		ImageView genderIcon;
		TextView contactName;
		TextView mobileNum;
		TextView career;
		TextView company;
	}

}
