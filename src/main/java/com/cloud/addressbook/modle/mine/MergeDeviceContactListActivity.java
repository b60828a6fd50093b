/*
 * Finds duplicate device contacts on a background task and lists them for merging, or shows an
 * empty-state layout when there are none. initData shows a progress dialog and runs the duplicate
 * scan. Its callback then fills the adapter or shows the no-data view, and dismisses the dialog.
 * Results for request code MERGE_CONTACTS carry the position of a merged row, and that row is
 * removed. When the user leaves by the title's left button or the back key, RESULT_OK is set for
 * the caller if the stored "app_duplicate_dealed_num" counter is above zero.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.adapter.MergeDeviceContactsAdapter;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MergeDeviceContactListActivity extends BaseTitleActivity {

	protected static final String TAG = "MergeDeviceContactListActivity";
	private LinearLayout mNodataLayout;
	private LinearLayout mContentHolder;
	private ListView mMergeListView;
	private MergeDeviceContactsAdapter mAdapter;
	public static final int MERGE_CONTACTS = 60;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merge_devicecontact_layout);
	}

	/**
	 * Sets RESULT_OK only when the "app_duplicate_dealed_num" preference is above zero; with a
	 * count of 0 the result is left unset.
	 */
	@Override
	protected void leftButtonClick() {
		int dealedTime = SharedPrefrenceUtil.getInstance().getInt("app_duplicate_dealed_num");
		if (dealedTime > 0) {
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.merge_contact_title));
		setLeftAndRightButtonIsVisibale(true, false);
		mNodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
		mMergeListView = (ListView) findViewById(R.id.merge_list_lv);
		initData();
	}

	private void showNoData() {
		mNodataLayout.setVisibility(View.VISIBLE);
		mMergeListView.setVisibility(View.GONE);
	}

	private void hideNoData() {
		mNodataLayout.setVisibility(View.GONE);
		mMergeListView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		showBaseDialog();
		// Tag 1 is handed back to threadCallBack. The anonymous task keeps resultList as a field
		// so the scan listener can write it and threadCallBack can read it.
		postRunable(1,new AsyncTaskInterface() {
			List<ConflictContactListBean> resultList;
			
			@Override
			public void threadCallBack(int tag, Object result) {
				// A null list, when the listener was never called, and an empty list both lead to
				// the no-data view; the dialog is dismissed in either case.
				if (resultList != null && !resultList.isEmpty()) {
					hideNoData();
					refreshAdapter(resultList);
				}else {
					showNoData();
				}
				dismissBaseDialog();
			}
			
			@Override
			public Object runBackGround() {
				DeviceContactUtil.getInstance().duplicateProccess(getActivity(), new DeviceContactUtil.ProcessDuplicateDataListener() {
					
					@Override
					public void onProcessFinished(
							List<ConflictContactListBean> nameList,
							List<ConflictContactListBean> phoneLists,
							List<ConflictContactListBean> nameAndPhones) {
						
						// Phone-number conflicts are added before name conflicts, so they appear
						// first. "app_duplicate_num" stores their combined count: 3 phone groups
						// and 2 name groups store 5.
						resultList = new ArrayList<ConflictContactListBean>();
						resultList.addAll(phoneLists);
						resultList.addAll(nameList);
						
						SharedPrefrenceUtil.getInstance().setInt("app_duplicate_num", phoneLists.size()+nameList.size());
					}
				});
				return resultList;
			}
		});
	}

	/**
	 * The first load creates and attaches the adapter; later loads swap the list into the existing
	 * adapter and notify it.
	 */
	private void refreshAdapter(List<ConflictContactListBean> resultList) {
		if (mAdapter == null) {
			mAdapter = new MergeDeviceContactsAdapter(getActivity(), resultList);
			mMergeListView.setAdapter(mAdapter);
		}else {
			mAdapter.setList(resultList);
			mAdapter.notifyDataSetChanged();
			mContentHolder.invalidate();
		}
	}
	
	/**
	 * On returning after merges have emptied the adapter's list, this switches to the no-data
	 * view. Before the first load the adapter is still null, so nothing changes.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mAdapter != null && (mAdapter.getList() == null || mAdapter.getList().isEmpty())) {
			showNoData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MERGE_CONTACTS:
				if (data != null && data.hasExtra("position")) {
					int position = data.getIntExtra("position", -1);
					// The -1 default makes a missing position a no-op; otherwise the row is
					// removed and compareAndRefresh runs after the removal.
					if (position >= 0) {
						mAdapter.removeItem(position);
						mAdapter.compareAndRefresh();
					}
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int dealedTime = SharedPrefrenceUtil.getInstance().getInt("app_duplicate_dealed_num");
			if (dealedTime > 0) {
				setResult(RESULT_OK);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * onPageStart here is paired with onPageEnd under the same TAG in onPause.
	 */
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
