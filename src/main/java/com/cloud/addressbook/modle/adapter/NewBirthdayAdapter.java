/*
 * Renders a sectioned birthday contact list in which each item is either a CharBean header, shown
 * as a single letter row, or a ContactListBean row showing avatar, name, phone line, an info line
 * and a sex icon. getConvertView inflates a row and stores a ViewHolder in its tag. showByTag
 * fills that holder for the item at a position and hides whichever of the header or contact layout
 * does not apply. Clicking a contact row opens BirthdayActivity for a result with the contact id,
 * while clicks on header rows do nothing. The isRegistered field is rewritten for each contact row
 * just before that row's info line is built.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.BirthdayActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class NewBirthdayAdapter  extends BaseViewAdapter<HeaderNameInter>{
	private FinalBitmap mFinalBitmap;	
	private BitmapDisplayConfig mBitmapDisplayConfig;	
	/**
	 * When true, showByTag hides the relation icon on every contact row; it starts false and
	 * changes only through setHideRegister.
	 */
	private boolean isHideRegisterIcon;	
	
	public NewBirthdayAdapter(Activity mContext) {
		super(mContext);
		// One image loader per adapter, reused to draw the avatar of every bound row.
		mFinalBitmap = FinalBitmap.create(mContext);
		mBitmapDisplayConfig = new BitmapDisplayConfig(getActivity());
		mBitmapDisplayConfig.setRoundIcon(true);
		isHideRegisterIcon = false;
	}
	//是否通过消息列表发起
	public void setFromMessage(boolean isMessage){

	}
	public void setHideRegister(boolean isHide) {
		isHideRegisterIcon = isHide;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		// The holder is stored as the view's tag, and showByTag casts its object argument back to
		// this ViewHolder, so both methods must agree on this class.
		View view = View.inflate(mContext, R.layout.contacts_layout_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.name_textView);
		viewHolder.phones = (TextView) view.findViewById(R.id.phone_tv);
		viewHolder.charview = (TextView) view.findViewById(R.id.char_text);
		viewHolder.layout = (LinearLayout) view.findViewById(R.id.contacts_layout);
		viewHolder.textIcon = (TextView) view.findViewById(R.id.icon_text);
		viewHolder.company = (TextView) view.findViewById(R.id.company);
		viewHolder.sexImage = (ImageView) view.findViewById(R.id.sex_image);
		viewHolder.relationImage = (ImageView) view.findViewById(R.id.relation_image);
		viewHolder.registeruser = (ImageView) view.findViewById(R.id.tv_register_user);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		
		/**重置内容，避免listview键值对的错乱*/
		final ViewHolder viewHolder = (ViewHolder) object;
		final HeaderNameInter headerNameInter = getItem(position);
		// Header items show only their letter; the contact layout is hidden so that a recycled row
		// last used for a contact shows no stale data.
		if (headerNameInter instanceof CharBean) {
			final CharBean charBean = (CharBean)headerNameInter;
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.charview.setVisibility(View.VISIBLE);
			viewHolder.charview.setText(charBean.getHeader() + "");
		} else {
			viewHolder.charview.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.VISIBLE);
			
			final ContactListBean mContactListBean = (ContactListBean)headerNameInter;
			// A non-empty cid marks a registered user; it is stored in the field here so that
			// getThirdColumnContent below sees this row's value.
			isRegistered = !TextUtils.isEmpty(mContactListBean.getCid());
			//头像
			if (TextUtils.isEmpty(mContactListBean.getImageUrl())) {
				// Without an image URL, the avatar is a text icon holding the end name on a
				// background chosen from the contact's colour; with a URL, the loader draws the
				// image behind the same TextView and the text is cleared.
				viewHolder.textIcon.setVisibility(View.VISIBLE);
				viewHolder.textIcon.setText(mContactListBean.getEndName());
				viewHolder.textIcon.setBackgroundResource(ColorUtil.getBgRes(mContactListBean.getColor()));
			} else {
				viewHolder.textIcon.setVisibility(View.VISIBLE);
				mFinalBitmap.displayDefaultBackground(viewHolder.textIcon, mContactListBean.getImageUrl(), 
						mContactListBean.getEndName(), mFinalBitmap.getRoundConfig());
				viewHolder.textIcon.setText("");
			}
			
			//好友关系icon
			if (isHideRegisterIcon) {
				viewHolder.relationImage.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(mContactListBean.getCid())) {
				viewHolder.relationImage.setVisibility(View.GONE);
			} else {
				viewHolder.relationImage.setVisibility(View.GONE);
			}
			
			//手机号
			String phone = getSecondColumnContent(mContactListBean); 
			viewHolder.phones.setText(phone);
			
			//第三行字
			String thirdLine = getThirdColumnContent(mContactListBean, isRegistered);
			viewHolder.company.setText(thirdLine);
			
			//用户名
			if (TextUtils.isEmpty(mContactListBean.getBakname())) {
				// Prefers the note name (bakname) when one is set, otherwise the contact's own
				// name.
				viewHolder.name.setText(mContactListBean.getName());
			} else {
				viewHolder.name.setText(mContactListBean.getBakname());
			}
			
			//性别 0未知 1男 2女
			if(mContactListBean.getSex() == 1) {
				// A sex of 1 shows the male drawable and 2 the female one; any other value hides
				// the icon so a recycled row does not keep an old one.
				viewHolder.sexImage.setVisibility(View.VISIBLE);
				viewHolder.sexImage.setImageResource(R.drawable.men);
			}else if(mContactListBean.getSex() == 2) {
				viewHolder.sexImage.setVisibility(View.VISIBLE);
				viewHolder.sexImage.setImageResource(R.drawable.women);
			}else {
				viewHolder.sexImage.setVisibility(View.GONE);
			}
		}
		
		// The listener is replaced on every bind and captures this position's item; on a header
		// row it does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(headerNameInter instanceof CharBean)){
					// 点击后跳转到生日卡片详情
					final ContactListBean tmpcontact = (ContactListBean) headerNameInter;
					Intent intent = new Intent(getActivity(), BirthdayActivity.class);
					// Extras use the base adapter's key names, with the value 11 under
					// getIntentTag and the contact id under getIntentValueTag; request code 1
					// sends the result back to the hosting activity.
					intent.putExtra(getIntentTag(), 11);
					intent.putExtra(getIntentValueTag(), tmpcontact.getId());
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});

	}

	/**
	 * Caches the row's child views so that binding avoids repeated findViewById lookups.
	 */
	private class ViewHolder{
		public TextView name;
		public ImageView favouriteImage;
		public TextView textIcon;
		public TextView phones;
		public TextView charview;
		public TextView company;//公司
		public LinearLayout layout;
		public ImageView sexImage;
		public ImageView relationImage;
		public ImageView registeruser;//注册用户或者非
	}
	//----------------------------------------------------------- 创建ViewHolder类--------------------------
	/**
	 * 第二列的文本
	 * @param mContactListBean
	 * @return
	 */
	private String getSecondColumnContent(ContactListBean mContactListBean) {
		// Builds the phone line from structured mobileinfo when it is present, otherwise from the
		// raw mobile string, and returns an empty string when neither exists.
		String phone  = ""; 
		if (mContactListBean.getMobileinfo() != null) {
			String ending = "";
			if (!TextUtils.isEmpty((CheckUtil.checkNull(mContactListBean.getMobileinfo().getCity())))) {
				ending = "["  + mContactListBean.getMobileinfo().getCity() + "]";
			}
			String ccStr ="";
			// The area code ac takes priority over the country code cc; a China code in any of the
			// three spellings is dropped, so domestic numbers show no prefix.
			if (TextUtils.isEmpty(mContactListBean.getMobileinfo().getAc())) {
				ccStr = mContactListBean.getMobileinfo().getCc();
			}else{
				ccStr = mContactListBean.getMobileinfo().getAc();
			}
			if (!TextUtils.isEmpty(ccStr) && (ccStr.equals("0086") 
					|| ccStr.equals("+86") || ccStr.equals("86"))) {
				ccStr = "";
			}
			String phoneStr = "";
			if (TextUtils.isEmpty(mContactListBean.getMobileinfo().getPc())) {
				phoneStr = mContactListBean.getMobileinfo().getPhone();
			}else{
				phoneStr = mContactListBean.getMobileinfo().getPc();
			}
			phoneStr = CheckUtil.getPureNumber(phoneStr);
			phoneStr = CheckUtil.checkNull(phoneStr);
			// The prefix is followed by a tab and the city in brackets; for example, ccStr "852",
			// number "12345" and city "X" give "852\t12345[X]", while with cc "+86" the result is
			// "12345[X]".
			phone = (TextUtils.isEmpty(ccStr) ? "" : ccStr + "\t") + phoneStr + ending;
		} else {
			if (!TextUtils.isEmpty(mContactListBean.getMobile())) {
				phone = CheckUtil.checkNull(mContactListBean.getMobile());
				// A raw number such as "+86 12345" keeps only the text after the first space,
				// giving "12345"; a prefixed number with no space is shown unchanged.
				if ((phone.startsWith("0086")
						|| phone.startsWith("+86") || phone.startsWith("86"))
						&& phone.contains(" ")) {
					phone = phone.split(" ")[1];
				}
			}
		}
		return phone;
	}
	//未注册的好友不显示公司和职位信息
	private boolean isRegistered;
	/**
	 * Unregistered users, and registered users with neither company nor position, get the relation
	 * type, a tab and the mutual-friend count formatted through count_mutual_friend. With both
	 * fields filled the result is company, tab, position. With only one field filled, both pass
	 * through checkNull and are joined with no separator.
	 */
	private String getThirdColumnContent(ContactListBean contactListBean ,boolean isRegistered) {
		// 如果已注册用户没有完善资料要求的逻辑和未注册用户一样， 只显示关系和共同好友数
		StringBuffer content = new StringBuffer();
		if(!isRegistered){// 未注册用户
			content.append(relationType(contactListBean.getRelation()));
			content.append("\t");
			content.append(String.format(mContext.getString( R.string.count_mutual_friend), contactListBean.getSfriend()));
		}else{// 注册用户
			if(!TextUtils.isEmpty(contactListBean.getCompany()) && !TextUtils.isEmpty(contactListBean.getPosition())){// 公司部门职位都写了
				content.append(contactListBean.getCompany());
				content.append("\t");
				content.append(contactListBean.getPosition());
			}else if(TextUtils.isEmpty(contactListBean.getCompany()) && TextUtils.isEmpty(contactListBean.getPosition())){
				// 公司部门职位都没写
				content.append(relationType(contactListBean.getRelation()));
				content.append("\t");
				content.append(String.format(mContext.getString( R.string.count_mutual_friend), contactListBean.getSfriend()));
			}else{
				content.append(CheckUtil.checkNull(contactListBean.getCompany())+CheckUtil.checkNull(contactListBean.getPosition()));
			}
		}
		return content.toString();
	}
	/**
	 * 关系类型，1普通朋友，其他为紧密朋友
	 * @param type
	 * @return
	 */
	private String relationType(int type) {
		String typeName = "";
		// Only 1 maps to normal_friend; 0, 2 or any other value maps to close_friend.
		if(type == 1){
			typeName = mContext.getString(R.string.normal_friend);
		}else{
			typeName = mContext.getString(R.string.close_friend);
		}
		return typeName;
	}
}
