/*
 * Lists contacts that conflict over one phone number, showing each contact's avatar, name, gender,
 * position and company beside that shared number. The matched number is given once to the
 * constructor, and every row shows it after it passes through CheckUtil.getPureNumber.
 * getConvertView builds a row and showByTag fills it; showByTag also tags the row view with the
 * contact id under R.id.cid, so code that holds the view can tell which contact it shows.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ConflictCloudContactOprateAdapter extends BaseViewAdapter<ContactListBean> {  
    
    protected FinalBitmap mBitmap = FinalBitmap.create(getActivity());
    BitmapDisplayConfig mConfig;
    /**
     * The single number shown on every row, not each contact's own number.
     */
    private String mMatchedNumber;
    
	public ConflictCloudContactOprateAdapter(Activity context,
			List<ContactListBean> list,String matchedNumber) {
		super(context, list);
		mMatchedNumber = matchedNumber;
		// Round avatar config shared by all rows; showByTag resets its background color for each
		// row.
		mConfig = new BitmapDisplayConfig(context);
        mConfig.setRoundIcon(true);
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
		ContactListBean bean = getItem(position);
		holder.contactName.setText(bean.getName()); 
		mConfig.setDefaultContentColor(getActivity().getResources().getColor(
				ColorUtil.getPhotoBgColor(bean.getColor())));
        mConfig.setRoundBorder(false);
        // The last character of the name is set directly as the view's text and is also passed to
        // the image loader as the fallback text.
        holder.userIcon.setText(String.valueOf(CheckUtil.getLastChar(bean.getName())));
		mBitmap.displayDefaultBackground(holder.userIcon, bean.getImageUrl(),String.valueOf(CheckUtil.getLastChar(bean.getName())), mConfig); 
		
		holder.mobileNum.setText(CheckUtil.getPureNumber(mMatchedNumber));  
		holder.career.setText(bean.getPosition()); 
		holder.company.setText(bean.getCompany()) ;
		// Sex 0 hides the gender icon; 1 shows the male icon and any other nonzero value the
		// female icon.
		if(bean.getSex()!=0){
			holder.genderIcon.setImageResource(bean.getSex()==1?R.drawable.men:R.drawable.women);
		}else{
			holder.genderIcon.setVisibility(View.INVISIBLE);
		}
		// Stores the contact id on the row view under the R.id.cid key.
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
