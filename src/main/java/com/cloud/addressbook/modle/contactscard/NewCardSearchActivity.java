/*
 * Searches cards on the server for the text typed into the input box and lists the results. The
 * keyboard's search action posts the query through searchService. Its callback passes the results
 * to refreshAdapter, which shows the rows or the no-data page. Clearing the text by the clear
 * button, the back key or by hand empties the list. The back key leaves the screen only when the
 * input is empty and the no-data page is not showing.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SearchParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.SearchContactsAdapter;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.InputUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCardSearchActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = NewCardSearchActivity.class
			.getSimpleName();
	// 返回按钮
	private ImageView mBackBtn;
	// 清空按钮
	private ImageView mClearBtn;
	// 输入框
	private EditText mIuputBox;
	// 名片列表
	private ListView mCardList;
	// 适配器
	private SearchContactsAdapter mAdapter;

	private CommEffectUtil mUtil;
	private SearchParser mParser;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.new_card_search_layout);
	}

	@Override
	protected void initView() {
		mCardList = (ListView) findViewById(R.id.result_lv);
		mBackBtn = (ImageView) findViewById(R.id.back_iv);
		mClearBtn = (ImageView) findViewById(R.id.clear_content_iv);
		mIuputBox = (EditText) findViewById(R.id.input_box_et);
		mUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		bindListener();
	}

	/**
	 * 绑定点击事件和监听
	 */
	private void bindListener() {
		mBackBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mIuputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 输入框内容为空时清空结果列表
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// With empty text the adapter gets null, and refreshAdapter then shows the no-data
				// page because there are no rows.
				if (TextUtils.isEmpty(s)) {

					mCardList.setVisibility(View.VISIBLE);
					mUtil.hideNoDataPage();
					refreshAdapter(null);
				}
				// The clear button is visible only while the box holds text.
				mClearBtn.setVisibility(TextUtils.isEmpty(mIuputBox.getText()) ? View.GONE
						: View.VISIBLE);
			}
		});

		mIuputBox
				.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled. It is consumed even when
						// the box is empty, and in that case no request is sent.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputUtil.hideKeyBoard(getActivity());
							String content = mIuputBox.getText().toString();
							if (!TextUtils.isEmpty(content)) {
								searchService(content);
							} 
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * 刷新名片列表
	 */
	private void refreshAdapter(ArrayList<HeaderNameInter> list) {
		// The adapter is created on the first call and reused afterwards, with only its list
		// swapped.
		if (list != null && !list.isEmpty()) {
			mUtil.hideNoDataPage();
		} else {
			mUtil.showNoDataPage();
		}
		if (null == mAdapter) {
			mAdapter = new SearchContactsAdapter(getActivity(), list);
			mCardList.setAdapter(mAdapter);
			mAdapter.setLocalSearch(false);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 搜索服务
	 * @param value
	 */
	private void searchService(String value) {
		// Each search builds a new parser with its own listener. The query asks for the first 50
		// results, starting at offset 0.
		mParser = new SearchParser(getActivity());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("query", value);
			jsonObject.put("begin", 0);
			jsonObject.put("count", 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<HeaderNameInter>, Object>() {

			@Override
			public void onAsyncEnd(ArrayList<HeaderNameInter> result, Object[] results, int tag) {
			
				// An empty result still goes to refreshAdapter while the box holds text, which
				// keeps the list visible and shows the no-data page. A null result, or an empty
				// one after the box was cleared, hides the list.
				if (result != null
						&& (!result.isEmpty() || !TextUtils
								.isEmpty(mIuputBox.getText()))) {
					mCardList.setVisibility(View.VISIBLE);
					mUtil.hideNoDataPage();
					refreshAdapter(result);
				} else {
					mUtil.showNoDataPage();
					mCardList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mUtil.showNoDataPage();
				
			}
		});
		getFinalHttp().postJson(Constants.ServiceURL.URL_SEARCH_ALL,
				jsonObject, mParser);
	}

	/**
	 * 按钮点击方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.clear_content_iv:
			clearContent();
			break;
		default:
			break;
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With text in the box or the no-data page on screen, back clears the box instead of
		// closing the screen. The next back press, with both gone, reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (!TextUtils.isEmpty(mIuputBox.getText()) || mUtil.isNoDataPageShowing())) {
			clearContent();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	private void clearContent(){
		// Setting empty text runs afterTextChanged, which shows the no-data page through
		// refreshAdapter(null). Hiding the page afterwards leaves the screen blank.
		mIuputBox.setText("");
		mUtil.hideNoDataPage();
	}

	@Override
	protected void onResume() {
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
