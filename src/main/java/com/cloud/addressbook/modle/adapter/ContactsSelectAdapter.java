/*
 * Binds a sectioned, selectable contact list in which letter header rows (CharBean) and contact
 * rows (ContactListBean) share one row layout, with one part hidden per row. The current selection
 * lives in the map returned by SMSHelper.getInstance().getIdsHashMap(), keyed by contact id.
 * Clicking a row toggles its entry in that map, reports the change through OnCheckListener and
 * calls notifyDataSetChanged. notifyDataSetChanged redraws the checkboxes from the map and writes
 * the selected count into the host activity's right title button.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.sms.SMSHelper;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ContactsSelectAdapter extends BaseViewAdapter<HeaderNameInter> {

	/**
	 * Holds a row's child views. getConvertView stores it as the inflated view's tag, and
	 * showByTag receives that tag and casts it back.
	 */
	private class ViewHolder {
		CheckBox checkBox;
		TextView nameView, charview, imageTextView, telphoneView;
		RelativeLayout layout;
		ImageView sexImage;
	}

	/**
	 * Recomputed for every contact row in showByTag from whether the contact has a non-empty cid.
	 * It only decides whether the gender icon may show.
	 */
	private boolean isRegistered;
	private TextView mSubTitleText;
	private FinalBitmap mBitmap;
	private Context mContext;

	/**
	 * Used as the title button label when nothing is selected, and as the prefix of the counted
	 * label. Falls back to R.string.sure when the text was never set or is empty.
	 */
	public String getRightBtnText() {

		return TextUtils.isEmpty(rightBtnText) ? getActivity().getResources()
				.getString(R.string.sure) : rightBtnText;
	}

	public void setRightBtnText(String rightBtnText) {
		this.rightBtnText = rightBtnText;
	}

	/**
	 * rignht button text
	 */
	private String rightBtnText;

	public ContactsSelectAdapter(Activity context) {
		super(context);
		mBitmap = FinalBitmap.create(context);
		mContext = context;
		SMSHelper.getInstance().getIdsHashMap();
		// One display config is shared by every row and changed per row in showByTag, so each row
		// without an image sets its own background color before displaying.
		mConfig = new BitmapDisplayConfig(context);
		mConfig.enableRectBorder(false);
	}

	/**
	 * Called after each row click with the contact and its new selected state. It may stay null,
	 * in which case clicks only update the map and the button label.
	 */
	private OnCheckListener mOnCheckListener;

	public void setOnCheckListener(OnCheckListener mOnCheckListener) {
		this.mOnCheckListener = mOnCheckListener;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View result = View.inflate(getActivity(), R.layout.select_contacts_item,
				null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = ((RelativeLayout) result.findViewById(R.id.item_layout));
		viewHolder.nameView = ((TextView) result.findViewById(R.id.name_text));
		viewHolder.imageTextView = ((TextView) result.findViewById(R.id.icon_text));
		viewHolder.checkBox = ((CheckBox) result.findViewById(R.id.contacts_check));
		viewHolder.charview = ((TextView) result.findViewById(R.id.char_text));
		viewHolder.telphoneView = ((TextView) result
				.findViewById(R.id.tv_telphone));
		viewHolder.sexImage = ((ImageView) result.findViewById(R.id.sex_image));
		result.setTag(viewHolder);
		return result;
	}

	private BitmapDisplayConfig mConfig;

	@Override
	public void showByTag(Object view, int position, View convertView) {
		ViewHolder holder = (ViewHolder) view;
		// Header rows hide the contact layout and show only the letter, and contact rows do the
		// reverse, so a recycled view never shows both.
		final HeaderNameInter clazz = getItem(position);
		if (clazz instanceof CharBean) {
			
			CharBean temp = (CharBean) clazz;
			
			holder.layout.setVisibility(View.GONE);
			holder.charview.setVisibility(View.VISIBLE);
			holder.charview.setText(temp.getHeader() + "");

			
		} else {
			final ContactListBean tempBean = (ContactListBean) clazz;
			holder.charview.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(tempBean.getCid())) {
				isRegistered = true;
			} else {
				isRegistered = false;
			}
			// Without an image URL the avatar is a flat square colored from the contact's color
			// index and labelled with the last character of the display name. With a URL, the
			// library's round config is used instead.
			if (TextUtils.isEmpty(tempBean.getImageUrl())) {
				mConfig.setDefaultContentColor(mContext.getResources()
						.getColor(
								ColorUtil.getPhotoBgColor(tempBean.getColor())));
				mConfig.setRoundBorder(false);
				holder.imageTextView.setText(String.valueOf(CheckUtil
						.getLastChar(tempBean.getShowName())));
				mBitmap.displayDefaultBackground(holder.imageTextView,
						tempBean.getImageUrl(),
						String.valueOf(CheckUtil.getLastChar(tempBean.getShowName())),
						mConfig);
			} else {
				mBitmap.displayDefaultBackground(holder.imageTextView,
						tempBean.getImageUrl(),
						String.valueOf(CheckUtil.getLastChar(tempBean.getShowName())),
						mBitmap.getRoundConfig());
			}

			// Each index pair is the {start, end} of the span to highlight, and a start of -1
			// means no highlight.
			setContentColor(tempBean.getName(), holder.nameView, tempBean
					.getNameIndexStartAndEnd()[0],
					tempBean.getNameIndexStartAndEnd()[1], tempBean);
			// The second line shows the company when there is one, otherwise the phone number.
			if (TextUtils.isEmpty(tempBean.getCompany())) {
				setContentColor(tempBean.getNumber(), holder.telphoneView,
						tempBean.getNumberIndexStartAndEnd()[0],
						tempBean.getNumberIndexStartAndEnd()[1], tempBean);

			} else {
				setContentColor(tempBean.getCompany(), holder.telphoneView,
						tempBean.getCompanyIndexStartAndEnd()[0],
						tempBean.getCompanyIndexStartAndEnd()[1], tempBean);
			}
			// Gender 1 shows the male icon and any other non-zero value shows the female icon. A
			// value of 0, or a contact without a cid, hides the icon.
			if (tempBean.getSex() != 0 && isRegistered) {
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage
						.setImageResource(tempBean.getSex() == 1 ? R.drawable.male_round
								: R.drawable.female_round);
			} else {
				holder.sexImage.setVisibility(View.GONE);
			}
			
			// The checkbox state comes only from the shared map, so it stays correct when rows are
			// recycled.
			holder.checkBox.setChecked(SMSHelper.getInstance().getIdsHashMap().containsKey(tempBean.getId()));
			holder.layout.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// Toggles the row: a selected id is removed and reported as unchecked, and an
					// unselected id is added with its bean and reported as checked.
					if (SMSHelper.getInstance().getIdsHashMap().containsKey(tempBean.getId())) {
						SMSHelper.getInstance().getIdsHashMap().remove(tempBean.getId());
						if (mOnCheckListener != null) {
							mOnCheckListener.onCheckClick(tempBean, false);
						}
					} else {
						SMSHelper.getInstance().getIdsHashMap().put(tempBean.getId(), tempBean);
						if (mOnCheckListener != null) {
							mOnCheckListener.onCheckClick(tempBean, true);
						}
					}
					// Redraws every row so the checkboxes match the map, and refreshes the counted
					// button label.
					notifyDataSetChanged();
				}
			});
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// With a null or empty map the label is the plain text. With 3 selected and no custom
		// text, it becomes the sure string followed by "(3)". The host activity must be a
		// BaseTitleActivity, or the cast throws.
		if (SMSHelper.getInstance().getIdsHashMap() == null
				|| SMSHelper.getInstance().getIdsHashMap().size() == 0)
			((BaseTitleActivity) getActivity()).setRightButtonName(getRightBtnText());
		else
			((BaseTitleActivity) getActivity())
					.setRightButtonName(getRightBtnText() + "("
							+ SMSHelper.getInstance().getIdsHashMap().size() + ")");
	}

	/**
	 * Drops an id from the selection without telling the listener or refreshing; callers need
	 * notifyDataSetChanged to update the checkboxes and the count.
	 */
	public void removeId(String id) {
		if(SMSHelper.getInstance().getIdsHashMap() != null)
			SMSHelper.getInstance().getIdsHashMap().remove(id);
	}
	
	/**
	 * Appends a "[city+telecom]" suffix with spaces removed when the text is a valid phone number
	 * and its city is known, then highlights start to end.
	 */
	private void setContentColor(String fullName, TextView view,
			final int start, final int end, ContactListBean temp) {
		// The suffix is added only when the stripped number is valid and a non-empty city is
		// known. Example: a valid number N with city "A B" and telecom "C" becomes "N[ABC]",
		// because spaces are removed from the suffix only.
		String local = "";
		if ((CheckUtil.isValidPhoneNumber(CheckUtil.getPureNumber(fullName)))
				&& (temp.getMobileinfo() != null) && !TextUtils.isEmpty(CheckUtil.checkNull(temp.getMobileinfo().getCity()))) {
			local = "["
					+ (temp.getMobileinfo().getCity() + temp.getMobileinfo()
							.getTelecom()) + "]";
		}
		fullName = fullName + local.replace(" ", "");
		// Without a highlight, the text is set as is. Otherwise it first goes through
		// PhoneUtil.split86, and start..end apply to that result, so both must lie within its
		// length or setSpan throws.
		if (start == -1) {
			view.setText(fullName);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					PhoneUtil.split86(fullName));
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(
					getActivity().getResources().getColor(R.color.connect_blue));
			builder.setSpan(greenSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(builder);
		}
	}

	/**
	 * Receives each selection toggle caused by a row click.
	 */
	public interface OnCheckListener {
		public void onCheckClick(ContactListBean bean, boolean isChecked);
	}

}
