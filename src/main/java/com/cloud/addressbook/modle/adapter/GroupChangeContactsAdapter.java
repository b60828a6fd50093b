/*
 * Binds a list that mixes letter header rows (CharBean) and group contact rows (ContactListBean)
 * into one shared row layout, showing one half of it and hiding the other for each item.
 * getConvertView inflates the layout and stores a ViewHolder as its tag, and showByTag fills that
 * holder for a position. While binding, showByTag records each contact's id with its position in
 * idMap, which removeByItemDataId then checks. setCurrGroupNum stores the member count and
 * rebinds, and the count appears only in the header at position 0. A contact row's add button
 * opens AddFriendActivity for a result and passes the row position along.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.AddFriendActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class GroupChangeContactsAdapter extends BaseViewAdapter<HeaderNameInter> {

	private Context context;
	/**
	 * Read only by getCurrNumText when the position 0 header is bound, so changing it needs
	 * setCurrGroupNum to trigger a rebind.
	 */
	private int mCurrGroupNum;// 当前组成员数量
	protected FinalBitmap mFinalBitmap;
	/**
	 * One config object is shared by all rows and changed for each row just before its display
	 * call, so the color must be set before every call.
	 */
	private BitmapDisplayConfig mConfig;
	/**
	 * Filled while rows are bound, so it only knows contacts that have been shown at least once;
	 * its positions go stale after any other insert or remove, so removal looks the row up by id.
	 */
	private Map<String, Integer> idMap; // 用作取出某个id相对应的选项
	private String mUserId;

	public GroupChangeContactsAdapter(Activity context, List<HeaderNameInter> list) {
		super(context, list);
		this.context = context;
		this.mFinalBitmap = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);
		this.mUserId = SharedPrefrenceUtil.getInstance().getString("user_id");
		idMap = new HashMap<String, Integer>();
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		// A single layout holds both the header part and the contact part, so recycled views can
		// be bound as either kind.
		View layout = View.inflate(mContext, R.layout.group_icon_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) layout.findViewById(R.id.name_textView);
		viewHolder.phones = (TextView) layout.findViewById(R.id.phone_tv);
		viewHolder.charview = (TextView) layout.findViewById(R.id.char_text);
		viewHolder.currNum = (TextView) layout.findViewById(R.id.curr_num_tv);
		viewHolder.layout = (RelativeLayout) layout.findViewById(R.id.contacts_layout);
		viewHolder.titleHolder = (RelativeLayout) layout.findViewById(R.id.title_holder_rl);
		viewHolder.textIcon = (TextView) layout.findViewById(R.id.icon_text);
		viewHolder.company = (TextView) layout.findViewById(R.id.company);
		viewHolder.sexImage = (ImageView) layout.findViewById(R.id.sex_image);
		viewHolder.add = (Button) layout.findViewById(R.id.btn_add);
		viewHolder.state = (Button) layout.findViewById(R.id.btn_state);

		layout.setTag(viewHolder);
		return layout;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		final ViewHolder viewHolder = (ViewHolder) object;
		HeaderNameInter headerNameInter = getItem(position);

		// Header rows hide the contact part completely (GONE) and show only the letter.
		if(headerNameInter instanceof CharBean) {
			CharBean charBean = (CharBean) headerNameInter;
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.titleHolder.setVisibility(View.VISIBLE);
			viewHolder.charview.setText(charBean.getHeader() + "");
			// Only the header at position 0 shows the member count. Other headers use INVISIBLE
			// rather than GONE, so the view keeps its space but shows nothing.
			if(position == 0) {
				viewHolder.currNum.setVisibility(View.VISIBLE);
				viewHolder.currNum.setText(getCurrNumText());
			} else {
				viewHolder.currNum.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.titleHolder.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.VISIBLE);
			final ContactListBean c = (ContactListBean) headerNameInter;
			String name = CommContactUtil.getFormatedName(c);
			viewHolder.name.setText(name);
			// The row's color index is mapped to a color resource and set on the shared config as
			// the fallback background for the text icon.
			mConfig.setDefaultContentColor(context.getResources().getColor(ColorUtil.getPhotoBgColor(c.getColor())));
			// The last character of the formatted name is the fallback icon text when no image is
			// shown.
			mFinalBitmap.displayDefaultBackground(viewHolder.textIcon, c.getImageUrl(), String.valueOf(CheckUtil.getLastChar(name)),
					mConfig);
			viewHolder.phones.setText(formatSecondLine(c));
			// Sex 0 hides the icon, 1 shows the male icon, and any other value shows the female
			// icon.
			if (c.getSex() == 0) {
				viewHolder.sexImage.setVisibility(View.GONE);
			} else {
				viewHolder.sexImage.setVisibility(View.VISIBLE);
				viewHolder.sexImage.setImageResource(c.getSex() == 1 ? R.drawable.male_round
						: R.drawable.female_round);
			}

			// Button state 0 hides both buttons, 1 shows only the state button, and 2 shows only
			// the add button with a click handler. Any other value leaves the buttons as the
			// recycled view last had them.
			switch (c.getBtbState()) {
			case 0:
				viewHolder.add.setVisibility(View.GONE);
				viewHolder.state.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.add.setVisibility(View.GONE);
				viewHolder.state.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.state.setVisibility(View.GONE);
				// The listener captures the position at bind time and reads the item again when
				// clicked.
				viewHolder.add.setOnClickListener(new AddClickListener(position));
				break;
			}
			// A contact gets into idMap only once its row has been bound, and a later bind
			// overwrites the stored position.
			idMap.put(c.getId(), position);
		}
	}

	/**
	 * Passes the count as a string, the has_some_people_in_group sentence formatted with it, and
	 * color c1 to the highlight helper. For example, a count of 5 highlights "5" inside the
	 * sentence.
	 */
	private SpannableStringBuilder getCurrNumText() {
		return CommEffectUtil.highLightFirstString(
				String.valueOf(mCurrGroupNum),
				context.getString(R.string.has_some_people_in_group, String.valueOf(mCurrGroupNum)),
				context.getResources().getColor(R.color.c1), context);
	}

	/**
	 * 设置当前组人数
	 * @param count
	 */
	public void setCurrGroupNum(int count) {
		this.mCurrGroupNum = count;
		// The rebind makes the position 0 header show the new count.
		this.notifyDataSetChanged();
	}

	public void removeByItemDataId(String id) {
		// Does nothing for an empty id or an id whose row was never bound, even if that contact is
		// in the list.
		if (!TextUtils.isEmpty(id) && idMap.containsKey(id)) {
			// A linear scan removes only the first contact whose id matches, and header rows are
			// skipped.
			for (int i = 0; i < getCount(); i++) {
				HeaderNameInter item = getItem(i);
				if (item instanceof ContactListBean && id.equals(((ContactListBean) item).getId())) {
					this.removeItem(i);
					break;
				}
			}
			idMap.remove(id);
		}
	}

	/**
	 * With no short company, the line is the formatted mobile number with spaces stripped.
	 * Otherwise it is the company, a tab, and the formatted position, for example "Acme\t"
	 * followed by the position text.
	 */
	private String formatSecondLine(ContactListBean contactsInfo) {
		String second_line = "";
		if (CheckUtil.isEmptyOrNullStr(contactsInfo.getShortCompany())) {
			second_line = CheckUtil.getFormattedPhoneNumber(contactsInfo.getMobileinfo(), 2, contactsInfo,
					context).replaceAll(" ", "");
		} else {
			second_line = contactsInfo.getShortCompany() + "\t" + BackgroudUtil.formatPosition(contactsInfo.getPosition());
		}
		return second_line;
	}

	private class ViewHolder {
		public RelativeLayout layout;
		public RelativeLayout titleHolder;
		public TextView textIcon;
		public TextView name;
		public TextView charview;
		public TextView phones;
		public TextView currNum; // 当前组成员数量
		public TextView company;
		public ImageView favouriteImage;
		public ImageView sexImage;

		private Button add;
		private Button state;
	}

	/**
	 * Starts AddFriendActivity with request code 0. It passes the contact detail under the value
	 * tag, the row position as "add_position", and true under the intent tag, so the caller can
	 * match the result to a row.
	 */
	class AddClickListener implements View.OnClickListener {
		private int position;

		public AddClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ContactListBean bean = (ContactListBean) getItem(position);
			Intent intent = new Intent(getActivity(), AddFriendActivity.class);
			intent.putExtra(getIntentValueTag(), bean.toContactDetial());
			intent.putExtra("add_position", position);
			intent.putExtra(getIntentTag(), true);
			getActivity().startActivityForResult(intent, 0);
		}
	}

}
