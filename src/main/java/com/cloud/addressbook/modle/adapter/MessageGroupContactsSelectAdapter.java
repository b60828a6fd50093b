/*
 * Shows a contact picker in which letter headers (CharBean) alternate with contact rows
 * (ContactListBean). Selection is a map keyed by contact id. Tapping a row toggles its entry,
 * tells the optional OnCheckListener, and refreshes the list. The overridden notifyDataSetChanged
 * also updates the host activity's right title button with the selected count, so the host must be
 * a BaseTitleActivity. Names and numbers can carry a highlighted range from the contact's index
 * pairs.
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
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class MessageGroupContactsSelectAdapter extends
		BaseViewAdapter<HeaderNameInter> {
	/**
	 * Selected contacts keyed by id; a row's checkbox is derived from this map on each bind, not
	 * stored in the row.
	 */
	private HashMap<String, HeaderNameInter> mIdsHashMap = new HashMap<String, HeaderNameInter>();// 选中的id集合
	/**
	 * Recomputed for each contact row from a non-empty cid. It is only read while that same row is
	 * bound.
	 */
	private boolean isRegistered;
	private OnCheckListener mOnCheckListener;
	private FinalBitmap mBitmap = FinalBitmap.create(mContext);

	/**
	 * Returns the live map, so outside changes show up at the next bind.
	 */
	public HashMap<String, HeaderNameInter> getIdMap() {
		return mIdsHashMap;
	}

	/**
	 * Replaces the map wholesale; the button label changes only at the next notifyDataSetChanged.
	 */
	public void setIdMap(HashMap<String, HeaderNameInter> idsHashMap) {
		this.mIdsHashMap = idsHashMap;
	}

	public interface OnCheckListener {
		void onCheckClick(ContactListBean bean, boolean isChecked);
	}

	public MessageGroupContactsSelectAdapter(Activity context) {
		super(context);
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		mOnCheckListener = onCheckListener;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View v = View.inflate(getActivity(), R.layout.select_contacts_item,
				null);
		ViewHolder holder = new ViewHolder();
		holder.layout = (RelativeLayout) v.findViewById(R.id.item_layout);
		holder.nameView = (TextView) v.findViewById(R.id.name_text);
		holder.imageTextView = (TextView) v.findViewById(R.id.icon_text);
		holder.sexImage = (ImageView) v.findViewById(R.id.sex_image);
		holder.checkBox = (CheckBox) v.findViewById(R.id.contacts_check);
		holder.charview = (TextView) v.findViewById(R.id.char_text);
		holder.telphoneView = (TextView) v.findViewById(R.id.tv_telphone);
		v.setTag(holder);

		return v;
	}

	@Override
	public void showByTag(Object object, int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		final HeaderNameInter bean = getItem(position);
		// Header rows hide the contact layout and show only the letter; contact rows do the
		// opposite, since any row view may be reused for either kind.
		if (bean instanceof CharBean) {
			final CharBean b = (CharBean) bean;
			holder.layout.setVisibility(View.GONE);
			holder.charview.setVisibility(View.VISIBLE);
			holder.charview.setText("" + b.getHeader());
		} else {
			final ContactListBean c = (ContactListBean) bean;
			holder.charview.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);
			isRegistered = !TextUtils.isEmpty(c.getCid());


			// Without an image URL the avatar is the end name on a fixed background colour. With a
			// URL the text is cleared first, so a reused row does not show old letters under the
			// picture.
			if (TextUtils.isEmpty(c.getImageUrl())) {
				holder.imageTextView.setText(c.getEndName());
				holder.imageTextView.setBackgroundColor(getActivity()
						.getResources().getColor(R.color.background_color));
			} else {// 有头像，加载网络图片
				holder.imageTextView.setText("");
				mBitmap.display(holder.imageTextView, c.getImageUrl());
			}
			// Index pairs are start and end offsets; a start of -1 means there is no highlight.
			setContentColor(c.getName(), holder.nameView, c.getNameIndexStartAndEnd()[0], c.getNameIndexStartAndEnd()[1]);
			setContentColor(getSecondColumnContent(c), holder.telphoneView, c.getNumberIndexStartAndEnd()[0], c.getNumberIndexStartAndEnd()[1]);
			// The sex icon appears only for registered contacts with a non-zero sex: 1 is male and
			// any other non-zero value is female.
			if (c.getSex() == 0 || !isRegistered) {
				holder.sexImage.setVisibility(View.GONE);
			} else {
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage
						.setImageResource(c.getSex() == 1 ? R.drawable.male_round
								: R.drawable.female_round);
			}
			if (mIdsHashMap.containsKey(c.getId())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same id toggles in and out, so two taps leave the selection unchanged;
					// the listener gets the new state.
					if (mIdsHashMap.containsKey(c.getId())) {
						mIdsHashMap.remove(c.getId());
						if (mOnCheckListener != null) {
							mOnCheckListener.onCheckClick(c, false);
						}
					} else {
						mIdsHashMap.put(c.getId(), c);
						if (mOnCheckListener != null) {
							mOnCheckListener.onCheckClick(c, true);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// With an empty or null map the button reads just "sure"; with three picks it reads
		// "sure(3)".
		if (mIdsHashMap == null || mIdsHashMap.size() == 0) {
			String content = getActivity().getResources().getString(
					R.string.sure);
			((BaseTitleActivity) getActivity()).setRightButtonName(content);
		} else {
			String content = getActivity().getResources().getString(
					R.string.sure)
					+ "(" + mIdsHashMap.size() + ")";
			((BaseTitleActivity) getActivity()).setRightButtonName(content);
		}
	}

	/**
	 * Changes the map only; the caller must refresh for the count on the button to change.
	 */
	public void removeId(String id) {
		if(mIdsHashMap != null){
			mIdsHashMap.remove(id);
		}
	}


	private void setContentColor(String content, TextView textView,
			final int startIndex, final int endIndex) {
		// Otherwise endIndex must lie within content, or setSpan fails. For "Zhang" with offsets 0
		// and 2, "Zh" turns blue.
		if (startIndex == -1) {
			textView.setText(content);
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			ForegroundColorSpan mConnectSpan = new ForegroundColorSpan(
					getActivity().getResources()
							.getColor(R.color.connect_blue));
			ssb.setSpan(mConnectSpan, startIndex, endIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ssb);
		}
	}

	/**
	 * Builds the number line; it is empty when there is neither mobile info nor a mobile value.
	 */
	private String getSecondColumnContent(ContactListBean mBean){
		String mStr = "";
		if (mBean.getMobileinfo() != null) {
			String city = "";
			if (!TextUtils.isEmpty(CheckUtil.checkNull(mBean.getMobileinfo().getCity()))) {
				city = "[" + mBean.getMobileinfo().getCity() + "]";
			}
			// The area code falls back to the country code, and China codes 0086, +86 and 86 are
			// dropped.
			String ac = TextUtils.isEmpty(mBean.getMobileinfo().getAc()) ? mBean
					.getMobileinfo().getCc() : mBean.getMobileinfo().getAc();
			if (!TextUtils.isEmpty(ac)
					&& (ac.equals("0086") || ac.equals("+86") || ac.equals("86"))) {
				ac = "";
			}
			// Prefers pc over phone. For ac "+1", pc "5551234" and city "X" the result is
			// "+1\t5551234[X]".
			String pc = TextUtils.isEmpty(mBean.getMobileinfo().getPc()) ? mBean
					.getMobileinfo().getPhone() : mBean.getMobileinfo().getPc();
			String pc_end = CheckUtil.checkNull(CheckUtil
					.getPureNumber(pc));
			mStr = (TextUtils.isEmpty(ac) ? "" : ac + "\t") + pc_end + city;
		} else {
			if (!TextUtils.isEmpty(mBean.getMobile())) {
				String mobile = CheckUtil.checkNull(mBean.getMobile());
				// For "+86 13800000000" only the part after the first space, "13800000000", is
				// kept; a prefixed number with no space is shown unchanged.
				if (mobile.startsWith("0086") || mobile.startsWith("+86")
						|| mobile.startsWith("86")) {
					if (mobile.contains(" ")) {
						mobile = mobile.split(" ")[1];
					}
				}
				mStr = mobile;
			}
		}
		return mStr;	
	}
	
	private class ViewHolder {
		TextView nameView;
		TextView imageTextView;
		ImageView sexImage;
		CheckBox checkBox;
		TextView charview;
		RelativeLayout layout;
		TextView telphoneView;
	}
}
