/*
 * Drives a contact picker for a group, listing letter headers and selectable contacts. setLocalIds
 * supplies the cids already in the group: those rows show a fixed "selected" drawable and ignore
 * taps, and their ids are also copied into the checked set mSelectMap. Tapping any other row
 * toggles its cid in mSelectMap and mAddMap, tells the OnCheckListener, and rebinds the list.
 * showByTag reads mIds without a null check, so setLocalIds must run before any contact row is
 * bound. Names and numbers can be drawn with a highlighted match range, and the second line is
 * built from mobile info or from the raw mobile string.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class GroupUserSelectAdapter extends BaseViewAdapter<HeaderNameInter> {

	/**
	 * A set of cids, not a map. It holds every row shown as checked, including the preloaded group
	 * members.
	 */
	private Set<String> mSelectMap = new HashSet<String>();
	/**
	 * Recomputed for each contact row; true when the contact has a non-empty cid.
	 */
	private boolean isRegistered;
	private FinalBitmap mBitmap;
	/**
	 * When true, the match ranges stored on each contact are highlighted; when false, plain text
	 * is shown.
	 */
	private boolean showColor = true;
	/**
	 * The caller's set is kept by reference, so later changes to it affect which rows are locked.
	 */
	private Set<String> mIds;
	private OnCheckListener mOnCheckListener;
	/**
	 * Contacts newly checked in this picker, keyed by cid. Unchecking a contact removes its entry.
	 */
	private HashMap<String, HeaderNameInter> mAddMap = new HashMap<String, HeaderNameInter>();
	private HashMap<String, HeaderNameInter> mDeleteMap = new HashMap<String, HeaderNameInter>();

	private BitmapDisplayConfig mConfig;
	
	public void setLocalIds(Set<String> ids) {
		mIds = ids;
		// A null set throws here. Each id is also marked as checked.
		for (String string : ids) {
			mSelectMap.add(string);
		}
	}
	
	public HashMap<String, HeaderNameInter> getAddMap(){
		return mAddMap;
	}

	public HashMap<String, HeaderNameInter> getDeleteMap() {
		return mDeleteMap;
	}

	public GroupUserSelectAdapter(Activity context) {
		super(context);
		mBitmap = FinalBitmap.create(mContext);
		mConfig = new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
	}

	/**
	 * Marks the contact as checked and newly added without rebinding; callers must notify the
	 * adapter themselves.
	 */
	public void addContact(ContactListBean contactListBean) {
		mSelectMap.add(contactListBean.getCid());
		mAddMap.put(contactListBean.getCid(), contactListBean);
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		mOnCheckListener = onCheckListener;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View layout = View.inflate(getActivity(), R.layout.select_contacts_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = (RelativeLayout) layout.findViewById(R.id.item_layout);
		viewHolder.nameView = (TextView) layout.findViewById(R.id.name_text);
		viewHolder.imageTextView = (TextView) layout.findViewById(R.id.icon_text);
		viewHolder.checkBox = (CheckBox) layout.findViewById(R.id.contacts_check);
		viewHolder.charview = (TextView) layout.findViewById(R.id.char_text);
		viewHolder.telphoneView = (TextView) layout.findViewById(R.id.tv_telphone);
		viewHolder.sexImage = (ImageView) layout.findViewById(R.id.sex_image);
		layout.setTag(viewHolder);
		return layout;
	}
	public void setShowColor(boolean isShow) {
		this.showColor = isShow;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder viewHolder = (ViewHolder) object;
		HeaderNameInter headerNameInter = getItem(position);
		if(headerNameInter instanceof CharBean) {
			CharBean charBean = (CharBean) headerNameInter;
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.charview.setVisibility(View.VISIBLE);
			viewHolder.charview.setText(charBean.getHeader() + "");
		} else {
			final ContactListBean c = (ContactListBean) headerNameInter;
			viewHolder.charview.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.VISIBLE);

			// Unregistered contacts (empty cid) never show the sex icon, as the check below shows.
			isRegistered = !TextUtils.isEmpty(c.getCid());

			// The shared config is reset for every row because the same object serves all rows.
			mConfig.setRoundBorder(false);
			mConfig.setDefaultContentColor(getActivity().getResources().getColor(ColorUtil.getPhotoBgColor(c.getColor())));
			mBitmap.displayDefaultBackground(viewHolder.imageTextView, c.getImageUrl(),
					String.valueOf(CheckUtil.getLastChar(c.getShowName())), mConfig);

			// Each index pair is [start, end]. A start of -1 means there is no match, and the text
			// is shown plain.
			if (showColor) {
				setContentColor(c.getShowName(), viewHolder.nameView, c.getNameIndexStartAndEnd()[0], c
						.getNameIndexStartAndEnd()[1]);
				setContentColor(getSecondColumnContent(c), viewHolder.telphoneView, c.getNumberIndexStartAndEnd()[0],
						c.getNumberIndexStartAndEnd()[1]);
			} else {
				viewHolder.nameView.setText(c.getShowName());
				viewHolder.telphoneView.setText(getSecondColumnContent(c));
			}

			// Existing members get the fixed drawable and their checked state is not touched. The
			// other rows set it explicitly, so recycled views do not keep an old checkmark.
			if (mIds.contains(c.getCid())) {
				viewHolder.checkBox.setButtonDrawable(R.drawable.selected);
			} else {
				viewHolder.checkBox.setButtonDrawable(R.drawable.select_selector);
				if (mSelectMap.contains(c.getCid())) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			}

			if (c.getSex() == 0 || !isRegistered) {
				viewHolder.sexImage.setVisibility(View.GONE);
			} else {
				viewHolder.sexImage.setVisibility(View.VISIBLE);
				viewHolder.sexImage.setImageResource(c.getSex() == 1 ? R.drawable.male_round
						: R.drawable.female_round);
			}

			viewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!mIds.contains(c.getCid())) {
						// A row is unchecked only when it is in both the checked set and the added
						// map. In every other case it is added to both and reported as checked.
						if (mSelectMap.contains(c.getCid()) && mAddMap.containsKey(c.getCid())) {
							mSelectMap.remove(c.getCid());
							mAddMap.remove(c.getCid());
							if (mOnCheckListener != null) {
								mOnCheckListener.onCheckClick(c, false);
							}
						} else {
							mAddMap.put(c.getCid(), c);
							mSelectMap.add(c.getCid());
							if (mOnCheckListener != null) {
								mOnCheckListener.onCheckClick(c, true);
							}
						}
					}
					// Rebinds even when the tap was ignored for an existing member.
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Drops the cid from the selection and the additions but does not rebind.
	 */
	public void removeId(String id) {
		if (mSelectMap != null) {
			mSelectMap.remove(id);
			mAddMap.remove(id);
		}
	}

	private class ViewHolder {
		RelativeLayout layout;
		TextView nameView;
		TextView imageTextView;
		TextView charview;
		CheckBox checkBox;
		TextView telphoneView;
		ImageView sexImage;
	}

	public interface OnCheckListener {
		public void onCheckClick(ContactListBean contactListBean, boolean check);
	}

	/**
	 * Colors the half-open range [start, end) with connect_blue. For example, "Zhang San" with 0
	 * and 5 colors "Zhang".
	 */
	private void setContentColor(String name, TextView tv, int start, int end) {
		if (start == -1) {
			tv.setText(name);
		} else {
			SpannableStringBuilder spBuilder = new SpannableStringBuilder(name);
			spBuilder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.connect_blue)), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spBuilder);
		}
	}

	/**
	 * Builds the phone line. With mobile info, the result is the country code (from ac, else cc,
	 * blanked for 0086, +86 or 86), then a tab, the digits of pc or phone, and "[city+telecom]"
	 * when a city exists. For example, cc "86" gives just the number and city part.
	 */
	private String getSecondColumnContent(ContactListBean contactListBean) {
		String content = "";
		if (contactListBean.getMobileinfo() != null) {
			String cityInfo = "";
			String and = "";
			if (!TextUtils.isEmpty(CheckUtil.checkNull(contactListBean.getMobileinfo().getCity()))) {
				cityInfo = "["+contactListBean.getMobileinfo().getCity()+contactListBean.getMobileinfo().getTelecom() + "]";
			}
			String countryCode = "";
			if (TextUtils.isEmpty(contactListBean.getMobileinfo().getAc())) {
				countryCode = contactListBean.getMobileinfo().getCc();
			} else {
				countryCode = contactListBean.getMobileinfo().getAc();
			}
			if (!TextUtils.isEmpty(countryCode)) {
				// 国内区号不显示
				if (countryCode.equals("0086") || countryCode.equals("+86")
						|| countryCode.equals("86")) {
					countryCode = "";
				}
			}
			String orginPhone = "";
			if (TextUtils.isEmpty(contactListBean.getMobileinfo().getPc())) {
				orginPhone = contactListBean.getMobileinfo().getPhone();
			} else {
				orginPhone = contactListBean.getMobileinfo().getPc();
			}
			String phone = CheckUtil.checkNull(CheckUtil.getPureNumber(orginPhone));
			if (!TextUtils.isEmpty(countryCode)) {
				and = countryCode + "\t";
			}
			content = and + phone + cityInfo;
		} else {
			if (!TextUtils.isEmpty(contactListBean.getMobile())) {
				content = CheckUtil.checkNull(contactListBean.getMobile());
				// The "86" prefix also matches any number that merely begins with 86.
				if (content.startsWith("0086") || content.startsWith("+86")
						|| content.startsWith("86")) {
					if (content.contains(" ")) {
						String[] phone = content.split(" ");
						// Keeps only the token after the first space, so "+86 1380000" becomes
						// "1380000" before the city is appended.
						content = phone[1];
					}
					content += PhoneUtil.queryCity(mContext, content);
				}
			}
		}
		// Removes spaces only, so the tab after the country code stays.
		return content.replace(" ","");
	}
}
