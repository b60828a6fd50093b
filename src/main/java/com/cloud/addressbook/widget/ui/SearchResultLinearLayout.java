/*
 * Inflates one search-result section whose header text is picked from the section type given at
 * construction. Results are listed through a SearchContactsAdapter capped at three rows. When more
 * than three results exist the footer stays visible, and tapping it opens
 * SearchByServerMoreResultActivity with the full list and the type. onSearchActivityResult removes
 * an entry by index when a caller forwards a result back, so setList must have run before it.
 */
package com.cloud.addressbook.widget.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.adapter.SearchContactsAdapter;
import com.cloud.addressbook.modle.contactscard.SearchByServerMoreResultActivity;

import java.util.ArrayList;

public class SearchResultLinearLayout extends LinearLayout implements
		View.OnClickListener {

	public static final int TYPE_CONTACTS = 0x00;
	public static final int TYPE_USERS = 0x01;
	public static final int TYPE_FRIENDS = 0x02;
	public static final int TYPE_MUTUAL_FRIENDS = 0x03;
	/**
	 * Rows shown in this section, and also the footer threshold: a list of this size or smaller
	 * hides the footer.
	 */
	private final int ITEM_COUNT = 0x03;
	private int currentType = -1;
	private boolean isSearchByPhoneNumber = false;
	private Activity mContext;
	private TextView mHeader, mFooter;
	private View mFooterLine;
	private ListView4ScrollView mListView;
	private SearchContactsAdapter mAdapter;
	ArrayList<HeaderNameInter> mList;

	public SearchResultLinearLayout(Activity context, int currentType,
			boolean isSearchByPhoneNumber) {
		super(context);
		this.currentType = currentType;
		this.mContext = context;
		this.isSearchByPhoneNumber = isSearchByPhoneNumber;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_search_result, this, true);
		mHeader = (TextView) findViewById(R.id.tv_header);
		mFooter = (TextView) findViewById(R.id.tv_footer);
		mFooterLine = findViewById(R.id.footer_line);
		mListView = (ListView4ScrollView) findViewById(R.id.lv_listview);
		mHeader.setOnClickListener(this);
		mFooter.setOnClickListener(this);
		// Over-scroll mode exists from API 9, so it is turned off only on that level and above.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	@SuppressWarnings("deprecation")
	public void setList(ArrayList<HeaderNameInter> mList) {
		this.mList = mList;
		// This only hides the footer; a later call with a longer list does not show it again. With
		// 3 items the footer is hidden, and with 4 it keeps its layout visibility.
		if (mList.size() <= ITEM_COUNT) {
			mFooterLine.setVisibility(View.GONE);
			mFooter.setVisibility(View.GONE);
		}
		// An unknown type leaves the header unset and attaches no adapter.
		switch (currentType) {
		case TYPE_CONTACTS:
			mHeader.setText(mContext.getResources().getString(R.string.contacts));
			inflateListView(mList);
			break;
		case TYPE_USERS:
			mHeader.setText(mContext.getResources().getString(
					R.string.registered_user));
			inflateListView(mList);
			break;
		case TYPE_FRIENDS:
			mHeader.setText(mContext.getResources().getString(
					R.string.friends_of_friends));
			inflateListView(mList);
			break;
		case TYPE_MUTUAL_FRIENDS:
			mHeader.setText(mContext.getResources().getString(
					R.string.mutual_friend));
			inflateListView(mList);
			break;

		}
	}

	private void inflateListView(ArrayList<HeaderNameInter> mList) {
		mAdapter = new SearchContactsAdapter(mContext, mList);
		mAdapter.setServerSearchByPhoneNumber(isSearchByPhoneNumber);
		mAdapter.setItemCount(ITEM_COUNT);
		mListView.setAdapter(mAdapter);
		mAdapter.setLocalSearch(false);
		mAdapter.setCurrentType(currentType);
	}

	@Override
	public void onClick(View v) {
		// Only the footer id acts; clicks on the header fall through and do nothing.
		switch (v.getId()) {
		case R.id.tv_footer:
			if (null != mList && mList.size() >= 1) {
				Intent intent = new Intent();
				intent.putExtra("all_data", mList);
				intent.putExtra("data_type", currentType);
				intent.setClass(mContext,
						SearchByServerMoreResultActivity.class);
				mContext.startActivity(intent);
			}
			break;
		}
	}

	public boolean onSearchActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// list_item is an index into mList, so 2 removes the third entry and the adapter
			// redraws. The method returns true whatever the result.
			int del = data.getIntExtra("list_item", -1);
			if (del != -1) {
				mList.remove(del);
				mAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}

}
