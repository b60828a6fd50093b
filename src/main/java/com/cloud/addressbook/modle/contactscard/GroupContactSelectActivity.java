/*
 * Lets the user pick contacts for a group. A background task loads and sorts the cached contacts,
 * and its callback then builds the list adapter, the letter index and a search thread and attaches
 * the listeners. Checking a row adds a chip to a horizontal strip and records the change in the
 * shared SMSHelper maps: a contact not in the local map becomes a pending add, and an unchecked
 * local contact becomes a pending delete. mViewHashMap maps contact id to chip view so chips can
 * be removed by id. It stays null until the load callback runs, which is why onNewIntent and
 * updateSelectedUI check it. The confirm button opens the group edit screen only when the ids map
 * is non-empty.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ContactsSelectAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.SearchThread;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class GroupContactSelectActivity extends BaseTitleActivity {
	protected static final String	TAG					= "GroupContactSelectActivity";
	private ListView				mListView;
	private EditText				mSearchEditText;
	private LinearLayout			mLinearLayout;		// 水平滚动视图cotent
	private HorizontalScrollView	mHorizontalScrollView;
	private TextView				mTvAlert;			// 提示文字
	private ListViewLetterIndicator	mLiIndicator;		// 字母索引栏
	private TextView				tv_choosed_num;
	private SearchThread			mTimerThread;
	private TextView				mSelectText;
	/**
	 * Static, so every instance of this activity shares it; it is created only in the load
	 * callback.
	 */
	private static ContactsSelectAdapter	mContactsSelectAdapter;

	private HashMap<String, View> mViewHashMap; // 选择后的联系人。删除时用

	private BitmapDisplayConfig	mConfig;
	private FinalBitmap			mFinalBitmap;
	/**
	 * Sorted contacts are written on the background thread and read in the callback, and are
	 * static like the adapter.
	 */
	private static ArrayList<HeaderNameInter>	mContactListBeans;
	/**
	 * Toggled by the select-all label; it starts false, so the first tap selects everyone.
	 */
	private	boolean				isSelectAll;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_contact_select);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// The ids map holds the current selection, which select-all and initNewUI replace
		// wholesale.
		if (!SMSHelper.getInstance().getIdsHashMap().isEmpty()) {
			Intent intent = new Intent(getActivity(), CreateOrEditGroupActivity.class);
			// need_dialog is true when any add or delete is pending.
			intent.putExtra("need_dialog", SMSHelper.getInstance().getAddMap().size() > 0
					|| SMSHelper.getInstance().getAddMap().size() > 0 
					|| SMSHelper.getInstance().getDeleteMap().size() > 0);
			startActivity(intent);
		}
		else {
			ToastUtil.showMsg(R.string.please_select_group_person);
		}
	}

	@Override
	protected void initView() {
		
		LogUtil.showStartTime("start---");
		
		mConfig = new BitmapDisplayConfig(this);
		mConfig.enableRectBorder(false);
		mFinalBitmap = FinalBitmap.create(getActivity());
		setBaseTitle(R.string.select_contacts);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.sure);
		mTvAlert = (TextView) findViewById(R.id.tvAlert);

		InputUtil.hideKeyBoard(getActivity());
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		tv_choosed_num = (TextView) findViewById(R.id.tv_choosed_num);
		mSelectText = (TextView) findViewById(R.id.select_all_tv);
		
		LogUtil.showStartTime("before---");
		
		mListView = (ListView) findViewById(R.id.listView);

		mLinearLayout = (LinearLayout) findViewById(R.id.scroll_layout);

		mSearchEditText = (EditText) findViewById(R.id.search_edit);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// The dialog stays up until the load callback has finished wiring the screen.
		showBaseDialog();
		// 准备数据和适配器
		postRunable(new AsyncTaskInterface() {

			@Override
			public Object runBackGround() {
				// Runs in runBackGround; the cache is read with false as the second argument and
				// sorted, and the same list feeds the adapter, the letter index and the search
				// thread.
				mContactListBeans = ListSort.sortContactList(ContactManager.getInstance().
						getAllContactFromCache(getActivity(), false));
				return mContactListBeans;
			}

			@Override
			public void threadCallBack(int tag, Object data) {
				// Everything here depends on the loaded list, so the adapter, the chip map and the
				// search thread are created only at this point.
				mContactsSelectAdapter = new ContactsSelectAdapter(getActivity());
				mViewHashMap = new HashMap<String, View>();
				// When the intent carries a true boolean under getIntentTag(), chips are restored
				// from the change-view map before the list is shown.
				if (getIntent().getBooleanExtra(getIntentTag(), false)) {
					initNewUI();
				}
				
				LogUtil.showStartTime("middle---");
				
				mContactsSelectAdapter.setList(mContactListBeans);
				mListView.setAdapter(mContactsSelectAdapter);
				mLiIndicator.setData(mListView, mContactListBeans, mTvAlert);
				
				// The search thread matches names and numbers in group-select mode; results come
				// back through the listener set in bindListener.
				mTimerThread = new SearchThread();
				mTimerThread.setNameInterfaceList(mContactListBeans);
				mTimerThread.setChat(false);
				mTimerThread.setSearchType(SearchThread.SEARCH_TYEP.SEARCH_INCLUDE_NUMBER);
				mTimerThread.setSearchNull(false);
				mTimerThread.setGroupSelect(true);
				mTimerThread.start();
				// Must follow the thread's creation, because bindListener registers a listener on
				// mTimerThread.
				bindListener();
				updateSelectedUI();
				LogUtil.showStartTime("end---");
				dismissBaseDialog();
			}
		});
	}
	
	private void bindListener() {
		// 全选和取消全选
		mSelectText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting all clears pending adds and deletes, then puts every cached contact in
				// the add map with a chip. Deselecting clears the add map and all chips but leaves
				// the delete map as it was.
				isSelectAll = !isSelectAll;
				if (isSelectAll){
					SMSHelper.getInstance().getAddMap().clear();
					SMSHelper.getInstance().getDeleteMap().clear();
					List<ContactListBean> clist = ContactManager.getInstance().
							getAllContactFromCache(getActivity(), false);
					// Chips are cleared first so adding every contact again does not stack
					// duplicates in the strip.
					mLinearLayout.removeAllViews();
					for (ContactListBean c : clist) {
						SMSHelper.getInstance().getAddMap().put(c.getId(), c);
						addItemView(c);
					}
				}
				else{
					SMSHelper.getInstance().getAddMap().clear();
					mViewHashMap.clear();
					mLinearLayout.removeAllViews();
				}
				// The ids map is pointed at the add map so the confirm check sees the new
				// selection.
				SMSHelper.getInstance().setIdsHashMap(SMSHelper.getInstance().getAddMap());
				mContactsSelectAdapter.notifyDataSetChanged();
				mSelectText.setText(getString(isSelectAll ? R.string.unselect_all : R.string.select_all));
				updateSelectedUI();
			}
		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Non-empty text hides the letter index and hands the query and a timestamp to the
				// search thread. Empty text restores the full list and index and scrolls to the
				// top.
				if (!TextUtils.isEmpty(s)) {
					mLiIndicator.setVisibility(View.GONE);
					mTimerThread.setSearchContent(s.toString());
					mTimerThread.setCurrentTime(System.currentTimeMillis());
				} else {
					mLiIndicator.setVisibility(View.VISIBLE);
					mTimerThread.setSearchContent("");

					ContactManager.getInstance().clearSearchColor();
					mLiIndicator.setData(mListView, mContactListBeans, mTvAlert);
					mContactsSelectAdapter.setList(mContactListBeans);
					mContactsSelectAdapter.notifyDataSetChanged();
					mListView.setSelection(0);
				}
				// Select-all is offered only while the search box is empty.
				mSelectText.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
			}
		});

		mContactsSelectAdapter.setOnCheckListener(new ContactsSelectAdapter.OnCheckListener() {

			@Override
			public void onCheckClick(final ContactListBean contactListBean, boolean isCheck) {
				if (isCheck) {// 添加
					addItemView(contactListBean);
					mHorizontalScrollView.post(new Runnable() {
						@Override
						public void run() {
							// Posted so the scroll runs after the new chip is laid out, bringing
							// the last chip into view.
							mHorizontalScrollView.scrollTo(mLinearLayout.getWidth(), 0);
						}
					});

					// For a local contact with id 7: unchecking puts 7 in the delete map, and
					// checking again only removes it from there, so no add is recorded.
					if (!SMSHelper.getInstance().getLocalMap().containsKey(contactListBean.getId())) {
						SMSHelper.getInstance().getAddMap().put(contactListBean.getId(), contactListBean);
					}
					else if(SMSHelper.getInstance().getDeleteMap().containsKey(contactListBean.getId())){
						SMSHelper.getInstance().getDeleteMap().remove(contactListBean.getId());
					}
				} else {// 删除
					// Unchecking drops the chip if one exists. A local contact then becomes a
					// pending delete, while a pending add is simply withdrawn.
					if (mViewHashMap.containsKey(contactListBean.getId())) {
						View view = mViewHashMap.get(contactListBean.getId());
						mLinearLayout.removeView(view);
						mViewHashMap.remove(contactListBean.getId());

					}
					if (SMSHelper.getInstance().getLocalMap().containsKey(contactListBean.getId())) {
						SMSHelper.getInstance().getDeleteMap().put(contactListBean.getId(), contactListBean);
					}
					else if(SMSHelper.getInstance().getAddMap().containsKey(contactListBean.getId())){
						SMSHelper.getInstance().getAddMap().remove(contactListBean.getId());
					}
				}
				InputUtil.hideKeyBoard(getActivity());
				updateSelectedUI();
			}
		});

		mTimerThread.setOnSearchListener(new SearchThread.OnSearchListener() {
			@Override
			public void onSearchResult(ArrayList<HeaderNameInter> arrayList) {
				if (arrayList != null) {
					// An empty result for an empty query is ignored, so the full list restored by
					// afterTextChanged is not replaced with nothing.
					if (arrayList.size() == 0 && TextUtils.isEmpty(mSearchEditText.getText())) {
						return;
					}
					mContactsSelectAdapter.setList(arrayList);
					mContactsSelectAdapter.notifyDataSetChanged();
					mListView.setSelection(0);
				}
			}
		});
	}
	
	/*
	 * 水平滚动添加item
	 */
	private void addItemView(final ContactListBean contactListBean) {
		final View horizontalViewItem = View.inflate(getActivity(),
				R.layout.select_contact_horizontal_scroll_item, null);
		RelativeLayout relativewlayout = (RelativeLayout) horizontalViewItem
				.findViewById(R.id.ll_item_layout);
		TextView nameTextView = (TextView) horizontalViewItem.findViewById(R.id.name_text);
		final TextView iconTextView = (TextView) horizontalViewItem
				.findViewById(R.id.contact_icon);
		// Each chip is a quarter of the screen width, so four fit across.
		RelativeLayout.LayoutParams itemParentParams = new RelativeLayout.LayoutParams(
				getScreenW() / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativewlayout.setLayoutParams(itemParentParams);

		nameTextView.setText(contactListBean.getName());

		nameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Tapping a chip removes the chip and its map entry and unchecks the contact in the
		// adapter by id; the SMSHelper add and delete maps are not touched here.
		horizontalViewItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewHashMap.remove(contactListBean.getId());
				mLinearLayout.removeView(horizontalViewItem);
				mContactsSelectAdapter.removeId(contactListBean.getId());
				mContactsSelectAdapter.notifyDataSetChanged();
				updateSelectedUI();
			}

		});

		int color = ColorUtil.getPhotoBgColor(contactListBean.getColor());
		// mConfig is shared by all chips, so its default color is reset for each contact before
		// display.
		mConfig.setDefaultContentColor(getResources().getColor(color));
		if (TextUtils.isEmpty(contactListBean.getImageUrl())){
			// With no image URL the icon shows a letter instead, shifted up 4 pixels.
			iconTextView.setPadding(0, -4, 0, 0);
		}
		mFinalBitmap.displayDefaultBackground(iconTextView, contactListBean.getImageUrl(),
				String.valueOf(CheckUtil.getLastChar(contactListBean.getShowName())),mConfig);
		mLinearLayout.addView(horizontalViewItem);
		// Registered by id so unchecking the matching row can find and remove this chip.
		mViewHashMap.put(contactListBean.getId(), horizontalViewItem);
	}

	private void initNewUI(){
		HashMap<String, HeaderNameInter> map = SMSHelper.getInstance().getChangeViewMap();
		// Restores an earlier selection: the change-view map becomes the ids map, and each value,
		// cast to ContactListBean, gets a chip.
		if (map != null && !map.isEmpty()){
			SMSHelper.getInstance().setIdsHashMap(map);
			String[] keys = new String[map.size()];
			map.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				addItemView((ContactListBean)map.get(keys[i]));
			}
			mContactsSelectAdapter.notifyDataSetChanged();
		}
		else{
			map = new HashMap<String, HeaderNameInter>();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds chips from the change-view map when the activity is reused, after clearing
		// existing chips; does nothing until the data has loaded.
		if (mViewHashMap == null) {
			return;
		}
		mLinearLayout.removeAllViews();
		mViewHashMap.clear();
		initNewUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search thread exists only once the data callback has run; before that,
		// mTimerThread is null.
		if (mTimerThread != null) {
			mTimerThread.stopThread();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down outside the search box's on-screen rectangle the soft keyboard is
		// hidden; touches inside keep their normal handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			mSearchEditText.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int right = left + mSearchEditText.getWidth();
			int buttom = top + mSearchEditText.getHeight();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < buttom) {
				// 点击的是输入框区域，保留点击EditText的事件
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		}
		// The window handles the event first, and the activity's own dispatch runs only if nothing
		// in the window consumed it.
		return getWindow().superDispatchTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("GroupContactSelectActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("GroupContactSelectActivity");
	}

	private void updateSelectedUI() {
		if (mViewHashMap != null) {
			// The label is blank when the add map is empty; otherwise the choosed_num format is
			// filled with the number of chips in mViewHashMap.
			tv_choosed_num.setText(SMSHelper.getInstance().getAddMap().size() == 0 ? "" :
				String.format(getResources().getString(R.string.choosed_num), mViewHashMap.size()));
		}
	}
}
