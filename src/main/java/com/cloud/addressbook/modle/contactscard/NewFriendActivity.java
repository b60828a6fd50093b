/*
 * Deprecated screen that lists new cards in a plain ListView, with delete buttons supplied by the
 * adapter. initView sets up the adapter, a delete request whose reply removes the row, and a sync
 * request whose reply fills the list, then posts the sync. The deleted row is found through the
 * position stored as parameter 0 of the delete parser. The left button and the back key close the
 * screen only while the adapter holds contact beans.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.DeleteCardRequestParser;
import com.cloud.addressbook.async.parser.SyncNewFriendParser;
import com.cloud.addressbook.base.adapter.BaseDeleteAdapter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.NewFriendAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NewFriendActivity extends BaseTitleActivity {
	protected static final String TAG = NewFriendActivity.class
			.getSimpleName();
	private NewFriendAdapter mNewFriendAdapter;
	private ListView mListView;
	private SyncNewFriendParser mNewFriendParser;
	private DeleteCardRequestParser mDeleteCardRequestParser;
	private CommEffectUtil mEffectUtil;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_friend_layout);
	}

	List<NewFriendBean> testList ;
	
	/**
	 * Builds 25 sample beans named test0 to test24, with colors alternating between 0 and 1.
	 */
	private void inintTestList(){
		testList = new ArrayList<NewFriendBean>();
       for (int i = 0;i<25;i++){
    	   NewFriendBean  nfb = new NewFriendBean();
    	   nfb.setColor(i%2);
    	   nfb.setUsername0("test"+i);
    	   testList.add(nfb);
       }
	}

	@Override
	protected void leftButtonClick() {
		// When the adapter holds no contact beans, the left button does nothing.
		if(mNewFriendAdapter.getContactListBeans() == null ||mNewFriendAdapter.getContactListBeans().isEmpty() ){
			return ;
		}
		setResultIntent(mNewFriendAdapter.getContactListBeans());
	}

	@Override
	protected void rightButtonClick() {
		
	}
	
	/**
	 * The beans passed in are not read; the method only finishes the activity.
	 */
	private void setResultIntent(ArrayList<ContactListBean> contactListBeans) {
		finish();
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.add_new_contact);
		mListView = (ListView) findViewById(R.id.listView);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		mNewFriendAdapter = new NewFriendAdapter(getActivity(), mListView);
		mListView.setAdapter(mNewFriendAdapter);
		mDeleteCardRequestParser = new DeleteCardRequestParser(getActivity());
		mNewFriendParser = new SyncNewFriendParser(getActivity());
		mNewFriendAdapter.setList(testList);
		mDeleteCardRequestParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String result, Object[] results, int tag) {
						// The row removed is the position that deleteAction saved as parameter 0
						// of this same parser.
						int position = (Integer) mDeleteCardRequestParser
								.getParam(0);
						mNewFriendAdapter.removeItem(position);
						// After removal the adapter's delete position is reset and the list is
						// redrawn. An empty adapter then shows the no-content message.
						mNewFriendAdapter.initDeletePosition();
						mNewFriendAdapter.notifyDataSetChanged();
						if (mNewFriendAdapter.getCount() == 0) {
							mEffectUtil
									.showNoDataPageWithMsg(R.string.namecard_no_content);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

					}
				});
		mNewFriendAdapter
				.setOnDeleteButtonClickListener(new BaseDeleteAdapter.OnDeleteButtonClickListener() {

					@Override
					public void deleteAction(int position) {
						// Sends the tapped card's id to the delete endpoint as a one-element JSON
						// array, e.g. [{"id":"..."}].
						JSONObject jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						try {
							jsonObject.put("id",
									((NewFriendBean) mNewFriendAdapter
											.getItem(position)).getId());
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mDeleteCardRequestParser.setParams(0, position);
						getFinalHttp().postJsonArray(
								Constants.ServiceURL.URL_DELETE_CARD_REQUEST,
								jsonArray, mDeleteCardRequestParser);
					}
				});
		mNewFriendParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<NewFriendBean>, Object>() {

					@Override
					public void onAsyncEnd(List<NewFriendBean> result, Object[] results, int tag) {
						// The adapter list is first set to testList, then replaced by the reply
						// when the reply holds rows. An empty or null reply leaves testList in
						// place and shows the no-content message.
						mNewFriendAdapter.setList(testList);
						// The "new_friend_action" preference flag is cleared on every successful
						// sync.
						SharedPrefrenceUtil.getInstance().setBoolean(
								"new_friend_action", false);
						if (result != null && !result.isEmpty()) {
							mEffectUtil.hideNoDataPage();
							mListView.setVisibility(View.VISIBLE);
							mNewFriendAdapter.setList(result);
							mNewFriendAdapter.notifyDataSetChanged();

						} else {
							mEffectUtil.showNoDataPageWithMsg(R.string.namecard_no_content);
						}
					}
					

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

					}
				});

		// The sync is posted with a null body, so no time or page size is sent.
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_SYNC_ADD_CONTACTS, null,
				mNewFriendParser);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The test matches a back key-down while the adapter holds contact beans. In that case
		// the screen finishes instead of passing the key on.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )&& mNewFriendAdapter.getContactListBeans() != null  && !mNewFriendAdapter.getContactListBeans().isEmpty()) {
			
			setResultIntent(mNewFriendAdapter.getContactListBeans());
			// After finishing, false is returned, so the key is reported as not consumed.
			return false;
		}

		return super.onKeyDown(keyCode, event);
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
