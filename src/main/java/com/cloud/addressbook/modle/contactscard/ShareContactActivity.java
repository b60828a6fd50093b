/*
 * Builds the contact picker used to share a card, choosing which cached contacts to list from the
 * intent extras. initView calls readInfo first to load the flags and ids, then branches on the
 * runtime type of the serializable extra: a shared UserBean, a shared ContactListBean (forwarding
 * into a chat, adding a new number, or sharing from the address book), or anything else. Each
 * branch fills one local list, which is sorted and handed to both the adapter and the letter
 * indicator. The adapter also receives the shared bean, the chat flag and the phone number.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ShareContactCursorAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享名片给云信好友或者我的朋友
 */
public class ShareContactActivity extends BaseTitleActivity {

	protected static final String TAG = ShareContactActivity.class.getSimpleName();

	/**
	 * Boolean extra key; when true, the contact-card case builds the list for forwarding into a
	 * chat, and the adapter is told so.
	 */
	public static final String FROM_MESSAGE = "from_message";

	/**
	 * String extra key holding the cid of the contact to leave out of the list.
	 */
	public static final String CURRENT_REGIST_ID = "current_regist_id";

	private ListView mContactsListView;
	private ListViewLetterIndicator mLiIndicator;
	private TextView mTvAlert;
	private Intent inComing;
	private boolean isFromMessage;
	/**
	 * Read from the base-class intent tag; when non-empty in the contact-card case, it adds a
	 * search header and is passed on to the search screen and the adapter.
	 */
	private String newPhoneNumToInsert;
	private ContactListBean mContactListBean;
	private ShareContactCursorAdapter mContactCursorAdapter;

	private List<HeaderNameInter> mContactListBeans;
	private String mCurrentContactId;
	private View mSearchLayout;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.share_to_regist_contact_layout);

	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {

		setBaseTitle(R.string.choose_contact);

		mTvAlert = (TextView) findViewById(R.id.tvAlert);

		mContactCursorAdapter = new ShareContactCursorAdapter(getActivity());

		mContactsListView = (ListView) findViewById(R.id.contacts_listView);
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);

		// Only one branch below fills this list; it is sorted afterwards into mContactListBeans.
		List<ContactListBean> registContactListBeans = new ArrayList<ContactListBean>();

		// 读取通过意图传递的值
		readInfo();

		// A null or unknown extra fails both instanceof checks and falls to the last branch.
		Serializable bean = inComing.getSerializableExtra(getIntentValueTag());
		// shared user bean
		if (bean instanceof UserBean) {
			// For a shared user card the cache is read with the flag set to true, and nothing is
			// filtered out.
			registContactListBeans.addAll(ContactManager.getInstance().getAllContactFromCache(getActivity(), true));
			mContactCursorAdapter.setSharedUserBean((UserBean) bean);

			// shared ContactListBean
		} else if (bean instanceof ContactListBean) {
			mContactListBean = (ContactListBean) bean;

			// 分享给微聊
			if (isFromMessage) {
				if (!TextUtils.isEmpty(mCurrentContactId)) {
					List<ContactListBean> contactList = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);
					for (ContactListBean contactListBean : contactList) {

						// Contacts with an empty cid are kept; only a contact whose cid equals
						// mCurrentContactId is skipped.
						if (TextUtils.isEmpty(contactListBean.getCid()) || !contactListBean.getCid().equals(mCurrentContactId)) {

							registContactListBeans.add(contactListBean);
						}
					}
				} else {
					// With no current id there is nothing to exclude, so the list returned by the
					// cache replaces the local one.
					registContactListBeans = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);
				}

			} else {

				// 新建微聊分享，根据号码查询联系人
				if (!TextUtils.isEmpty(newPhoneNumToInsert)) {

					CallHistoryRecordDetailActivity.activityToClose.add(this);

					List<ContactListBean> contactListBeans = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);

					for (ContactListBean contactListBean : contactListBeans) {

						registContactListBeans.add(contactListBean);
					}

					mSearchLayout = View.inflate(getActivity(), R.layout.search_title_item, null);
					// The header takes list position 0 and is added before the adapter is set
					// further down.
					mContactsListView.addHeaderView(mSearchLayout);

					mSearchLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SearchActivty.class);
							intent.putExtra("isGroupSelect", true);
							intent.putExtra("newPhoneNumToInsert", newPhoneNumToInsert);
							// The search result comes back to this activity under request code 14.
							startActivityForResult(intent, 14);
						}
					});
				}
				// 通讯录分享
				else {
					// 过滤自己
					List<ContactListBean> contactListBeans = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);

					for (ContactListBean contactListBean : contactListBeans) {

						// 过滤自己
						if (!TextUtils.isEmpty(contactListBean.getCid()) && !contactListBean.getCid().equals(mCurrentContactId)) {
							registContactListBeans.add(contactListBean);
						}
					}
				}
			}

			mContactCursorAdapter.setSharedContactBean(mContactListBean);

			// 都不是，则是语音聊天界面分享，过滤自己
		} else {
			// 过滤自己

			List<ContactListBean> contactListBeans = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);

			for (ContactListBean contactListBean : contactListBeans) {

				// 过滤自己
				if (TextUtils.isEmpty(contactListBean.getCid()) || !contactListBean.getCid().equals(mCurrentContactId)) {
					registContactListBeans.add(contactListBean);
				}
			}
		}

		// The adapter and the letter indicator both get this same sorted list, so the index
		// letters line up with the rows.
		mContactListBeans = ListSort.sortContactList(registContactListBeans);

		// 设置是否为消息转发
		mContactCursorAdapter.setFromMessage(isFromMessage);

		// 设置新添加的手机号码
		mContactCursorAdapter.setNewPhoneNumToInsert(newPhoneNumToInsert);

		mContactCursorAdapter.setList(mContactListBeans);
		mContactsListView.setAdapter(mContactCursorAdapter);

		mLiIndicator.setData(mContactsListView, mContactListBeans, mTvAlert);

	}

	/**
	 * Must run before initView reads these fields; until it does, inComing is null and the
	 * getSerializableExtra call would throw.
	 */
	private void readInfo() {
		inComing = getIntent();
		isFromMessage = inComing.getBooleanExtra(FROM_MESSAGE, false);
		newPhoneNumToInsert = inComing.getStringExtra(getIntentTag());
		mCurrentContactId = inComing.getStringExtra(CURRENT_REGIST_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking under TAG; each start here is paired with the end call in
		// onPause.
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
