/*
 * Shows the contact list as a mix of letter header rows and contact rows, both built from one item
 * layout. A CharBean item shows only its header letter; any other item is cast to ContactListBean
 * and shows name, avatar, a second line and a gender icon. Clicking a contact row opens
 * ContactInfoActivity through the fragment given to setmFragment, so setmFragment must be called
 * before any contact row is clicked. A contact counts as registered when its cid is non-empty, and
 * this decides both the gender icon and the person type sent to the detail screen.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommContactUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 联系人列表适配器
 */
public class ContactCursorAdapter extends BaseViewAdapter<HeaderNameInter> {

	protected final static String TAG = "ContactCursorAdapter";

	/**
	 * Set again for each contact row while it is bound, so only the current row's value means
	 * anything.
	 */
	private boolean isRegistered;
	/**
	 * Starts the detail screen, so results come back to this fragment with request code 10.
	 */
	private android.support.v4.app.Fragment mFragment;
	private FinalBitmap mFinalBitmap;
	BitmapDisplayConfig mConfig;
	private Context context;

	public ContactCursorAdapter(Activity context) {
		super(context);
		this.context = context;
		mFinalBitmap = FinalBitmap.create(context);
		// Shown in place of an avatar whose image fails to load.
		mFinalBitmap.configLoadfailImage(R.drawable.default_user_icon);
		// Round config from FinalBitmap, shared by all rows and retinted for each row before its
		// avatar is loaded.
		mConfig = mFinalBitmap.getRoundConfig();
	}

	public android.support.v4.app.Fragment getmFragment() {
		return mFragment;
	}

	public void setmFragment(android.support.v4.app.Fragment mFragment) {
		this.mFragment = mFragment;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.contact_list_layout_item,
				null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.name_textView);
		viewHolder.phones = (TextView) view.findViewById(R.id.phone_tv);
		viewHolder.charview = (TextView) view.findViewById(R.id.char_text);
		viewHolder.layout = (RelativeLayout) view
				.findViewById(R.id.contacts_layout);
		viewHolder.textIcon = (TextView) view.findViewById(R.id.icon_text);
		viewHolder.company = (TextView) view.findViewById(R.id.company);
		viewHolder.sexImage = (ImageView)view.findViewById(R.id.sex_image);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		final ViewHolder viewHolder = (ViewHolder) object;
		HeaderNameInter headerNameInter = getItem(position);
		// Header and contact rows share one view, so each branch hides what the other branch uses;
		// both sides of the visibility must be set because a recycled view may have shown the
		// other kind.
		if (headerNameInter instanceof CharBean) {
			CharBean charBean = (CharBean) headerNameInter;
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.charview.setVisibility(View.VISIBLE);
			viewHolder.charview.setText(new StringBuilder().append(
					charBean.getHeader()).toString());
		} else {
			viewHolder.charview.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.VISIBLE);
			ContactListBean c = (ContactListBean) headerNameInter;
			// A contact counts as registered when its cid is non-empty.
			isRegistered = !TextUtils.isEmpty(c.getCid());

			String name = CommContactUtil.getFormatedName(c);
			viewHolder.name.setText(name);
			mConfig.setDefaultContentColor(context.getResources().getColor(
					ColorUtil.getPhotoBgColor(c.getColor())));

			viewHolder.textIcon.setText(String.valueOf(CheckUtil
					.getLastChar(name)));
			mFinalBitmap.displayDefaultBackground(viewHolder.textIcon,
					c.getImageUrl(),
					String.valueOf(CheckUtil.getLastChar(name)), mConfig);
			viewHolder.phones.setText(formatSecondLine(c));
			// The gender icon shows only for registered contacts with a nonzero sex (1 is male,
			// any other value female); in every other case it is hidden.
			if(c.getSex()!=0&&isRegistered){
				viewHolder.sexImage.setVisibility(View.VISIBLE);
				viewHolder.sexImage.setImageResource(c.getSex()==1?R.drawable.male_round:R.drawable.female_round);
			}else{
				viewHolder.sexImage.setVisibility(View.GONE);
			}
		}

		// A new listener is set on every bind and replaces the one on a recycled row; on header
		// rows the instanceof check makes the click do nothing.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				if (getItem(position) instanceof ContactListBean) {
					ContactListBean contactListBean = (ContactListBean) getItem(position);
					// type_name tells the detail screen whether the contact is registered, using
					// the same cid test as the gender icon.
					intent.putExtra(
							"type_name",
							TextUtils.isEmpty(contactListBean.getCid()) ? PersonType.CONTACT_UNREGISTERED
									.value() : PersonType.CONTACT_REGISTERED
									.value());

					intent.putExtra("contact_id",
							contactListBean.getId());

					intent.putExtra("userId", contactListBean.getCid());
					intent.putExtra("int_value_key",
							contactListBean.getColor());
					intent.putExtra("entity_key",
							contactListBean);
					intent.setClass(getActivity(), ContactInfoActivity.class);
					mFragment.startActivityForResult(intent, 10);
				}
			}
		});
	}

 

	/**
	 * When both company and position are present, returns the short company and the formatted
	 * position joined by a tab; if either is missing, returns the formatted phone number with
	 * every space removed, e.g. "a b c" becomes "abc".
	 */
	private String formatSecondLine(ContactListBean c) {
		String result;
		if(CheckUtil.isEmptyOrNullStr(c.getShortCompany())||CheckUtil.isEmptyOrNullStr(c.getPosition())){
			result = CheckUtil.getFormattedPhoneNumber(
					c.getMobileinfo(), 2,
					c, context)
					.replaceAll(" ", "");
		}else{
			result = c.getShortCompany()+"\t"+BackgroudUtil.formatPosition(c.getPosition());
		}
		return result;
	}

	/**
	 * Takes the number from mobileinfo first (pc if set, else fphone, followed by a tab and the
	 * city in brackets), then from the bean's mobile, then from the fphone of the first entry in
	 * phones, else returns "". For example, fphone set, pc empty and city "X" gives
	 * "<fphone>\t[X]".
	 */
	private String getSecondColumnContent(ContactListBean bean) {
		String result = "";
		if (bean.getMobileinfo() != null
				&& !TextUtils.isEmpty(bean.getMobileinfo().getFphone())) {
			String city = "";
			if (!TextUtils
					.isEmpty(CheckUtil.checkNull(bean.getMobileinfo().getCity()))) {
				city = "[" + bean.getMobileinfo().getCity() + "]";
			}
			String phoneNum = CheckUtil.getPureNumber(CheckUtil
					.checkNull(TextUtils
							.isEmpty(bean.getMobileinfo().getPc()) ? bean
							.getMobileinfo().getFphone()
							: bean.getMobileinfo().getPc()));
			result = new StringBuilder().append(phoneNum).append("\t")
					.append(city).toString();
		} else if (!TextUtils.isEmpty(bean.getMobile())) {
			result = CheckUtil.getPureNumber(CheckUtil.checkNull(bean
					.getMobile()));
		} else if (bean.getPhones() != null && !bean.getPhones().isEmpty()) {
			result = CheckUtil.getPureNumber(CheckUtil.checkNull(bean
					.getPhones().get(0).getFphone()));
		}
		return result;
	}

	/**
	 * For a registered contact with both company and position, returns them joined by a tab. If
	 * both are empty, or the contact is unregistered, returns the relation type and the
	 * mutual-friend count. If only one is present, returns the two concatenated with no separator,
	 * with checkNull applied to each.
	 */
	private String getThirdColumnContent(ContactListBean bean,
			boolean isRegistered) {
		StringBuffer sb = new StringBuffer();
		if (isRegistered) {
			if (!TextUtils.isEmpty(bean.getCompany())
					&& !TextUtils.isEmpty(bean.getPosition())) {
				sb.append(bean.getCompany());
				sb.append("\t");
				sb.append(BackgroudUtil.formatPosition(bean.getPosition()));
			} else if (TextUtils.isEmpty(bean.getCompany())
					&& TextUtils.isEmpty(bean.getPosition())) {
				sb.append(relationType(bean.getRelation()));
				sb.append("\t");
				sb.append(String.format(
						mContext.getString(R.string.count_mutual_friend),
						bean.getSfriend()));
			} else {
				sb.append(new StringBuilder().append(
						CheckUtil.checkNull(bean.getCompany())).append(
						CheckUtil.checkNull(BackgroudUtil.formatPosition(bean
								.getPosition()))).toString());
			}
		} else {
			sb.append(relationType(bean.getRelation()));
			sb.append("\t");
			sb.append(String.format(
					mContext.getString(R.string.count_mutual_friend),
					bean.getSfriend()));
		}
		return sb.toString();
	}

	/**
	 * Relation 1 maps to normal_friend; every other value, including 0, maps to close_friend.
	 */
	private String relationType(int relation) {
		String result = "";
		if (relation == 1) {
			result = mContext.getString(R.string.normal_friend);
		} else {
			result = mContext.getString(R.string.close_friend);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		public TextView textIcon;
		public TextView charview;
		public TextView name;
		public TextView phones;
		public TextView company;
		public RelativeLayout layout;
		public ImageView favouriteImage;
		public ImageView sexImage;
	}
}
