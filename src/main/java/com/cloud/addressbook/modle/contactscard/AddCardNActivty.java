/*
 * Lists contacts who can be invited, fetched from the server in pages of COUNT that use the last
 * listed item's id as the cursor. A pull to refresh sends an empty cursor and replaces the list.
 * Load more and onRestart send the last id and append. One parser instance serves every fetch, and
 * its tag, set before each request, decides in the result handler whether to replace or append.
 * The first fetch from initView runs without setting a tag, so it appends unless the parser's
 * starting tag happens to equal REFRESH_LIST. An invite-all button sends a group invite, then
 * marks every listed contact invited. It is disabled when the list comes back empty or the adapter
 * reports that everyone is invited.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.InviteContactsParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.InviteContactAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardNActivty extends BaseTitleActivity implements View.OnClickListener, InviteContactAdapter.ContactInvitStatusListener{

	/**
	 * Page size, sent as "count" in every fetch.
	 */
	protected static final int COUNT = 20;
	protected static final String TAG = "AddCardNActivty";
	/**
	 * The tag values put on mSyncParser: REFRESH_LIST replaces the adapter list and any other tag
	 * appends to it.
	 */
	private final int REFRESH_LIST = 1;
	private final int MORE_LIST = 2;
	private Intent mIntent;
	private LinearLayout mSearchLayout;
	private TextView mCloudId;
	private LinearLayout mInputPhoneHolder;
	private XListView mXListView;
	private Button mInviteAllBtn;
	private InviteContactAdapter mAdapter;
	private InviteContactsParser mSyncParser;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_card_n_layout);
	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getString(R.string.add_card_friend));
		setLeftAndRightButtonIsVisibale(true, false);
		mCloudId=(TextView) findViewById(R.id.ccloud_num_tv);
		mInputPhoneHolder =(LinearLayout) findViewById(R.id.input_phone_holder);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mInviteAllBtn = (Button) findViewById(R.id.invite_all_btn);
		mXListView = (XListView) findViewById(R.id.contact_list_lv);
		mSyncParser = new InviteContactsParser(getActivity());
		mAdapter = new InviteContactAdapter(this);
		mAdapter.setContactInvitStatusListener(this);
		mXListView.setAdapter(mAdapter);
		// Load more starts off and is turned on only after a page larger than 10 arrives.
		mXListView.setPullLoadEnable(false);
		initData();
		bindListener();
		// The first fetch runs last, after the adapter and the result listener are in place.
		syncMore();
	}
	
	/**
	 * Uses an empty cursor when there is no adapter, the list is empty, or the last item's id is
	 * empty; otherwise it pages from the last id. For example, if the last of 20 rows has id "a9",
	 * this calls postNet("a9").
	 */
	private void syncMore() {
		//拉取更多数据
		if (mAdapter == null || mAdapter.getList() == null || mAdapter.getList().isEmpty()
				||TextUtils.isEmpty(mAdapter.getItem(mAdapter.getItemSize() - 1).getId())) {
			postNet("");
		}else {
			postNet(mAdapter.getItem(mAdapter.getItemSize()-1).getId());
		}
		
	}

	private void initData() {
		String cloudIdStr = SharedPrefrenceUtil.getInstance().getString("user_code");
		mCloudId.setText(mCloudId.getText() + cloudIdStr );
	}
	
	/**
	 * Coming back to this screen, for example from the search or phone entry screens, fetches the
	 * next page and appends it.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mSyncParser.setTag(MORE_LIST);
		syncMore();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Sends {"id": id, "count": 20}. A JSONException is only printed, and the request still goes
	 * out with whatever fields were set.
	 */
	private void postNet(String id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("count", COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_CONTACTS_TO_INVITE, jsonObject,
				mSyncParser);
	}

	private void bindListener() {
		mInputPhoneHolder.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mSyncParser.setTag(REFRESH_LIST);
				// An empty id asks for the first page, which replaces the current list.
				postNet("");
			}

			@Override
			public void onLoadMore() {
				mSyncParser.setTag(MORE_LIST);
				postNet(mAdapter.getItem(mAdapter.getItemSize()-1).getId());
				
			}
		});
		mSyncParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<ContactListBean>, Object>() {

			@Override
			public void onAsyncEnd(List<ContactListBean> result,
					Object[] results, int tag) {
				// A null or empty page ends the loading indicators and leaves the list as it is.
				// The invite button is disabled only when no rows are left.
				if (result != null && !result.isEmpty()) {
					// Load more stays enabled only for pages larger than 10: a page of 20 enables
					// it and a page of 8 disables it.
					mXListView.setPullLoadEnable(result.size() > 10);
					if (tag==REFRESH_LIST) {
						mAdapter.setList(result);
					} else {
						mAdapter.addListCellsAtEnd(result);
					}
					mAdapter.notifyDataSetChanged();
					stopList();
				} else {
					stopList();
					if (mAdapter.getList()==null || mAdapter.getList().isEmpty()) {
						setInviteEnable(false);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// On failure only the indicators stop; the list and the tag are left unchanged.
				stopList();
			}
		});
		
		mInviteAllBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inviteAllRequest();
			}
		});
	}
	
	/**
	 * Posts an empty id with groupsms set to 1. On success every row in the adapter's list is
	 * marked invited locally and the list is redrawn. The base dialog is dismissed on both success
	 * and failure.
	 */
	private void inviteAllRequest() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", "");
			obj.put("groupsms", 1);
			getFinalHttp().postJson(Constants.ServiceURL.URL_INVITE_CONTACTS, obj, 
					new CommonParser(getActivity()) {
				@Override
				public void onAsyncEnd(String result) {
					super.onAsyncEnd(result);
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						mAdapter.getList().get(i).setInvited(true);
					}
					mAdapter.notifyDataSetChanged();
					dismissBaseDialog();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissBaseDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops both indicators, since the caller does not track whether a refresh or a load more was
	 * active.
	 */
	private void stopList() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
	}
	
	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_layout:
			mIntent = new Intent(getActivity(), SearchByServerActivity.class);
			startActivity(mIntent);
			break;
		case R.id.input_phone_holder:
			mIntent = new Intent(getActivity(), AddCardViaMobileActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

	@Override
	public void onAllInvited(boolean isAllInvited) {
		setInviteEnable(!isAllInvited);
	}
	
	/**
	 * When disabled, the button gets the flat colour n and a no-contacts label in place of the
	 * selector. Its text is white in both states.
	 */
	private void setInviteEnable(boolean isEnable) {
		if (isEnable) {
			mInviteAllBtn.setBackgroundResource(R.drawable.btn_blue_fillover_selector);			
		} else {
			mInviteAllBtn.setBackgroundColor(getResources().getColor(R.color.n));			
		}
		mInviteAllBtn.setText(isEnable ? getString(R.string.invite_all):getString(R.string.no_contact_to_invit));	
		mInviteAllBtn.setTextColor(getResources().getColor(R.color.white));	
		mInviteAllBtn.setEnabled(isEnable);	
	}

}
