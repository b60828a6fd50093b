/*
 * Lists the cached contacts that have no birthday set, sorted and given a letter index, so one can
 * be picked. It registers with ContactManager in initView and unregisters in onDestroy. Change
 * notifications only set isChanged, and onRestart rebuilds the list when that flag is set, so
 * updates that arrive while the screen is hidden are applied on return.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.NewBirthdayAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CreateBirthdayActivity extends BaseTitleActivity implements
		ContactManager.DataChangeListener {

	protected static final String TAG = CreateBirthdayActivity.class
			.getSimpleName();
	/**
	 * 所有通讯录
	 */
	private ListView mContactsListView;

	/**
	 * 列表适配器
	 */
	private NewBirthdayAdapter mContactCursorAdapter;

	private List<HeaderNameInter> mContactListBeans;

	private ListViewLetterIndicator mLiIndicator;

	private TextView mTvAlert;

	/**
	 * Set by onContactChanged and cleared on every onRestart.
	 */
	private boolean isChanged;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.share_to_regist_contact_layout);
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.select_contact);

		// Paired with the unregister call in onDestroy.
		ContactManager.getInstance().registerDataChangedListener(this);
		List<ContactListBean> registContactListBeans = new ArrayList<>();
		List<ContactListBean> contactListBeans = ContactManager.getInstance()
				.getAllContactFromCache(getActivity(), false);
		for (ContactListBean contactListBean : contactListBeans) {
			// Keeps contacts whose birthday is null or empty; of 10 contacts with 3 birthdays set,
			// 7 are listed.
			if (TextUtils.isEmpty(contactListBean.getBirthday())) {
				registContactListBeans.add(contactListBean);
			}
		}
		mTvAlert = (TextView) findViewById(R.id.tvAlert);
		mContactCursorAdapter = new NewBirthdayAdapter(getActivity());
		mContactCursorAdapter.setHideRegister(true);
		mContactsListView = (ListView) findViewById(R.id.contacts_listView);
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		// The adapter and the letter indicator share this sorted list, so the indicator's letters
		// line up with the rows.
		mContactListBeans = ListSort.sortContactList(registContactListBeans);
		mContactCursorAdapter.setList(mContactListBeans);
		mContactsListView.setAdapter(mContactCursorAdapter);

		mLiIndicator.setData(mContactsListView, mContactListBeans, mTvAlert);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* 解绑定联系人数据变化监听 */
		ContactManager.getInstance().unRegisterDataChangedListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the list with the same filter and sort used in initView.
		if (isChanged) {

			List<ContactListBean> registContactListBeans = new ArrayList<>();
			List<ContactListBean> contactListBeans = ContactManager
					.getInstance().getAllContactFromCache(getActivity(), false);
			for (ContactListBean contactListBean : contactListBeans) {
				if (TextUtils.isEmpty(contactListBean.getBirthday())) {
					registContactListBeans.add(contactListBean);
				}
			}
			mContactListBeans = ListSort.sortContactList(registContactListBeans);
			mContactCursorAdapter.setList(mContactListBeans);
			// Setting the adapter again rebinds the list from its first row.
			mContactsListView.setAdapter(mContactCursorAdapter);
			mLiIndicator.setData(mContactsListView, mContactListBeans, mTvAlert);

		}
		// Cleared whether or not a rebuild ran, so a change is applied only once.
		isChanged = false;
	}

	@Override
	public void onContactChanged(List<ContactListBean> contactList) {
		// Only marks the list as stale; the contactList passed in is not used.
		isChanged = true;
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
