/*
 * Shows in one list the search results passed in the "all_data" extra, using the type from
 * "data_type" and a SearchContactsAdapter set to non-local search. When a launched screen returns
 * a "list_item" position, that entry is removed from mList and the adapter is notified.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.adapter.SearchContactsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 显示更多搜索结果的页面
 *
 */
public class SearchByServerMoreResultActivity extends BaseTitleActivity {

	private ListView mResult;
	private SearchContactsAdapter mAdapter;
	ArrayList<HeaderNameInter> mList;
	/**
	 * Stays -1 when the intent carries no "data_type".
	 */
	private int currentType = -1;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_serarch_by_server_more_result);
	}
	
	@Override
	protected void leftButtonClick() {

	}
	
	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getString(R.string.more_search_result));
		mResult = (ListView) findViewById(R.id.result_lv);
		mList = (ArrayList<HeaderNameInter>) getIntent().getSerializableExtra("all_data");
		currentType = getIntent().getIntExtra("data_type", -1);
		// A missing or empty list leaves the list view without an adapter.
		if (null != mList && mList.size()>0) {
			inflateListView();
		}
	}
	
	private void inflateListView() {
			mAdapter = new SearchContactsAdapter(SearchByServerMoreResultActivity.this, mList);
			mAdapter.setLocalSearch(false);
			mAdapter.setCurrentType(currentType);
			mResult.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A null result intent or a missing extra gives -1, and nothing is removed.
			int listItemPosition = data == null ? -1 : data.getIntExtra("list_item", -1);
			if (listItemPosition != -1) {
				// The returned value is used as an index into mList, then the adapter is told to
				// redraw.
				mList.remove(listItemPosition);
				mAdapter.notifyDataSetChanged();
			}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getTagName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getTagName());
	}
}
