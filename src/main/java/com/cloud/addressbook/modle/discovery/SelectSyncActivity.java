/*
 * Previews the contacts from a cloud sync so the user can pick which ones to carry into the sync
 * screen. When the intent's flag extra is true, readData takes the list left in
 * Constants.syncContactList and splits it into deleted, added and modified groups. It sorts each
 * group with SortSyncItemResult, puts a title row at the head of each non-empty group, and joins
 * them in the order deleted, modified, added. The sync button copies the adapter's selection into
 * a new list, stores that list back in Constants.syncContactList, and opens SyncContactNActivity
 * with the flag and the cloud total count before closing this screen.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.SyncSelectAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SortSyncItemResult;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 预览云端同步数据
 * 
 */
public class SelectSyncActivity extends BaseTitleActivity {

	private ListView mListView;
	private SyncSelectAdapter mAdapter;
	private Button mSyncBtn;
	private CommEffectUtil mEffUtil;
	/**
	 * Read from the intent and passed on unchanged to the next screen.
	 */
	private String mCloudTotalCount;

	/**
	 * The three group lists are created only when data is loaded, so they stay null when the flag
	 * extra is missing or false.
	 */
	private List<ContactListBean> mAddArr;

	private List<ContactListBean> mDelArr;

	private List<ContactListBean> mUpdateArr;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_sync_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.sync_preview);
		// Only the left button is shown, and rightButtonClick does nothing.
		setLeftAndRightButtonIsVisibale(true, false);
		setLeftButtonName(getString(R.string.cancel));
		mListView = (ListView) findViewById(R.id.data_lv);
		mSyncBtn = (Button) findViewById(R.id.start_sync_btn);
		mEffUtil = new CommEffectUtil(findViewById(R.id.layout_no_data));
		refreshList(readData());
		bindListener();
	}

	private List<HeaderNameInter> readData() {
		List<HeaderNameInter> list = new ArrayList<HeaderNameInter>();

		Intent incoming = getIntent();
		// A missing extra and a false one are treated alike: nothing loads, the list is empty and
		// the no-data page shows.
		if (incoming.hasExtra("entity_static_flag")
				&& incoming.getBooleanExtra("entity_static_flag", false)) {
			mCloudTotalCount = incoming.getStringExtra("str_value_key");

			LogUtil.showI(getTagName() + "---Constants.syncContactList:" + Constants.syncContactList);

			ArrayList<ContactListBean> cList = Constants.syncContactList;

			if (null != cList && !cList.isEmpty()) {
				LogUtil.showI(getTagName() + "---listSize:" + cList.size());

				mAddArr = new ArrayList<ContactListBean>();
				mDelArr = new ArrayList<ContactListBean>();
				mUpdateArr = new ArrayList<ContactListBean>();

				// 类型 1、2 归入新增，其余归入修改
				for (int i = 0; i < cList.size(); i++) {
					int type = cList.get(i).getType();

					// The delete flag wins over type, so a bean with delete 1 and type 1 goes into
					// the deleted group, not the added one.
					if (cList.get(i).getDelete() > 0) {
						mDelArr.add(cList.get(i));
					} else if (type == 2
							|| type == 1) {
						mAddArr.add(cList.get(i));
					} else {
						mUpdateArr.add(cList.get(i));
					}
				}

				// Sorting happens before the title rows are inserted, so each title stays at index
				// 0 of its group.
				Collections.sort(mDelArr, new SortSyncItemResult());
				Collections.sort(mUpdateArr, new SortSyncItemResult());
				Collections.sort(mAddArr, new SortSyncItemResult());

				if (null != mDelArr && !mDelArr.isEmpty()) {
					// A header row built from the group title, placed in front of the group's
					// contacts.
					mDelArr.add(0, new ContactListBean(getString(R.string.delete_contact_title),
							1));
				}

				if (null != mUpdateArr && !mUpdateArr.isEmpty()) {
					mUpdateArr.add(0, new ContactListBean(getString(R.string.modify_contact_title),
							1));
				}

				if (null != mAddArr && !mAddArr.isEmpty()) {
					mAddArr.add(0, new ContactListBean(getString(R.string.add_contact_title), 1));
				}

				// Empty groups add nothing, not even a header; with no deletions the list starts
				// with the modified header.
				list.addAll(mDelArr);
				list.addAll(mUpdateArr);
				list.addAll(mAddArr);
			}
		} else {
			LogUtil.showE(getTagName() + "检查传值！");
		}
		return list;
	}

	private void refreshList(List<HeaderNameInter> list) {
		if (null == list || list.isEmpty()) {
			// The adapter is still created or updated for an empty list, so a later refresh can
			// reuse it.
			mEffUtil.showNoDataPageWithMsg(0);
		} else {
			mEffUtil.hideNoDataPage();
		}
		if (null == mAdapter) {
			mAdapter = new SyncSelectAdapter(getActivity(), list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void bindListener() {
		mSyncBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SparseArray<ContactListBean> uploadList = mAdapter.getSelectedList();
				if (null != uploadList && 0 != uploadList.size()) {
					toSyncContactActivity(uploadList);
				} else {// 选择不能为空
					// An empty selection only shows a toast and stays on this screen.
					ToastUtil.showMsg("选择不能为空");
				}
			}

		});
	}

	protected void toSyncContactActivity(SparseArray<ContactListBean> uploadList) {
		// 跳转到同步数据的界面
		Intent out = new Intent(getActivity(), SyncContactNActivity.class);
		// The collected list is handed on through Constants.syncContactList; the intent carries
		// only the flag and cloud total count.
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		// valueAt walks the SparseArray in ascending key order, so the new list keeps that order.
		for (int i = 0; i < uploadList.size(); i++) {
			list.add(uploadList.valueAt(i));
		}
		Constants.syncContactList = list;
		out.putExtra("entity_static_flag", true);
		out.putExtra("str_value_key", mCloudTotalCount);
		LogUtil.showE(getTagName() + "---mCloudTotalCount:" + mCloudTotalCount);

		startActivity(out);
		// Closing here matters because Constants.syncContactList now holds only the selection; a
		// fresh readData would see that subset instead of the full preview.
		finish();
	}

	/**
	 * Reads every cached contact and sets its flags by index: delete is i%2, and from i=5 type is
	 * 1 when i is even and 2 when it is odd. The last index is forced to delete 0 and put in the
	 * modified group, and the i != last check keeps it out of the added group.
	 */
	private List<HeaderNameInter> initMockData() {
		List<HeaderNameInter> list = new ArrayList<HeaderNameInter>();

		List<ContactListBean> cList = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);

		mAddArr = new ArrayList<ContactListBean>();
		mDelArr = new ArrayList<ContactListBean>();
		mUpdateArr = new ArrayList<ContactListBean>();

		for (int i = 0; i < cList.size(); i++) {
			cList.get(i).setDelete(i % 2);
			if (i > 4) {
				if (i % 2 == 0) {
					cList.get(i).setType(1);
				} else {
					cList.get(i).setType(2);
				}
			}
			if (i == cList.size() - 1) {
				cList.get(i).setDelete(0);
				mUpdateArr.add(cList.get(i));
			}
			if (cList.get(i).getDelete() > 0) {
				mDelArr.add(cList.get(i));
			} else if (cList.get(i).getType() > 2) {
				mUpdateArr.add(cList.get(i));
			} else {
				if (i != cList.size() - 1) {
					mAddArr.add(cList.get(i));
				}
			}
		}

		Collections.sort(mDelArr, new SortSyncItemResult());
		Collections.sort(mUpdateArr, new SortSyncItemResult());
		Collections.sort(mAddArr, new SortSyncItemResult());

		if (null != mDelArr && !mDelArr.isEmpty()) {
			mDelArr.add(0, new ContactListBean(getString(R.string.delete_contact_title), 1));
		}

		if (null != mUpdateArr && !mUpdateArr.isEmpty()) {
			mUpdateArr.add(0, new ContactListBean(getString(R.string.modify_contact_title), 1));
		}

		if (null != mAddArr && !mAddArr.isEmpty()) {
			mAddArr.add(0, new ContactListBean(getString(R.string.add_contact_title), 1));
		}

		list.addAll(mDelArr);
		list.addAll(mUpdateArr);
		list.addAll(mAddArr);

		return list;
	}

	/**
	 * The MobclickAgent resume and page-start calls pair with the pause and page-end calls in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getTagName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getTagName());
	}

}
