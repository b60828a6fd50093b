/*
 * Lists contacts for a sync preview, mixing title rows with checkable data rows. The selection
 * lives in a SparseArray keyed by list position. It starts with every non-title row whose delete
 * value is 0, is rebuilt on setList, and is toggled by tapping a row, after which the whole list
 * redraws so each checkbox follows the array. getView picks the row kind from each bean's item
 * type, and data rows are bound by showByTag through the holder built in getConvertView. Callers
 * read the result through getSelectedList.
 */
package com.cloud.addressbook.modle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CModifications;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

@SuppressLint({ "ViewHolder", "UseSparseArrays" })
public class SyncSelectAdapter extends BaseViewAdapter<HeaderNameInter> {

	// Caches a data row's views so binding skips findViewById; title rows also carry one as their
	// tag but never fill its fields.
	class ViewHolder {
		View layout;
		// 修改联系人标题的头
		View tagTitle;
		TextView titleText;
		TextView titleDesc;
		ImageView syncType;
		TextView iconText;
		TextView syncTypeText;
		TextView contentText;
		CheckBox selectedCb;
	}

	// Only the add branch of showByTag writes this, so it holds the modifications of the row bound
	// last.
	private CModifications mCModifies;
	private Activity mContext;
	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;
	private int type;
	// ListView expects getItemViewType to stay within 0..count-1, which here means DATA_ITEM and
	// TITLE_ITEM only.
	private final int TYPE_COUNT = 2;
	public final static int DATA_ITEM = 0, TITLE_ITEM = 1;
	protected static final String TAG = "SyncSelectAdapter";
	// Keyed by adapter position, not by contact, so it must be rebuilt whenever the list changes,
	// as setList does.
	private SparseArray<ContactListBean> mSelectedArr = new SparseArray<ContactListBean>();
	ViewHolder titleHolder = new ViewHolder();

	// No list is given here, so the selection stays empty until setList seeds it.
	public SyncSelectAdapter(Activity context) {
		super(context);
		this.mContext = context;
		mFinalBitmap = FinalBitmap.create(context);
		// One shared config for all rows; showByTag changes its default colour before each
		// display.
		mConfig = mFinalBitmap.getRoundConfig();
	}

	public SyncSelectAdapter(Activity context, List<HeaderNameInter> list) {
		super(context, list);
		this.mContext = context;
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = mFinalBitmap.getRoundConfig();
		initSelection(list);
	}

	// Every item is cast to ContactListBean, so the list may hold only those. Example: [title, A
	// with delete 0, B with delete 1] seeds {1: A}.
	private void initSelection(List<HeaderNameInter> list) {
		for (int i = 0; i < list.size(); i++) {
			ContactListBean c = (ContactListBean) list.get(i);
			if (c.getDelete() == 0
					&& c.getItemType() != TITLE_ITEM) {
				mSelectedArr.append(i, c);
			}
		}
	}

	@Override
	public void setList(List<HeaderNameInter> list) {
		super.setList(list);
		// Selection is cleared and rebuilt from the new list's positions.
		mSelectedArr.clear();
		initSelection(list);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderNameInter headerNameInter = getItem(position);
		type = getItemViewType(position);
		switch (type) {
		case DATA_ITEM:
			if (convertView == null) {
				convertView = getConvertView(parent);
				// The keyed tag sits beside the holder set by getConvertView, so the plain
				// getTag() below still returns the holder.
				convertView.setTag(R.id.view_type, DATA_ITEM);
			}

			showByTag(convertView.getTag(), position, convertView);
			break;
		case TITLE_ITEM:
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.sync_preview_title_item, null);
				convertView.setTag(titleHolder);
				convertView.setTag(R.id.view_type, TITLE_ITEM);
			} else {
				// A recycled title view reads back the holder stored as its tag.
				titleHolder = (ViewHolder) convertView.getTag();
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.contact_title);
			title.setText(headerNameInter.getName());
			View descTv = convertView.findViewById(R.id.desc_tv);
			// The description shows only under the modify-contact title; INVISIBLE keeps its
			// space, so title rows keep one height.
			boolean isModifyTitle = headerNameInter.getName().equals(
					mContext.getString(R.string.modify_contact_title));
			descTv.setVisibility(isModifyTitle ? View.VISIBLE : View.INVISIBLE);
			break;
		}

		return convertView;

	}

	@Override
	public int getItemViewType(int position) {
		ContactListBean bean = (ContactListBean) getItem(position);
		// Falls back to the base type when the position yields no bean.
		return bean != null ? bean.getItemType()
				: super.getItemViewType(position);
	}

	@SuppressLint("InflateParams") @Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.contact_sync_select_item,
				null);

		ViewHolder holder = new ViewHolder();
		holder.layout = view;
		holder.tagTitle = view.findViewById(R.id.tag_title_v);
		holder.titleText = (TextView) view.findViewById(R.id.title_tv);
		holder.syncType = (ImageView) view.findViewById(R.id.sync_type_iv);
		holder.iconText = (TextView) view.findViewById(R.id.icon_text);
		holder.syncTypeText = (TextView) view.findViewById(R.id.sync_type_tv);
		holder.contentText = (TextView) view.findViewById(R.id.content_tv);
		holder.selectedCb = (CheckBox) view.findViewById(R.id.selected_cb);
		view.setTag(holder);
		return view;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		ViewHolder holder = (ViewHolder) object;

		HeaderNameInter headerNameInter = getItem(position);
		if (headerNameInter instanceof ContactListBean) {
			final ContactListBean c = (ContactListBean) headerNameInter;

			holder.titleText.setText(CommContactUtil.getFormatedName(c));
			// Shows the first phone; a contact without phones gets empty text.
			if (c.getPhones() == null || c.getPhones().isEmpty()) {
				holder.contentText.setText("");
			} else {
				holder.contentText
						.setText(CheckUtil.getFormattedPhoneNumber((PhoneBean) c.getPhones().get(0), 2, c, null));
			}
			holder.iconText.setText(String.valueOf(CheckUtil
					.getLastChar(c.getShowName())));

			// The shared config is recoloured right before each display, so every row gets its own
			// contact's colour.
			mConfig.setDefaultContentColor(mContext.getResources().getColor(
					ColorUtil.getPhotoBgColor(c.getColor())));
			mFinalBitmap.displayDefaultBackground(holder.iconText,
					c.getImageUrl(), String.valueOf(CheckUtil.getLastChar(c.getShowName())), mConfig);
			// The checkbox mirrors the selection array rather than its own state; only the row
			// click changes the array.
			boolean isSelected = mSelectedArr.get(position) != null;

			holder.selectedCb.setChecked(isSelected);

			// Even delete values mean local and odd mean app, e.g. 2 gives delete_local_desc and 1
			// gives delete_app_desc. Types above 2 are updates (4 local, 3 app); the rest are adds
			// (2 local, 1 app).
			if (c.getDelete() > 0) {
				holder.syncTypeText.setText(mContext
						.getString(c.getDelete() % 2 == 0 ? R.string.delete_local_desc
								: R.string.delete_app_desc));
			} else if (c.getType() > 2) {
				holder.syncTypeText.setText(mContext
						.getString(c.getType() % 2 == 0 ? R.string.update_local_desc
								: R.string.update_app_desc));
			} else {
				holder.syncTypeText.setText(mContext
						.getString(c.getType() % 2 == 0 ? R.string.add_local_desc
								: R.string.add_app_desc));
				mCModifies = c.getModifications();
				if (mCModifies == null) {
					LogUtil.showE("SyncSelectAdapter---:修改内容不能为空" + c.toString());
					holder.contentText.setTextColor(mContext.getResources().getColor(R.color.d));
				} else {
					holder.titleText.setTextColor(mContext.getResources()
							.getColor(TextUtils.isEmpty(mCModifies.getUsername()) ? R.color.d : R.color.c1));
					// With both company and position present, they replace the phone text,
					// separated by a tab.
					if (!TextUtils.isEmpty(mCModifies.getCompany()) 
							&& !TextUtils.isEmpty(mCModifies.getPosition())) {
						holder.contentText
								.setText(new StringBuilder(mCModifies.getCompany()).append("\t").append(mCModifies.getPosition()));
						holder.contentText.setTextColor(mContext.getResources()
								.getColor(R.color.c1));
					} else if (mCModifies.getPhones() != null && !mCModifies
							.getPhones().isEmpty()) {
						holder.contentText.setTextColor(mContext.getResources()
								.getColor(R.color.c1));
					} else {
						holder.contentText.setTextColor(mContext.getResources()
								.getColor(R.color.d));
					}
				}

			}

			// The listener is set again on every bind, so the captured position and contact match
			// the row now shown.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectedArr.get(position) != null) {
						mSelectedArr.remove(position);
					} else {
						mSelectedArr.put(position, c);
					}
					// Redraws every row so the checkbox picks up the changed selection.
					notifyDataSetChanged();
				}
			});
		}
	}

	// Returns the adapter's own array, so a caller's edits change the adapter's selection.
	public SparseArray<ContactListBean> getSelectedList() {
		return mSelectedArr;
	}
}
