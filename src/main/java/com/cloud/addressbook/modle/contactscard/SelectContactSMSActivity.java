/*
 * Lets the user pick contacts, preselected from a group passed in the intent, and opens the system
 * messaging app addressed to their numbers, splitting large selections into batches of at most 40.
 * The selection lives in the SMSHelper singleton's change-view map, keyed by contact id. The
 * background group lookup, the select-all toggle and each row checkbox write to it, and the next
 * button reads it. A SearchThread filters the sorted contact list as the user types and pushes
 * results back into the adapter. For more than 40 recipients, a dialog sends the first batch, then
 * tapping the hint bar sends each following batch while groupNum tracks progress.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ContactsSelectAdapter;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.SearchThread;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 选择联系人群发短信
 */
public class SelectContactSMSActivity extends BaseTitleActivity {

	protected static final String TAG = "SelectContactSMSActivity";
	private ListView mListView;
	private boolean isSelectAll;
	/**
	 * Static, so the sorted list outlives a single instance of this screen; it is replaced in
	 * initView and put back into the adapter when the search box is cleared.
	 */
	private static ArrayList<HeaderNameInter> mContactListBeans;
	private ImageView mDeleteIv;
	private RelativeLayout mBatchHintHolder; // 批量操作提示
	private TextView mHintText;
	/**
	 * Snapshot of the selection taken when next is pressed; later batches index into it by
	 * groupNum.
	 */
	private HeaderNameInter[] toSendContactArr; // 要发送短信的联系人数组
	private final int SINGLE_SEND_LIMIT = 40; // 单次发送短信限制数量
	/**
	 * Set when a selection larger than SINGLE_SEND_LIMIT starts batching; it blocks the next
	 * button until the dialog's left button or the hint's close icon clears it.
	 */
	private boolean hasUnFinished = false; // 是否还有联系人短信没有发送
	/**
	 * Number of batches already handed to the messaging app; batch n covers indexes n*40 up to
	 * (n+1)*40 of toSendContactArr.
	 */
	private int groupNum = 0; // 将数组按照单次发送短信上限分开来，按照组号发短信
	private ListViewLetterIndicator mLiIndicator;
	private EditText mSearchEditText;
	private TextView mSelectText;
	private ContactsSelectAdapter mContactsSelectAdapter;
	private BitmapDisplayConfig mConfig;
	private TextView mTvAlert;
	private TextView mGroupNameText;
	private SearchThread mTimerThread;
	private NotifyDialog mNotify;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_contact_sms_select);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {// 发送短信
		// A running batch sequence must be finished or dismissed before a new selection can be
		// sent.
		if (hasUnFinished) {
			ToastUtil.showMsg(getString(R.string.send_batch_sms_unfinished));
			return;
		}

		// Emptiness is checked on the ids map while the numbers come from the change-view map; the
		// group lookup and select-all both set the ids map from the change-view map.
		if (SMSHelper.getInstance().getIdsHashMap().isEmpty()) {
			ToastUtil.showMsg(R.string.please_select_group_person);
			return;
		}

		Collection<HeaderNameInter> headerNameInters = SMSHelper.getInstance()
				.getChangeViewMap().values();
		toSendContactArr = new HeaderNameInter[headerNameInters.size()];
		headerNameInters.toArray(toSendContactArr);

		// Up to 40 recipients go out in one intent with no batching; entries that are not
		// ContactListBean are skipped, and numbers are joined with a trailing semicolon, e.g.
		// "123;456;".
		if (toSendContactArr.length <= SINGLE_SEND_LIMIT) {
			mBatchHintHolder.setVisibility(View.GONE);
			String numbers = "";
			for (int i = 0; i < toSendContactArr.length; i++) {
				HeaderNameInter headerNameInter = toSendContactArr[i];
				if (headerNameInter instanceof ContactListBean) {
					ContactListBean c = (ContactListBean) headerNameInter;
					numbers += CheckUtil.getPureNumber(c.getNumber()) + ";";
				}

			}
			sendSMSToNumbers(numbers);

		} else {
			// Set before the dialog is built so that showBatchSMSNotify also reveals the hint bar.
			hasUnFinished = true;
			showBatchSMSNotify(toSendContactArr);
		}

	}

	private void showUnsendMessageHint(HeaderNameInter[] array) {
		updateBatchHintContent(groupNum, array.length);
	}

	@SuppressWarnings("deprecation")
	private void showBatchSMSNotify(final HeaderNameInter[] array) {
		mNotify = new NotifyDialog(getActivity());
		// Batch count is the length divided by 40, rounded up: 95 contacts give 2 full batches
		// plus 1 partial, so 3.
		int totalTime = array.length / 40;
		totalTime += (array.length % 40 > 0) ? 1 : 0;
		mNotify.setDialogContent(getString(
				R.string.send_batch_sms_operate_hint, totalTime));
		mNotify.setRightButtonText(getString(R.string.continue_next));
		mNotify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				String number = "";
				// Only reached when the array holds more than 40 entries, so indexes 0 to 39
				// exist; this sends the first batch and moves groupNum to 1.
				for (int i = 0; i < SINGLE_SEND_LIMIT; i++) {
					final HeaderNameInter headerNameInter = array[i];
					if (headerNameInter instanceof ContactListBean) {
						ContactListBean contactListBean = (ContactListBean) headerNameInter;
						number += CheckUtil.getPureNumber(contactListBean
								.getNumber()) + ";";
					}
				}
				sendSMSToNumbers(number);
				groupNum++;
			}

			@Override
			public void onLeftDialogButtonClick() {
				hasUnFinished = false;
			}
		});
		mNotify.show();

		// Runs right after show, while groupNum is still 0, so the hint first reads 0 of the
		// total.
		if (hasUnFinished) {
			mBatchHintHolder.setVisibility(View.VISIBLE);
			showUnsendMessageHint(array);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the messaging app restarts this activity; refreshing the hint here shows
		// the new count and, once the last batch is sent, closes the screen.
		if (hasUnFinished && groupNum > 0) {
			showUnsendMessageHint(toSendContactArr);
		}

	}

	private void sendSMSToNumbers(String number) {
		// An empty string means none of the chosen contacts contributed a number, so a toast is
		// shown instead of an intent.
		if (TextUtils.isEmpty(number)) {
			ToastUtil.showMsg(getString(R.string.send_sms_no_available_number));
		} else {
			// The smsto scheme with semicolon-separated numbers addresses all recipients of the
			// batch in one message screen.
			Uri sendSmsTo = Uri.parse("smsto:" + number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, sendSmsTo);
			startActivity(intent);
		}

	}

	/**
	 * Shows how many of the selected contacts have had a batch opened, capped at the total. For
	 * example, with 95 contacts, current 2 shows 80 of 95 and current 3 shows 95 of 95. Once
	 * current * 40 reaches the total, every batch has been opened and the screen closes.
	 */
	private void updateBatchHintContent(int current, int length) {
		// The sent count shown is capped: with 95 contacts and current 3, 120 exceeds 95, so 95 is
		// shown.
		String content = getString(R.string.send_batch_sms_leftover_hint,
				current * SINGLE_SEND_LIMIT > length ? length
						: current * SINGLE_SEND_LIMIT, length);

		// Highlights the trailing continue-sending label; tapping this text sends the next batch.
		mHintText.setText(CommEffectUtil.highLightLastString(
				getString(R.string.continue_sending), content, getResources()
						.getColor(R.color.c0), getActivity()));

		if (current * SINGLE_SEND_LIMIT >= length) {
			ToastUtil.showMsg(getString(R.string.send_sms_operation_completed));
			finish();
		}

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.select_contacts);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.next_button);

		mConfig = new BitmapDisplayConfig(this);
		mConfig.enableRectBorder(false);

		mGroupNameText = (TextView) findViewById(R.id.group_name_tv);
		mTvAlert = (TextView) findViewById(R.id.tvAlert);
		InputUtil.hideKeyBoard(getActivity());
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		// The sorted cached contacts drive both the adapter and the letter index; the search
		// thread gets its own list from a second read of the same cache.
		mContactListBeans = ListSort.sortContactList(ContactManager
				.getInstance().getAllContactFromCache(getActivity(), false));
		mListView = (ListView) findViewById(R.id.listView);
		mSearchEditText = (EditText) findViewById(R.id.search_edit);
		mSelectText = (TextView) findViewById(R.id.select_all_tv);
		mBatchHintHolder = (RelativeLayout) findViewById(R.id.hint_holder_rl);
		mHintText = (TextView) mBatchHintHolder
				.findViewById(R.id.batch_operation_tv);
		mDeleteIv = (ImageView) mBatchHintHolder.findViewById(R.id.close_iv);

		mContactsSelectAdapter = new ContactsSelectAdapter(getActivity());
		// Must run after mGroupNameText is found and the adapter exists, since it sets the group
		// name and its background task refreshes the adapter.
		initDefaultUI();
		mContactsSelectAdapter.setList(mContactListBeans);
		mContactsSelectAdapter.setRightBtnText(getString(R.string.next_button));
		mListView.setAdapter(mContactsSelectAdapter);
		mLiIndicator.setData(mListView, mContactListBeans, mTvAlert);

		mTimerThread = new SearchThread();
		mTimerThread.setNameInterfaceList(ListSort.sortContactList(ContactManager.getInstance()
				.getAllContactFromCache(getActivity(), false)));
		mTimerThread.setChat(false);
		/* 搜索手机号 */
		mTimerThread
				.setSearchType(SearchThread.SEARCH_TYEP.SEARCH_INCLUDE_NUMBER);

		/* 不允许空格搜索 */
		mTimerThread.setSearchNull(false);

		// 分组选择
		mTimerThread.setGroupSelect(true);
		// The thread keeps running until onDestroy calls stopThread.
		mTimerThread.start();

		bindListener();
	}

	private void bindListener() {
		mSelectText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select all replaces the selection with every cached contact, and unselect clears
				// it; the ids map is then set from the change-view map so the next button sees the
				// change.
				isSelectAll = !isSelectAll;
				if (isSelectAll) {
					SMSHelper.getInstance().getChangeViewMap().clear();
					List<ContactListBean> clist = ContactManager.getInstance()
							.getAllContactFromCache(getActivity(), false);
					for (ContactListBean c : clist) {
						SMSHelper.getInstance().getChangeViewMap()
								.put(c.getId(), c);
					}
				} else {
					SMSHelper.getInstance().getChangeViewMap().clear();
				}
				SMSHelper.getInstance().setIdsHashMap(
						SMSHelper.getInstance().getChangeViewMap());

				mContactsSelectAdapter.notifyDataSetChanged();
				mSelectText
						.setText(getString(isSelectAll ? R.string.unselect_all
								: R.string.select_all));
			}
		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search restores the full list, the letter index and the top
				// position directly, without going through the search thread.
				if (TextUtils.isEmpty(s)) {
					mLiIndicator.setVisibility(View.VISIBLE);

					mTimerThread.setSearchContent("");
					ContactManager.getInstance().clearSearchColor();
					mLiIndicator.setData(mListView, mContactListBeans,
							mTvAlert);
					mContactsSelectAdapter.setList(mContactListBeans);
					mContactsSelectAdapter.notifyDataSetChanged();
					mListView.setSelection(0);
				} else {
					mLiIndicator.setVisibility(View.GONE);

					// The thread receives the query together with the time of the latest
					// keystroke; matches come back through onSearchResult.
					mTimerThread.setSearchContent(s.toString());
					mTimerThread.setCurrentTime(System.currentTimeMillis());
				}
				// Select all acts on the whole contact list, so it is hidden while a filter is
				// active.
				mSelectText.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE
						: View.GONE);
			}
		});
		mContactsSelectAdapter
				.setOnCheckListener(new ContactsSelectAdapter.OnCheckListener() {

					@Override
					public void onCheckClick(
							ContactListBean contactListBean,
							boolean isCheck) {
						// The containsKey checks make a repeated check or uncheck of the same
						// contact leave the map unchanged.
						if (isCheck) {
							if (!SMSHelper.getInstance().getChangeViewMap()
									.containsKey(contactListBean.getId())) {
								SMSHelper.getInstance().getChangeViewMap()
										.put(contactListBean.getId(),
												contactListBean);
							}
						} else {
							if (SMSHelper.getInstance().getChangeViewMap()
									.containsKey(contactListBean.getId())) {
								SMSHelper.getInstance().getChangeViewMap()
										.remove(contactListBean.getId());
							}
						}
						InputUtil.hideKeyBoard(getActivity());
					}
				});
		mTimerThread
				.setOnSearchListener(new SearchThread.OnSearchListener() {

					@Override
					public void onSearchResult(
							ArrayList<HeaderNameInter> result) {
						// An empty result is ignored while the box is empty, so a late search
						// result does not blank the full list restored by afterTextChanged.
						if (!(result.size() == 0 && TextUtils
								.isEmpty(mSearchEditText.getText()))) {
							mContactsSelectAdapter.setList(result);
							mContactsSelectAdapter.notifyDataSetChanged();
							mListView.setSelection(0);
						}
					}
				});

		mDeleteIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the hint abandons the remaining batches and resets progress, so the next
				// button works again.
				hasUnFinished = false;
				groupNum = 0;
				mBatchHintHolder.setVisibility(View.GONE);
			}
		});
		// Enlarges the close icon's touch area by 100 on each side.
		CommEffectUtil.expandViewTouchDelegate(mDeleteIv, 100, 100, 100, 100);

		mHintText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String numbers = "";

				// Sends the batch at groupNum. With 95 contacts and groupNum 2, start is 80 and
				// end 120 is clamped to 95, so 15 numbers go out; onRestart then shows 95 of 95
				// and finishes.
				int start = groupNum * SINGLE_SEND_LIMIT;
				int end = start + SINGLE_SEND_LIMIT;

				if (toSendContactArr.length <= end) {
					end = toSendContactArr.length;
				}

				for (int i = start; i < end; i++) {

					final HeaderNameInter headerNameInter = toSendContactArr[i];
					if (headerNameInter instanceof ContactListBean) {
						ContactListBean c = (ContactListBean) headerNameInter;
						numbers += CheckUtil.getPureNumber(c.getNumber()) + ";";
					}

				}
				sendSMSToNumbers(numbers);
				groupNum++;

			}
		});
	}

	/**
	 * 设置默认选中值
	 */
	private void initDefaultUI() {
		Intent incoming = getIntent();
		// Without the group extra nothing is preselected and the group name stays empty.
		if (!incoming.hasExtra("entity_key")) {
			LogUtil.showE(TAG + "---传值不能为空");
		} else {
			UserGroupBean group = (UserGroupBean) incoming.getSerializableExtra("entity_key");
			mGroupNameText.setText(group.getName());
			// Group membership is matched against all cached contacts off the main thread.
			new AsyncSearch().execute(group);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the search thread started in initView.
		mTimerThread.stopThread();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down outside the search box's window rectangle hides the soft keyboard; touches
		// inside it are left alone.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			int left, top, right, buttom;
			int[] leftTop = { 0, 0 };

			mSearchEditText.getLocationInWindow(leftTop);
			left = leftTop[0];
			top = leftTop[1];
			right = left + mSearchEditText.getWidth();
			buttom = top + mSearchEditText.getHeight();

			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < buttom) {

			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mSearchEditText.getWindowToken(), 0);
			}
		}
		// The window's views get the event first, and the activity's default dispatch runs only if
		// none of them consumed it.
		return getWindow().superDispatchTouchEvent(ev) ? true : super
				.dispatchTouchEvent(ev);
	}

	/**
	 * Logs a successful send when the result code is RESULT_OK; any other code is ignored.
	 */
	public class MyServiceReceiver extends BroadcastReceiver {

	
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Log.d("lmn", "----发送短信成功---------------------------");
					break;
				}
			} catch (Exception e) {
				e.getStackTrace();

			}
		}
	}

	/**
	 * Preselects the members of the passed group. Each member's contact id is compared with every
	 * cached contact, and matches are added to the shared selection map, which is returned and
	 * installed as the ids map.
	 */
	private class AsyncSearch extends AsyncTask<UserGroupBean, Integer, HashMap<String, HeaderNameInter>> {

		@Override
		protected void onPostExecute(HashMap<String, HeaderNameInter> result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog that onPreExecute showed, back on the main thread.
			getDialog().dismiss();
			SMSHelper.getInstance().setIdsHashMap(result);
			mContactsSelectAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getDialog().show();
		}

		@Override
		protected HashMap<String, HeaderNameInter> doInBackground(UserGroupBean... params) {
			// Entries already in the selection map are kept; group members are added on top of
			// them.
			ArrayList<HeaderNameInter> headerNameInters = ListSort.sortContactList(ContactManager.getInstance().getAllContactFromCache(getActivity(), false));
			if (headerNameInters != null) {
				UserGroupBean groupBean = params[0];
				List<ContactGroupBean> contactGroupBeans = groupBean.getContactGroupBeans();
				if (contactGroupBeans != null) {
					for (ContactGroupBean contactGroupBean : contactGroupBeans) {
						String contactId = contactGroupBean.getContactid();
						for (HeaderNameInter bean : headerNameInters) {
							if (bean instanceof ContactListBean) {
								ContactListBean contactListBean = (ContactListBean) bean;
								if (contactId.equals(contactListBean.getId())) {
									SMSHelper.getInstance().getChangeViewMap().put(contactListBean.getId(), contactListBean);
								}
							}
						}
					}
				}
			}
			return SMSHelper.getInstance().getChangeViewMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end to the analytics agent under TAG; onPause closes what
		// onResume opens.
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
