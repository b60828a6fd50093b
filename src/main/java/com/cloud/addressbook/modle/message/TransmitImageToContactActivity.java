/*
 * Shows the cached contacts that have a non-empty cid in a letter-indexed list, so an image or a
 * contact can be shared with one of them. initView filters the cache and sorts the result with
 * ListSort. It then configures the ShareContactCursorAdapter from three intent extras: an "image"
 * URL, the "shared_super_contact" flag and a serialized ContactListBean. The adapter and the
 * ListViewLetterIndicator are both given the same sorted list. onResume and onPause report page
 * start and end to MobclickAgent under TAG.
 */
package com.cloud.addressbook.modle.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ShareContactCursorAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransmitImageToContactActivity extends BaseTitleActivity{
	public final static String FROM_MESSAGE = "from_message";
	protected static final String TAG = TransmitImageToContactActivity.class.getSimpleName();
	/**
	 * Sorted result of ListSort, held so the adapter and the letter indicator work from one list
	 * instance.
	 */
	private List<HeaderNameInter> mContactListBeans;

	private ShareContactCursorAdapter mContactCursorAdapter;

	private ListView mContactsListView;

    private ListViewLetterIndicator mLiIndicator;

    private TextView mTvAlert;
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
        List<ContactListBean> registContactListBeans = new ArrayList<ContactListBean>();
        // Only contacts whose cid is non-empty are kept, so a contact with a null or "" cid never
        // appears in the list.
        List<ContactListBean> contactListBeans = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);
        for (ContactListBean contactListBean : contactListBeans) {
            if(!TextUtils.isEmpty(contactListBean.getCid())) {
                registContactListBeans.add(contactListBean);
            }
        }
        // Read under the base class's value tag. It is applied only if it turns out to be a
        // ContactListBean.
        Serializable object = getIntent().getSerializableExtra(getIntentValueTag());
		mTvAlert = (TextView)findViewById(R.id.tvAlert);
		mContactCursorAdapter = new ShareContactCursorAdapter(getActivity());
		String imageUrl = getIntent().getStringExtra("image");
		// A non-empty "image" extra sets share type 1 together with the URL.
		if(!TextUtils.isEmpty(imageUrl)){
			mContactCursorAdapter.setImageUrl(imageUrl);
			mContactCursorAdapter.setShareType(1);
		}
		// This check runs after the image check, so when both extras are present the share type
		// ends as 2.
		if(getIntent().getBooleanExtra("shared_super_contact", false)){
			mContactCursorAdapter.setShareType(2);
		}
        // instanceof is false for null, so a missing extra leaves the adapter without a shared
        // contact.
        if(object instanceof ContactListBean){
            mContactCursorAdapter.setSharedContactBean((ContactListBean) object);
        }
        mContactsListView = (ListView) findViewById(R.id.contacts_listView);
        mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		mContactListBeans = ListSort.sortContactList(registContactListBeans);
		mContactCursorAdapter.setList(mContactListBeans);
		mContactsListView.setAdapter(mContactCursorAdapter);
        // The indicator gets the list view, the same list the adapter holds, and the alert
        // TextView.
        mLiIndicator.setData(mContactsListView,mContactListBeans,mTvAlert);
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
