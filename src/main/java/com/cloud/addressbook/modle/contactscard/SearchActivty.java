/*
 * Searches contacts either on the server or in the local cache, chosen by an integer extra read in
 * initView. With the value 15, the search button sends the query as JSON to the contact-search
 * URL, and a SearchParser fills the adapter. With any other value, cached contacts are sorted into
 * a shared static list and handed to a background SearchThread. Edits and button taps push the
 * text and a timestamp to that thread, and its listener switches between the result list and a
 * no-result layout. The thread is stopped in onDestroy.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SearchParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.SearchContactsAdapter;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.SearchThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 搜索界面 主要包括1.本地联系人搜索,2 服务端搜索
 *
 */
public class SearchActivty extends BaseActivity{

	protected static final String TAG = SearchActivty.class.getSimpleName();
	// 搜索框
	private EditText mSearchEditText;
	// 列表
	private ListView mListView;
	// 线程
	private SearchThread mTimerThread;
	// 搜索按钮
	private ImageButton mSearchButton;
	// 清空按钮
	private ImageView mClearBtn;
	// 返回按钮
	private ImageView mBackButton;
	
	// 适配器
	private SearchContactsAdapter mAdapter;
	/**
	 * Static, so every instance shares it; each local-mode initData replaces it with the sorted
	 * contacts from the ContactManager cache.
	 */
	private static ArrayList<HeaderNameInter> mContactListBeans;
	private SearchParser mParser;
	/**
	 * -1 when the extra is absent, which selects local search.
	 */
	private int intentTag;
	private boolean isChatFrom;
	private boolean isGroupSelect;
	
	private View mNoResultLayout;
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		
		setContentView(R.layout.local_search_layout);
	}

	@Override
	protected void initView() {

		intentTag = getIntent().getIntExtra(getIntentTag(), -1);

		
		mSearchEditText = (EditText) findViewById(R.id.input_box_et);
		// Created in both modes but started only in the local branch of initData.
		mTimerThread = new SearchThread();
		isChatFrom = getIntent().getBooleanExtra("chat", false);
		isGroupSelect = getIntent().getBooleanExtra("isGroupSelect", false);
		
		mBackButton = (ImageView) findViewById(R.id.back_iv);
		mClearBtn = (ImageView) findViewById(R.id.clear_content_iv);
		mSearchButton = (ImageButton) findViewById(R.id.search_button);
		mListView = (ListView) findViewById(R.id.listView);
		mNoResultLayout = findViewById(R.id.no_result_layout);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 清空搜索框
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEditText.setText("");
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType();
			}
		});
		
		mAdapter = new SearchContactsAdapter(getActivity());
		//如果是返回到历史记录的
		if (!TextUtils.isEmpty(getIntent().getStringExtra("newPhoneNumToInsert"))) {
			CallHistoryRecordDetailActivity.activityToClose.add(this);
			mAdapter.setNewPhoneNumToInsert(getIntent().getStringExtra("newPhoneNumToInsert"));
		}
		mListView.setAdapter(mAdapter);
		
		// Runs after the adapter is set, since both branches of initData configure it.
		initData();
	}

	public void initData() {
		switch (intentTag) {
		case 15:
			mParser = new SearchParser(getActivity());
			// In server mode, results arrive only through the parser callback; text edits trigger
			// nothing, and only searchType sends a request.
			mAdapter.setLocalSearch(false);
			mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<HeaderNameInter>, Object>() {

						@Override
						public void onAsyncEnd(
								ArrayList<HeaderNameInter> mResult,
								Object[] mData, int mType) {
							mAdapter.setList(mResult);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg, int mType) {

						}
					});
			break;
		default:
			mAdapter.setLocalSearch(true);
			// The contact list is loaded and sorted once here, before the thread starts.
			mContactListBeans = ListSort.sortContactList(ContactManager.getInstance()
					.getAllContactFromCache(getActivity(),false));
			mTimerThread.setNameInterfaceList(mContactListBeans);
			mTimerThread.setChat(isChatFrom);
			// The thread is fully configured before start, so its first pass sees the list and the
			// flags.
			mTimerThread.setSearchType(SearchThread.SEARCH_TYEP.SEARCH_INCLUDE_NUMBER);
			mTimerThread.setSearchNull(false);
			mTimerThread.setGroupSelect(isGroupSelect);
			mTimerThread.start();
			mSearchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Both branches stamp the current time; a cleared box sends "" so the thread
					// also handles empty input.
					if (!TextUtils.isEmpty(s)) {
						mTimerThread.setSearchContent(s.toString());
						mTimerThread.setCurrentTime(System.currentTimeMillis());
					} else {
						mTimerThread.setSearchContent("");
						mTimerThread.setCurrentTime(System.currentTimeMillis());
					}

				}
			});

			mTimerThread.setOnSearchListener(new SearchThread.OnSearchListener() {

				@Override
				public void onSearchResult(ArrayList<HeaderNameInter> mList) {
					// Non-empty results show the list and rebind the adapter with the chat flag;
					// null or empty results show the no-result layout instead.
					if (mList != null && !mList.isEmpty()) {
						if (mList.size()<1 && !TextUtils.isEmpty(mSearchEditText.getText())) {
							mListView.setVisibility(View.GONE);
	                        mNoResultLayout.setVisibility(View.VISIBLE);
						} else {
							mListView.setVisibility(View.VISIBLE);
	                        mNoResultLayout.setVisibility(View.GONE);
							mAdapter.setList(mList);
							mAdapter.setChat(isChatFrom);
							mListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mNoResultLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			});

			break;
		}
	}

	public void searchType() {

		switch (intentTag) {
		// Server search skips empty input, while local search passes it on as "".
		case 15:
			String searchValue = mSearchEditText.getText().toString();
			if (!TextUtils.isEmpty(searchValue)) {
				searchService(searchValue);
			}
			break;
		default:
			searchContact();
			break;
		}
		
	}

	private void searchService(String searchValue) {
		JSONObject mJsonObject = new JSONObject();
		try {
			// Asks for up to 50 matches from offset 0; a JSONException here is only logged, and
			// the request is still sent.
			mJsonObject.put("query", searchValue);
			mJsonObject.put("begin", 0);
			mJsonObject.put("count", 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_SEATCH_CONTACTS, mJsonObject, mParser);
	}

	private void searchContact() {
		String searchValue = mSearchEditText.getText().toString();
		if (!TextUtils.isEmpty(searchValue)) {
			mTimerThread.setSearchContent(searchValue);
			mTimerThread.setCurrentTime(System.currentTimeMillis());
		} else {
			mTimerThread.setSearchContent("");
			mTimerThread.setCurrentTime(System.currentTimeMillis());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background thread so it ends together with the screen.
		mTimerThread.stopThread();
	}
	
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Key code 84 hides the keyboard and runs searchType, returning true; any other key
			// returns false.
			if (keyCode == 84) {
				InputUtil.hideKeyBoard(getActivity());
				searchType();
				return true;
			}
			return false;
		}
	};
	
	@Override
	protected void onResume() {
		// Reports page start and end to the analytics agent under TAG, paired with onPause.
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
