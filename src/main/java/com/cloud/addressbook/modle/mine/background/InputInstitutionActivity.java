/*
 * Lets the user enter an institution name, looking it up on a server while they type and showing
 * matches in a list. Each text change of at least two non-blank characters schedules a delayed
 * search on a new Timer thread. While a search runs, further changes are skipped, and when it ends
 * a new search starts if the text has moved on. Picking a list entry, or saving a name that
 * exactly matches a result, stores that entry in Constants.schoolNavi. The flow then goes to the
 * contact editor, the major input screen, or the education history screen, depending on isContact
 * and the numeric mCollegeId.
 */
package com.cloud.addressbook.modle.mine.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cloud.addressbook.modle.contactscard.ModifyContactActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** 输入学校信息 **/
public class InputInstitutionActivity extends BaseTitleActivity {

	/**
	 * Delay in milliseconds between a search being scheduled and its request being sent.
	 */
	protected static final int SEARCH_GAP = 500;

	/**
	 * Paging offset and page size sent with every search, so at most the first ten matches are
	 * asked for.
	 */
	private static final int BEGIN = 0;

	private static final int COUNT = 10; 
	/**输入框**/
	private EditText mInput;
	/**输入框标题**/
	private TextView mSubTitleText;
	/**输入框删除所有信息的按钮**/
	private ImageView mClearIcon;
	/**自动补全的显示列表**/
	private ListView mAutoCompleteList;
	/**输入框的监听**/
	private InputWatcher mWatcher = new InputWatcher();
	/**列表适配器**/
	private CompanyAutoAdapter mAdapter;
	/**输入查询的时候的定时器**/
	private Timer searchTimer;
	/**是否正在同步**/
	private boolean isSyncing = false;
	/**是否处于修改状态**/
	private boolean isModify = false;
	/**是否是名片详细修改过来的**/
	private boolean isContact;
	/**当前的查询的条件**/
	private String mQueryWord;
	/**学历类型**/
	private String mCollegeId;
	/**直接保存**/
	private boolean directSave;
	/**原始数据信息**/
	private String orignalStr;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.singleinput_line_layout);
	}

	@Override
	protected void leftButtonClick() {
	    DialogUtil.whetherShowDialog(this,orignalStr,mInput.getText().toString().trim());
	}

	@Override
	protected void rightButtonClick() {
		if (TextUtils.isEmpty(mInput.getText()) || TextUtils.isEmpty(mInput.getText().toString().trim())) {
			ToastUtil.showMsg(getString(R.string.input_school_alert));
		} else if (mInput.getText().length() > 30){
			ToastUtil.showMsg(getString(R.string.input_school_alert));
		}else if (isContact) {
			// Coming from the contact card skips the server lookup, so no exact match is searched
			// for and toNext builds the entry from the typed text.
			toNext(mInput.getText().toString());
		} else {
			// Makes the search started here save or continue, instead of only refreshing the list.
			directSave = true;
			startSearchServer(mInput.getText().toString());
		}
	}

	/** 输入专业 **/
	private void toCollegeEdit(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		} 
		// Throws if mCollegeId is not numeric. Ids below 4 open InputCollegeActivity with the id
		// and current text, and any other id hands off through toNext.
		if (Integer.valueOf(mCollegeId) < 4) {
			intent.setClass(this, InputCollegeActivity.class);
			intent.putExtra("common_id", mCollegeId);
			intent.putExtra("str_value_key", mInput.getText().toString());
			startActivity(intent);
		} else {
			toNext(mInput.getText().toString());
		}
	}

	/**
	 * Brings the existing ModifyContactActivity forward and calls its onActivityResult directly
	 * with request code 94. This needs Constants.modifyContactActivity to already hold that
	 * activity.
	 */
	private void toModifyContact(Intent intent) {
		getAppApplication().getActivityManager().toActivity(ModifyContactActivity.class);
		Constants.modifyContactActivity.onActivityResult(94, Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.select_institution_title);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.save);
		mInput = (EditText) findViewById(R.id.auto_complete_search_act);
		mSubTitleText = (TextView) findViewById(R.id.subtitle_tv);
		mClearIcon = (ImageView) findViewById(R.id.clear_ib);
		mAutoCompleteList = (ListView) findViewById(R.id.auto_complete_lv);
		// Must run before the subtitle line below, because that line parses mCollegeId, which
		// initMode sets (to "-1" when the extra is absent).
		initMode();
		mSubTitleText.setText(BackgroudUtil.getDegreeContent(getActivity(), Integer.valueOf(mCollegeId)));
		bindListener();
	}

	private void initMode() {
		Intent intent = getIntent();
		if (intent.hasExtra("type_contact")) {
			// isContact becomes true only when the extra equals 1. If the extra is absent, the
			// field keeps its default of false.
			isContact = (intent.getIntExtra("type_contact", 2) == 1) ? true : false;
		}
		isModify = intent.hasExtra("function_mode") ? intent.getBooleanExtra("function_mode", false) : false;
		mCollegeId = String.valueOf(intent.getIntExtra("common_id", -1));
		mInput.setHint(R.string.input_institution_hint);
		String content = intent.getStringExtra("str_value_key");
		mInput.setText(content);
		// Captured after setText, so it holds the trimmed incoming value that leftButtonClick
		// compares against the current input.
		orignalStr = mInput.getText().toString().trim();
	}

	private void bindListener() {
		mInput.addTextChangedListener(mWatcher);
		mAutoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/** 选择的时候，保存信息和Tag **/
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Detaching the watcher first stops the setText below from firing another search
				// while the screen is leaving.
				mInput.removeTextChangedListener(mWatcher);
				mInput.setText(((NavigateBean) mAdapter.getItem(position)).getName());
				intent.putExtra("str_value_key", ((NavigateBean) mAdapter.getItem(position)).getName());
				intent.putExtra("entity_key", (Serializable) mAdapter.getItem(position));
				intent.putExtra("function_mode", isModify);
				Constants.schoolNavi = ((NavigateBean) mAdapter.getItem(position));
				if (isContact) {
					InputUtil.hideKeyBoard(InputInstitutionActivity.this.getActivity());
					toModifyContact(intent);
				} else {
					toCollegeEdit(intent);
				}
			}
		});

		mClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text still reaches the watcher, but enoughToFilter is false for
				// empty text, so no search starts.
				mInput.setText("");
				if (mAdapter != null) {
					mAdapter.cleanAllCell();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void returnWithValue(Intent intent, String value) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("str_value_key", value);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void toNext(final String input) {
		Intent intent = new Intent();
		if (isContact) {
			// Only fills schoolNavi from the typed text when no list pick or exact match has
			// already set it.
			if (Constants.schoolNavi == null) {
				Constants.schoolNavi = new  NavigateBean("",input);
			}
			getAppApplication().getActivityManager().toActivity(ModifyContactActivity.class);
			Constants.modifyContactActivity.onActivityResult(94, Activity.RESULT_OK, intent);
			finish();
		} else {
			// Ids of 4 and above return to the existing AddEducationOrWorkingHistoryActivity by
			// calling its onActivityResult directly with type_name 4.
			if (Integer.valueOf(mCollegeId) >= 4) {
				intent.putExtra("type_name", 4);
				if (Constants.schoolNavi == null) {
					Constants.schoolNavi = new  NavigateBean("",input);
				}
				((AddEducationOrWorkingHistoryActivity) getAppApplication().getActivityManager().toActivity(
						AddEducationOrWorkingHistoryActivity.class)).onActivityResult(94,
						Activity.RESULT_OK, intent);
			} else {
				intent.setClass(getActivity(), InputCollegeActivity.class);
				intent.putExtra("function_mode", isModify);
				intent.putExtra("str_value_key", input);
				startActivity(intent);
			}
		}
		// Cleared on every path so that a later search started by typing only refreshes the list.
		directSave = false;
	}
	
	/** 开始查询服务 */
	private void startSearchServer(final String inputStr) {
		isSyncing = true;
		// The flag is copied into a final local for the callback and reset at once. A save search
		// therefore acts on its result, while later typing-driven searches only refresh the list.
		final boolean saveRequest = directSave;
		directSave = false;
		// A Timer runs its tasks on its own thread, so each search gets a fresh thread, and
		// Looper.prepare below is called only once on it.
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Looper.prepare();
				JSONObject obj = new JSONObject();
				try {
					// Kept for refreshAdapter, which passes it to the adapter with the results.
					mQueryWord = inputStr;
					// The query is the college id, a space, then the text; for example, id "2" and
					// input "abc" give "2 abc".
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
					public void onAsyncEnd(String t, Object[] results, int what) {
						@SuppressWarnings("unchecked")
						JsonResultBean resultBean = ResultUtil.parserJson(t);
						try {
							// A response without a result still lets a pending save continue with
							// the typed text, while a plain search leaves the list unchanged.
							if(resultBean.getResult()!=null){
								JSONObject obj = new JSONObject(resultBean.getResult());
								if (obj.has("list")) {
									Gson gson = new Gson();
									List<NavigateBean> list = gson.fromJson(obj.getString("list"),
											new TypeToken<List<NavigateBean>>() {
											}.getType());
									if (saveRequest) {
										// An exact match goes to the same screens as a list pick
										// with no intent; otherwise toNext builds the entry from
										// the typed text.
										if (findMatch(list)) {
											if (isContact) {
												toModifyContact(null);
											} else {
												toCollegeEdit(null);
											}
										} else {
											toNext(inputStr);
										}
									} else {
										refreshAdapter(list);										
									}
								}
							}else if(saveRequest){
								toNext(inputStr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Catch-up step. If "ab" was sent and the user typed "abc" meanwhile, the
						// watcher skipped it because isSyncing was true. Here "ab" differs from
						// the current text, so "abc" is searched.
						isSyncing = false;
						if (enoughToFilter()) {
							if (inputChanged(inputStr)) {
								startSearchServer(mInput.getText().toString());
							}
						}
					}

					// Matching is exact and case-sensitive on the name; the first hit becomes
					// Constants.schoolNavi. A null or empty list never matches.
					private boolean findMatch(List<NavigateBean> list) {
						if (list == null || list.isEmpty()) {
							return false;
						}
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getName().equals(inputStr)) {
								Constants.schoolNavi = list.get(i);
								return true;
							}
						}
						return false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int what) {
						// No retry follows; a pending save goes on with the typed text. The next
						// text change starts a new search.
						isSyncing = false;
						if (saveRequest) {
							toNext(inputStr);
						}
					}
				});
				getFinalHttp().postJson(Constants.ServiceURL.URL_SEARCH_INSTITUTION, obj, parser);
			}

			private String formatQuery(final String inputStr) {
				return new StringBuilder(String.valueOf(mCollegeId)).append(" ").append(inputStr).toString();
			}
		}, SEARCH_GAP);
	}

	class InputWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Changes made while a search is in flight are ignored here and picked up by the
			// catch-up check after the response.
			if (!isSyncing && enoughToFilter()) {
				startSearchServer(mInput.getText().toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	private boolean inputChanged(String inputStr) {
		return !mInput.getText().toString().equals(inputStr) ? true : false;
	}

	private void refreshAdapter(List<NavigateBean> resultList) {
		// The list background is cleared first and set back to the item background only when
		// results are non-empty, so an empty result shows no background.
		mAutoCompleteList.setBackgroundResource(0);
		if (mAdapter == null) {
			// The adapter is created on the first result and reused afterwards, with the query
			// word updated each time.
			mAdapter = new CompanyAutoAdapter(getActivity(), resultList);
			mAdapter.setQueryWord(mQueryWord);
			mAutoCompleteList.setAdapter(mAdapter);
		} else {
			mAdapter.setList(resultList);
			mAdapter.setQueryWord(mQueryWord);
			mAdapter.notifyDataSetChanged();
		}
		mAutoCompleteList.setBackgroundResource((resultList == null || resultList.isEmpty()) ? 0
				: R.drawable.item_backgroud);
	}

	private boolean enoughToFilter() {
		// Needs at least two characters and not only whitespace: "a" and "  " give false, "ab"
		// gives true.
		return !TextUtils.isEmpty(mInput.getText()) && mInput.getText().length() > 1
				&& !TextUtils.isEmpty(mInput.getText().toString().trim());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page tracking start here and are closed by the matching calls in
		// onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getTagName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getTagName());;
	}
}
