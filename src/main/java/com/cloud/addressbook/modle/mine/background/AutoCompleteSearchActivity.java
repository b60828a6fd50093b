/*
 * Lets the user type a company or school name and shows matching suggestions fetched from the
 * server in a list under the field. mType, read from the launching intent, picks the mode: 2, 3 or
 * 4 use the institution search URL and prefix each query with mCollegeId, and any other value uses
 * the company URL. Each qualifying text change schedules a POST 500 ms later on a Timer thread,
 * and isSyncing allows only one request at a time. When a reply arrives, the handler checks the
 * text again and searches once more if it has changed. Choosing a suggestion or pressing save
 * passes the name on under "str_value_key", either as this activity's result or to another screen.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.CompanyAutoAdapter;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AutoCompleteSearchActivity extends BaseTitleActivity {
	protected static final String TAG = AutoCompleteSearchActivity.class
			.getSimpleName();
	/**
	 * Paging values sent with every query: start at 0 and ask for 10 entries.
	 */
	private static final int BEGIN = 0;
	private static final int COUNT = 10;
	private EditText mInput;
	private ImageView mClearIcon;
	/** 输入提示列表项View */
	private ListView mAutoCompleteList;
	/** 输入提示列表项Adapter */
	private CompanyAutoAdapter mAdapter;
	// 是否在同步当中
	private boolean isSyncing = false;
	/**
	 * Delay in milliseconds between scheduling a search and posting it.
	 */
	protected static final int SEARCH_GAP = 500;
	/**
	 * String form of the int extra "common_id", so "-1" when it is absent; in education modes it
	 * is prefixed to the query and parsed back to an int for the subtitle.
	 */
	private String mCollegeId;
	private TextView mSubTitleText;
	/**
	 * Text of the most recent request, handed to the adapter together with its results.
	 */
	private String mQueryWord;
	/**
	 * Trimmed text as it was right after prefill; the back handling compares it with the current
	 * text.
	 */
	private String orignalStr;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.singleinput_line_layout);
	}

	@Override
	protected void leftButtonClick() {
		DialogUtil.whetherShowDialog(this, orignalStr, mInput.getText()
				.toString().trim());
	}

	@Override
	protected void rightButtonClick() {
		// Empty or whitespace-only input shows a mode-specific toast and keeps the screen open.
		if (TextUtils.isEmpty(mInput.getText())
				|| TextUtils.isEmpty(mInput.getText().toString().trim())) {
			ToastUtil
					.showMsg(getString(isEducationHistory() ? R.string.input_school_alert
							: R.string.input_company_alert));
		} else {
			Intent intent = new Intent();
			// Education modes forward the untrimmed text to InputCollegeActivity and stay open;
			// company mode returns it as the result and closes.
			if (isEducationHistory()) {
				intent.putExtra("str_value_key", mInput
						.getText().toString());
				toCollegeEdit(intent);
			} else {
				intent.putExtra("str_value_key", mInput
						.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	private void toCollegeEdit(Intent intent) {

		intent.setClass(this, InputCollegeActivity.class);
		intent.putExtra("common_id", mCollegeId);
		startActivity(intent);
	}

	@Override
	protected void initView() {
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.save);
		mInput = (EditText) findViewById(R.id.auto_complete_search_act);
		mSubTitleText = (TextView) findViewById(R.id.subtitle_tv);
		Intent intent = getIntent();
		// Without "type_name" only an error is logged: no listeners are bound, no mode is set and
		// orignalStr stays null.
		if (intent.hasExtra("type_name")) {
			mType = intent.getIntExtra("type_name", -1);
			mCollegeId = String.valueOf(intent.getIntExtra(
					"common_id", -1));
			mClearIcon = (ImageView) findViewById(R.id.clear_ib);
			mAutoCompleteList = (ListView) findViewById(R.id.auto_complete_lv);
			bindListener();
			if (intent.hasExtra("function_mode")) {
				isModify = intent.getBooleanExtra("function_mode",
						false);
			}
			mCollegeId = String.valueOf(intent.getIntExtra(
					"common_id", -1));
			String content = intent
					.getStringExtra("str_value_key");
			// The watcher is already attached, so prefilled text of two or more characters
			// schedules a search; initMode sets mUrl in this same call, before the 500 ms delay
			// runs out.
			mInput.setText(content);
			initMode();
			setEnableLeftFinish(false);
			orignalStr = mInput.getText().toString().trim();
		} else {
			LogUtil.showE("传值有问题");
		}

	}

	private String mUrl = "";

	private boolean isModify = false;
	private int mType = -1;

	private void initMode() {
		if (isEducationHistory()) {
			mUrl = Constants.ServiceURL.URL_SEARCH_INSTITUTION;
			setBaseTitle(R.string.select_institution_title);
			// A missing id becomes "-1", which still parses, so Integer.valueOf does not fail
			// here.
			mSubTitleText.setText(BackgroudUtil.getDegreeContent(getActivity(),
					Integer.valueOf(mCollegeId)));

		} else {
			mUrl = Constants.ServiceURL.URL_SEARCH_COMPANY;
			setBaseTitle(R.string.mine_company);
			mSubTitleText.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the adapter on first use and swaps in the list after that; the list background is
	 * cleared when there are no results.
	 */
	private void refreshAdapter(final List<NavigateBean> list) {
		if (mAdapter == null) {
			mAdapter = new CompanyAutoAdapter(getActivity(), list);
			mAdapter.setQueryWord(mQueryWord);
			mAutoCompleteList.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.setQueryWord(mQueryWord);
			mAdapter.notifyDataSetChanged();
		}
		mAutoCompleteList.setBackgroundResource(list == null || list.isEmpty() ? 0
				: R.drawable.item_backgroud);
	}

	private void bindListener() {
		mInput.addTextChangedListener(mWatcher);
		mAutoCompleteList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The watcher is detached first, so filling in the chosen name does not
						// schedule another search.
						mInput.removeTextChangedListener(mWatcher);
						mInput.setText(((NavigateBean) mAdapter.getItem(position)).getName());
						Intent intent = new Intent();
						intent.putExtra("str_value_key",
								((NavigateBean) mAdapter.getItem(position)).getName());
						intent.putExtra("entity_key",
								(Serializable) mAdapter.getItem(position));
						intent.putExtra("function_mode", isModify);
						// In mode 3 the chosen bean is stored in Constants.schoolNavi and
						// NavigateActivity is started; the same Intent is then re-targeted to
						// InputCollegeActivity and started as well.
						if (mType == 3) {
							Constants.schoolNavi = (NavigateBean) mAdapter
									.getItem(position);
							intent.setClass(getActivity(),
									NavigateActivity.class);
							intent.putExtra("type_name", 3);
							startActivity(intent);
							toCollegeEdit(intent);
						} else {
							// Other modes return the name, the whole bean under "entity_key" and
							// "function_mode" as the result.
							setResult(RESULT_OK, intent);
						}
						AutoCompleteSearchActivity.this.finish();
					}
				});

		mClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clearing the field triggers the watcher, but empty text fails enoughToFilter, so
				// no search is sent.
				mInput.setText("");
				if (mAdapter != null) {
					mAdapter.cleanAllCell();
					mAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	class InputWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Text typed while a request is pending is not lost, because the reply handler checks
			// the field again.
			if (!isSyncing && enoughToFilter()) {
				startSearchServer(mInput.getText().toString());
			}
		}

	}

	private InputWatcher mWatcher = new InputWatcher();
	private Timer searchTimer;

	/**
	 * Needs at least two characters that are not all whitespace: "a" fails, " a" passes and "  "
	 * fails.
	 */
	private boolean enoughToFilter() {
		return !TextUtils.isEmpty(mInput.getText())
				&& mInput.getText().length() > 1
				&& !TextUtils.isEmpty(mInput.getText().toString().trim());
	}

	private boolean inputChanged(final String inputStr) {
		return !mInput.getText().toString().equals(inputStr);
	}

	private void startSearchServer(final String inputStr) {
		isSyncing = true;
		// Each call creates a new Timer whose task runs once, after SEARCH_GAP, on that timer's
		// own thread.
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Looper.prepare();
				JSONObject obj = new JSONObject();
				try {
					// The query word is recorded when the task runs, so refreshAdapter gets the
					// text this request used.
					mQueryWord = inputStr;
					// In education mode, an id of "5" and input "abc" are sent as "5 abc".
					obj.put("query", formatQuery(inputStr));
					obj.put("begin", BEGIN);
					obj.put("count", COUNT);

				} catch (Exception e) {
					e.printStackTrace();
				}
				CommonParser parser = new CommonParser(getActivity());
				parser.setDialogShow(false);
				parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(final String result,
							final Object[] results, final int tag) {
						JsonResultBean resultBean = ResultUtil
								.parserJson(result);
						try {
							// Only a result that has a "list" field refreshes the suggestions; a
							// parse exception leaves them as they were.
							if (resultBean.getResult() != null) {
								JSONObject obj = new JSONObject(resultBean
										.getResult());
								if (obj.has("list")) {
									List<NavigateBean> list = new Gson()
											.fromJson(
													obj.getString("list"),
													new TypeToken<List<NavigateBean>>() {
													}.getType());
									refreshAdapter(list);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Example: a search for "ab" is pending and the user types "abc", which is
						// skipped because isSyncing is true; when the reply arrives
						// inputChanged("ab") is true, so "abc" is searched.
						isSyncing = false;
						if (enoughToFilter() && inputChanged(inputStr)) {
							startSearchServer(mInput.getText().toString());
						}
					}

					@Override
					public void onFailure(final Throwable t, final int errorNo,
							final String strMsg, final int tag) {
						// A failure only clears the flag and does not retry; the next qualifying
						// edit starts a new search.
						isSyncing = false;
					}

				});

				getFinalHttp().postJson(mUrl, obj, parser);

			}

			private String formatQuery(final String inputStr) {
				// 在大学模式下，需要将学校id与关键字一起发送
				return isEducationHistory() ? mCollegeId + " " + inputStr
						: inputStr;
			}

		}, SEARCH_GAP);
	}

	/**
	 * Types 2, 3 and 4 are the education modes; any other value, including -1, is company mode.
	 */
	private boolean isEducationHistory() {
		return mType == 2
				|| mType == 3
				|| mType == 4;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is handed to the same dialog helper as the left button and consumed; other keys
		// return false without calling super.
		case KeyEvent.KEYCODE_BACK:
			DialogUtil.whetherShowDialog(this, orignalStr, mInput.getText()
					.toString().trim());
			flag = true;
			break;

		}
		return flag;
	}
}
