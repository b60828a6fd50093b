/*
 * Shows pairs of conflicting contacts, each pair as a top and a bottom record with name, number,
 * round avatar and a merge button, and can rebuild its own list through a duplicate check.
 * compareAndRefresh hands the current list to DeviceContactUtil and, in the callback, swaps in the
 * phone-duplicate pairs followed by the name-duplicate pairs. getConvertView builds a row and its
 * ViewHolder once, and showByTag fills it for a position. Pressing merge opens
 * MergeDuplicateDetailActivity for that pair with request code 60, so the hosting activity
 * receives the result.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.mine.MergeDuplicateDetailActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MergeDeviceContactsAdapter extends BaseViewAdapter<ConflictContactListBean> {
	/**
	 * Image loader shared by every row; it fills the avatar TextViews through
	 * displayDefaultBackground.
	 */
	private FinalBitmap mBitmap;
	/**
	 * One display config shared by all rows, so initPhoto resets its colour and border before each
	 * use instead of relying on earlier values.
	 */
	private BitmapDisplayConfig mConfig;
	protected static final String TAG = MergeDeviceContactsAdapter.class
			.getSimpleName();

	public MergeDeviceContactsAdapter(Activity context,
			List<ConflictContactListBean> list) {
		super(context, list);
		mBitmap = FinalBitmap.create(context);
		mConfig = new BitmapDisplayConfig(context);
		// Every avatar this adapter draws is clipped round.
		mConfig.setRoundIcon(true);
	}

	/**
	 * 比较合并重复数据并刷新界面
	 */
	public void compareAndRefresh() {
		LogUtil.showE("getList():" + getList().toString());
		// The duplicate check receives the adapter's current list, and the list is replaced only
		// when the listener fires.
		DeviceContactUtil.getInstance().duplicateProccess(getList(), mContext,
				new DeviceContactUtil.ProcessDuplicateDataListener() {
					@Override
					public void onProcessFinished(
							List<ConflictContactListBean> mDuplicateNameList,
							List<ConflictContactListBean> mDuplicatePhoneList,
							List<ConflictContactListBean> mDuplicateIdList) {
						// Phone matches go in first, then name matches, so the rows show phone
						// conflicts before name conflicts; a null or empty list adds nothing.
						List<ConflictContactListBean> mList = new ArrayList<>();

						if (mDuplicatePhoneList != null
								&& !mDuplicatePhoneList.isEmpty()) {
							mList.addAll(mDuplicatePhoneList);
							LogUtil.showE(getClass().getSimpleName()
									+ "--byPhone" + mDuplicatePhoneList.size());
						}
						if (mDuplicateNameList != null
								&& !mDuplicateNameList.isEmpty()) {
							mList.addAll(mDuplicateNameList);
							LogUtil.showE(getClass().getSimpleName()
									+ "--byName" + mDuplicateNameList.size());
						}
						if (mDuplicateIdList != null
								&& !mDuplicateIdList.isEmpty()) {
							// The name-and-phone list is only logged here and never added to
							// mList.
							LogUtil.showE(getClass().getSimpleName()
									+ "--byNameAndPhone"
									+ mDuplicateIdList.size());
						}

						// Replaces the whole list, so pairs shown before this call are dropped
						// unless the check returned them again.
						setList(mList);
						notifyDataSetChanged();
					}
				});

	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.merge_device_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.topIcon = (TextView) view.findViewById(R.id.top_icon_iv);
		viewHolder.bottomIcon = (TextView) view
				.findViewById(R.id.bottom_icon_iv);
		viewHolder.topName = (TextView) view.findViewById(R.id.top_name_tv);
		viewHolder.topNumber = (TextView) view.findViewById(R.id.top_number_tv);
		viewHolder.bottomName = (TextView) view
				.findViewById(R.id.bottom_name_tv);
		viewHolder.bottomNumber = (TextView) view
				.findViewById(R.id.bottom_number_tv);
		viewHolder.mergeBtn = (Button) view.findViewById(R.id.merge_btn);
		view.setTag(viewHolder);

		return view;
	}
	
	/**
	 * Falls back to the backup name when the name is null or empty; the result can still be empty
	 * or null if both are missing.
	 */
	private String getCompareName(ContactListBean bean) {
		String name = "";
		if (!TextUtils.isEmpty(bean.getName())) {
			name = bean.getName();
		} else {
			name = bean.getBakname();
		}
		return name;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		ViewHolder holder = (ViewHolder) object;
		final ConflictContactListBean bean = getItem(position);
		holder.topName.setText(getCompareName((bean.getTop())));
		holder.topNumber.setText(CheckUtil.getPureNumber(bean.getTop()
				.getMobileinfo().getFphone()));
		holder.bottomName.setText(getCompareName((bean.getBottom())));
		holder.bottomNumber.setText(CheckUtil.getPureNumber(bean.getBottom()
				.getMobileinfo().getFphone()));
		// sameType chooses which field shows the shared value: 1 overwrites both names and 0
		// overwrites both numbers; any other value keeps the names and pure numbers set just
		// above.
		if (bean.getSameType() == 1) {
			holder.topName.setText(bean.getmTopSameContent());
			holder.bottomName.setText(bean.getmBottomSameContent());
		} else if (bean.getSameType() == 0) {
			holder.topNumber.setText(bean.getmTopSameContent());
			holder.bottomNumber.setText(bean.getmBottomSameContent());
		}

		initPhoto(bean, holder.topIcon, bean.getTop());
		initPhoto(bean, holder.bottomIcon, bean.getBottom());

		holder.mergeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MergeDuplicateDetailActivity.class);
				// The pair and its position travel to the detail screen, so the result for code 60
				// can name the row it concerns.
				intent.putExtra("entity_key", bean);
				intent.putExtra("position", position);
				mContext.startActivityForResult(intent, 60);
			}
		});

	}

	private void initPhoto(ConflictContactListBean bean, TextView iconText,
			ContactListBean mBean) {
		// The background colour comes from the contact's colour index, and the avatar text is the
		// last character of its end name, used when no image URL is loaded.
		mConfig.setDefaultContentColor(mContext.getResources().getColor(
				ColorUtil.getPhotoBgColor(mBean.getColor())));
		mConfig.setRoundBorder(false);
		mBitmap.displayDefaultBackground(iconText, mBean.getImageUrl(), String
				.valueOf(CheckUtil.getLastChar(mBean.getEndName())), mConfig);
	}

	class ViewHolder {
		TextView topIcon;
		TextView bottomIcon;
		TextView topName;
		TextView topNumber;
		TextView bottomName;
		TextView bottomNumber;
		Button mergeBtn;
	}
}
