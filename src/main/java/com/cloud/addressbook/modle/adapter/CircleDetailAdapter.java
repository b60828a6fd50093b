/*
 * Lists people from the extended contact network, one row each with avatar, name, position, a
 * mutual-friend line, a gender icon and an add button. setmList must be called before rows are
 * drawn: getCount reports zero until then, and getView reads the list directly. The constructor
 * builds one round-icon display config, with the default user icon as its load-failure bitmap, and
 * getView retints that shared config for each row before handing it to FinalBitmap. Tapping the
 * add button starts AddFriendActivity for a result, passing the person's contact detail and the
 * row index.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseListAdapter;
import com.cloud.addressbook.modle.bean.CirclePeople;
import com.cloud.addressbook.modle.contactscard.AddFriendActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 延伸人脉适配器
 */
public class CircleDetailAdapter extends BaseAdapter {

	/**
	 * Host activity; its startActivityForResult is used, so the add-friend result comes back to
	 * it.
	 */
	private Activity context;
	private List<CirclePeople> mList;
	private LayoutInflater mInflater;
	/**
	 * Holds the person for the row currently being bound and is overwritten on every getView call,
	 * so it only means something within one call.
	 */
	private CirclePeople mCirclePeople;
	private FinalBitmap mFinalBitmap;
	/**
	 * One config is shared by all rows, so per-row values such as the background color are set
	 * just before each display call.
	 */
	private BitmapDisplayConfig mConfig;

	public CircleDetailAdapter(Activity context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
		mConfig.setLoadfailBitmap(FinalBitmap.drawableToBitmap(context
				.getResources().getDrawable(R.drawable.default_user_icon)));
	}

	@Override
	public int getCount() {
		// A null list, before setmList is called, shows as an empty list instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Child views are inflated and cached only when there is no recycled row; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.circle_detail_item, null);
			mHolder.mPhoto = (TextView) convertView.findViewById(R.id.tv_photo);
			mHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.mCompanyAndposition = (TextView) convertView
					.findViewById(R.id.tv_company_position);
			mHolder.mSfriend = (TextView) convertView
					.findViewById(R.id.tv_sfriend);
			mHolder.mSexIcon = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			mHolder.mAddFriend = (Button) convertView.findViewById(R.id.btn_add);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mCirclePeople = mList.get(position);
		// The avatar's background color comes from the person's color index, so each person keeps
		// the same tint.
		mConfig.setDefaultContentColor(context.getResources().getColor(
				ColorUtil.getPhotoBgColor(mCirclePeople.getColor())));
		mConfig.setRoundBorder(false);

		// Loads the person's image URL into the photo view, with the last character of the
		// username as fallback text; for example, a name ending in "明" shows "明".
		mFinalBitmap.displayDefaultBackground(mHolder.mPhoto,
				mCirclePeople.getImage(),
				String.valueOf(CheckUtil.getLastChar(mCirclePeople.getUsername())),
				mConfig);
		mHolder.mName.setText(mCirclePeople.getUsername());

		String secondLineTxt = "";
		// With zero mutual friends a fixed hint text is shown; otherwise the count fills the
		// count_mutual_friend template, e.g. 3 gives that template with 3.
		if (mCirclePeople.getSfriend() == 0) {
			secondLineTxt = "没有共同好友，拓展人脉才方便联系到TA哦";
		} else {
			secondLineTxt = String.format(context.getResources().getString(
					R.string.count_mutual_friend), mCirclePeople.getSfriend());
		}
		if (TextUtils.isEmpty(secondLineTxt)) {
			secondLineTxt = mCirclePeople.getArea();
		}
		// Sex 1 shows the male icon; any other value shows the female icon.
		mHolder.mSexIcon.setImageResource(1 == mCirclePeople.getSex() ? R.drawable.men
				: R.drawable.women);
		mHolder.mSfriend.setText(secondLineTxt);
		mHolder.mCompanyAndposition.setText(TextUtils.isEmpty(mCirclePeople
				.getPosition()) ? "未知职位" : mCirclePeople.getPosition());

		// The button is hidden for people who cannot be added; otherwise a new listener carrying
		// this row's position replaces any listener left from a recycled row.
		if (mCirclePeople.canAddFriend()) {
			mHolder.mAddFriend.setVisibility(View.VISIBLE);
			mHolder.mAddFriend.setOnClickListener(new addClickListener(position));
		} else {
			mHolder.mAddFriend.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Keeps the row position so that the click reads the person from mList at click time, not at
	 * bind time.
	 */
	class addClickListener implements View.OnClickListener {
		private int position;

		public addClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					AddFriendActivity.class);
			intent.putExtra(BaseListAdapter.getIntentValueTag(), mList.get(
					position).toContactDetial());
			// The row index travels with the request so the result handler can tell which person
			// was added.
			intent.putExtra("add_position", position);
			intent.putExtra(BaseListAdapter.getIntentTag(), true);
			// Request code 0; the host activity receives the result in onActivityResult.
			context.startActivityForResult(intent, 0);
		}
	}

	/**
	 * Stores the reference as given; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setmList(List<CirclePeople> mList) {
		this.mList = mList;
	}

	class ViewHolder {
		TextView mPhoto;
		TextView mName;
		TextView mCompanyAndposition;
		TextView mSfriend;
		ImageView mSexIcon;
		Button mAddFriend;
	}

}
