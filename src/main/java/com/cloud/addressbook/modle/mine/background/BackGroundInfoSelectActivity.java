/*
 * Lists the user's stored work and education histories from the local FinalDb so one can be marked
 * as selected, and offers buttons to add more. Clicking a row marks it in the adapter and posts
 * its id to the work or education selection URL. When the request completes, every stored row in
 * both tables is updated so that only the chosen id has selected set to 1, both tables are saved,
 * and the activity finishes with RESULT_OK. The add buttons check the limits in ConfigFile and
 * then start AddEducationOrWorkingHistoryActivity for a result. An OK result reloads the list and
 * is reported to the parent when the user presses back.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.BackgroundSelectAdapter;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.History;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.DrawableCenterButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class BackGroundInfoSelectActivity extends BaseTitleActivity {

	private ListView mHistoryLv;

	private DrawableCenterButton mAddEduBtn;

	private DrawableCenterButton mAddJobBtn;

	private BackgroundSelectAdapter mAdapter;

	/**
	 * A single parser is reused for every upload, and each click replaces its end listener.
	 */
	private CommonParser mUploadParser;
	private FinalDb mFinalDb = null;
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	protected static final String TAG = BackgroundSelectAdapter.class
			.getSimpleName();
	private LinearLayout mContentHolder;
	private ArrayList<UserWorkingBean> mJobList;
	private ArrayList<UserEducationBean> mEduList;
	/**
	 * Becomes true after any child returns RESULT_OK; onKeyDown reads it.
	 */
	private boolean isFinishModify;
	/**
	 * Id and table of the last clicked row, recorded by uploadSelectedHistory for the reply
	 * listener.
	 */
	private String mSelectedId;
	private boolean isEducation;

	@Override
	protected void onTitleActivityCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.background_select_layout);
	}

	@Override
	protected void leftButtonClick() {
		// Always reports RESULT_OK, whereas the back key does so only when isFinishModify is set.
		setResult(RESULT_OK);
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.select_hisotry_background);

		mAddJobBtn = (DrawableCenterButton) findViewById(R.id.left_btn);

		mAddEduBtn = (DrawableCenterButton) findViewById(R.id.right_btn);
		mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
		mHistoryLv = (ListView) findViewById(R.id.background_lv);
		mAddJobBtn.setText(getString(R.string.add_working_history));
		mAddEduBtn.setText(getString(R.string.add_education_history));
		// The database handle must be set before dataSet, which reads both tables.
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		mUploadParser = new CommonParser(getActivity());
		dataSet();
		bindListener();
	}

	private void uploadSelectedHistory(final int position) {
		JSONObject obj = new JSONObject();
		try {
			History history = mAdapter.getItem(position);
			String url = "";
			// The bean's type decides the URL, the id field and isEducation.
			if (history instanceof UserWorkingBean) {
				url = Constants.ServiceURL.URL_SELECT_WORK_HISTORY;
				obj.put("id", mSelectedId = ((UserWorkingBean) history).getId());
				isEducation = false;
			} else if (history instanceof UserEducationBean) {
				url = Constants.ServiceURL.URL_SELECT_EDUCATION_HISTORY;
				obj.put("id",
						mSelectedId = ((UserEducationBean) history).getId());
				isEducation = true;
			}
			getFinalHttp().postJson(url, obj, mUploadParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUploadParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(final String result, final Object[] results,
					final int tag) {
				// The reply body is not read; both tables are reloaded from the database and
				// rewritten.
				List<UserWorkingBean> mWorkingList = mFinalDb
						.findAll(UserWorkingBean.class);
				List<UserEducationBean> mEducationList = mFinalDb
						.findAll(UserEducationBean.class);
				// Example: choosing education id "7" sets education rows with id "7" to 1 and all
				// other education rows to 0, and sets every work row to 0, so at most one row is
				// left selected.
				if (isEducation) {
					if (mEducationList != null && !mEducationList.isEmpty()) {
						for (int i = 0; i < mEducationList.size(); i++) {
							mEducationList.get(i).setSelected(
									mEducationList.get(i).getId()
											.equals(mSelectedId) ? 1 : 0);
						}
					}
					if (mWorkingList != null && !mWorkingList.isEmpty()) {
						for (int i = 0; i < mWorkingList.size(); i++) {
							mWorkingList.get(i).setSelected(0);
						}
					}
				} else {
					if (mEducationList != null && !mEducationList.isEmpty()) {
						for (int i = 0; i < mEducationList.size(); i++) {
							mEducationList.get(i).setSelected(0);
						}
					}
					if (mWorkingList != null && !mWorkingList.isEmpty()) {
						for (int i = 0; i < mWorkingList.size(); i++) {
							mWorkingList.get(i).setSelected(
									mWorkingList.get(i).getId()
											.equals(mSelectedId) ? 1 : 0);
						}
					}
				}
				mFinalDb.saveList(mWorkingList);
				mFinalDb.saveList(mEducationList);
				setResult(RESULT_OK);
				finish();
			}

			// A failure does nothing, so the screen stays open with the selection made on click.
			@Override
			public void onFailure(final Throwable t, final int errorNo,
					final String strMsg, final int tag) {
			}
		});
	}

	private void bindListener() {
		mHistoryLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The row is highlighted locally before the request is sent.
						mAdapter.setItemSelected(position);
						mAdapter.notifyDataSetChanged();
						uploadSelectedHistory(position);
					}
				});
		mAddJobBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A null list skips the check; with a limit of 5 and five jobs stored, the toast
				// is shown and nothing is started.
				if (mJobList != null
						&& mJobList.size() >= ConfigFile.getInstance()
								.getLimit_own_jobs()) {
					ToastUtil.showMsg(getString(R.string.work_max_count,
							ConfigFile.getInstance().getLimit_own_jobs()));
				} else {
					Intent intent = new Intent(getActivity(),
							AddEducationOrWorkingHistoryActivity.class);
					// These extras tell the child screen whether each table is currently empty.
					if (mJobList != null && mJobList.size() > 0) {
						intent.putExtra("user_work_empty",
								false);

					} else {
						intent.putExtra("user_work_empty",
								true);
					}
					if (mEduList != null && mEduList.size() > 0) {
						intent.putExtra(
								"user_education_empty",
								false);

					} else {
						intent.putExtra(
								"user_education_empty",
								true);
					}
					intent.putExtra("function_mode", false);
					intent.putExtra("user_work_empty",
							(mJobList == null || mJobList.isEmpty() ? true
									: false));
					// The request code 180 is also put into the intent under the base class's tag
					// key, so the child receives it.
					intent.putExtra(getIntentTag(),
							180);
					startActivityForResult(intent,
							180);
				}
			}

		});
		mAddEduBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same limit check as the job button, using the school limit.
				if (mEduList != null
						&& mEduList.size() >= ConfigFile.getInstance()
								.getLimit_own_schools()) {
					ToastUtil.showMsg(getString(R.string.educate_max_count,
							ConfigFile.getInstance().getLimit_own_schools()));
				} else {
					Intent intent = new Intent(getActivity(),
							AddEducationOrWorkingHistoryActivity.class);
					if (mJobList != null && mJobList.size() > 0) {
						intent.putExtra("user_work_empty",
								false);

					} else {
						intent.putExtra("user_work_empty",
								true);
					}
					if (mEduList != null && mEduList.size() > 0) {
						intent.putExtra(
								"user_education_empty",
								false);

					} else {
						intent.putExtra(
								"user_education_empty",
								true);
					}
					intent.putExtra("function_mode", false);
					intent.putExtra(
							"user_education_empty",
							(mEduList == null || mEduList.isEmpty() ? true
									: false));
					// Education additions use 179 both as the extra and as the request code.
					intent.putExtra(getIntentTag(),
							179);
					startActivityForResult(intent,
							179);
				}
			}

		});
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK child reloads both tables and marks the screen as modified; a later cancel
		// leaves that flag as it is.
		if (resultCode == RESULT_OK) {
			isFinishModify = true;
			dataSet();
		}
	}

	/**
	 * Work rows come before education rows in the combined list, and positions in the adapter
	 * follow this order.
	 */
	private void dataSet() {
		mJobList = mFinalDb.findAll(UserWorkingBean.class);
		mEduList = mFinalDb.findAll(UserEducationBean.class);
		List<History> list = new ArrayList<History>();
		list.addAll(mJobList);
		list.addAll(mEduList);
		refreshAdapter(list);
	}

	/**
	 * Creates the adapter once and swaps its list on later reloads.
	 */
	private void refreshAdapter(final List<History> list) {
		if (mAdapter == null) {
			mAdapter = new BackgroundSelectAdapter(getActivity(), list);
			mHistoryLv.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			mContentHolder.invalidate();
		}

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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The parent gets RESULT_OK on back only if some child returned OK.
			if (isFinishModify) {
				setResult(RESULT_OK);
			}
		}
		// super still handles the key, so back closes the screen as usual.
		return super.onKeyDown(keyCode, event);
	}
}
