/*
 * Lists the mutual friends of one contact, fetched from the server in pages of 20 by offset.
 * initView reads the ContactBean extra, sets up the pull-to-refresh list and sends the first
 * request. The parser listener appends each page to the adapter and mAllList and refreshes a
 * footer count; a full page enables load-more. onRefresh resets the offset and clears both lists,
 * and onLoadMore advances one page. A failed request steps the offset back, and tapping a row
 * opens ContactInfoActivity for that friend.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SyncMutualContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.adapter.MutualFriendAdapter;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MutualFriendActivity extends BaseTitleActivity implements
		XListView.IXListViewListener {

	protected static final String TAG = MutualFriendActivity.class
			.getSimpleName();
	private XListView mMutualList;
	private MutualFriendAdapter mAdapter;
	/**
	 * Created when the first page arrives and reused afterwards; only its text changes.
	 */
	private TextView mFooter;
	/**
	 * Person whose mutual friends are shown. If it is null, initView returns before any request is
	 * sent.
	 */
	private ContactBean mContactBean;
	private SyncMutualContactParser mParser;

	/**
	 * Offset of the next page requested. It moves forward by amount on load-more and back on
	 * failure.
	 */
	int startPosition = 0;
	/**
	 * Page size, sent as count. A reply of exactly this many items enables load-more.
	 */
	int amount = 20;

	/**
	 * Every item received since the last refresh. Its size is the footer count.
	 */
	private List<ContactListBean> mAllList;
	private CommEffectUtil mEffUtil;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mutual_friend_list_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		mAllList = new ArrayList<ContactListBean>();
		if (intent.hasExtra(getIntentValueTag())) {
			mContactBean = (ContactBean) intent
					.getSerializableExtra(getIntentValueTag());
		}

		// Without the bean, the screen gets no title, list setup or request.
		if (mContactBean == null) {
			LogUtil.showE("对象传参错误");
			return;
		} else {
			setBaseTitle(String.format(
					getString(R.string.mutual_friend_title),
					mContactBean.getUsername()));
		}

		mMutualList = (XListView) this.findViewById(R.id.mutual_list);
		mMutualList.setPullRefreshEnable(true);
		mMutualList.setPullLoadEnable(false);
		mMutualList.setXListViewListener(this);
		mParser = new SyncMutualContactParser(getActivity());
		mEffUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		bindListener();

		syncMutualContact();

	}

	private void syncMutualContact() {

		JSONObject json = new JSONObject();
		try {
			// A contact without cid is requested by its id under "id", otherwise by its cid under
			// "uid".
			if (TextUtils.isEmpty(mContactBean.getCid())) {
				json.put("id", mContactBean.getId());
			} else {
				json.put("uid", mContactBean.getCid());
			}
			json.put("start", startPosition);
			json.put("count", amount);
		} catch (JSONException e) {
			// A JSON error is only logged, and the request is still posted with whatever fields
			// were set.
			e.printStackTrace();
		}
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_SYNC_MUTUAL_FRIENDS, json, mParser);
	}

	/**
	 * The first page received creates the adapter, and later pages are appended to it.
	 */
	private void initList(List<ContactListBean> cList) {
		mAllList.addAll(cList);
		if (mAdapter == null) {
			mAdapter = new MutualFriendAdapter(getActivity(), cList);
			mMutualList.setAdapter(mAdapter);

		} else {
			mAdapter.addListCellsAtEnd(cList);
			mAdapter.notifyDataSetChanged();
		}

		resetFooter(mAllList.size());

	}

	private void resetFooter(int size) {
		// The footer wording depends on whether the contact has a cid. The count is the total
		// loaded so far, for example 45 after pages of 20, 20 and 5.
		String content = String.format(
				getString(TextUtils.isEmpty(mContactBean.getCid()) ? R.string.mutual_known_footer_hint
						: R.string.mutual_unknown_footer_hint), size);

		if (mFooter == null) {
			mFooter = new TextView(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mFooter.setLayoutParams(params);
			mFooter.setGravity(Gravity.CENTER);
			mFooter.setText(content);
			mFooter.setTextColor(getResources().getColor(R.color.f));
			mFooter.setBackgroundResource(R.drawable.comm_item_footer);
			mFooter.setTextSize(13);
			// The footer is added to the list only once, when the first page arrives.
			mMutualList.addFooterView(mFooter);
			mFooter.setPadding(0, getResources().getDimensionPixelSize(
					R.dimen.item_footer_padding), 0, getResources()
					.getDimensionPixelSize(R.dimen.item_footer_padding));
		} else {
			mFooter.setText(content);
		}

	}

	/**
	 * Builds 30 sample contacts, with sex and relation alternating 0 and 1 and sfriend running
	 * from 5 to 34.
	 */
	private List<ContactListBean> initMockData() {
		List<ContactListBean> cList = new ArrayList<ContactListBean>();
		int mockSize = 30;

		for (int i = 0; i < mockSize; i++) {
			ContactListBean bean = new ContactListBean();
			bean.setName("Mock联系人" + i);
			bean.setCompany("公司" + i);
			bean.setPosition("职位" + i);
			bean.setSex(i % 2);
			bean.setRelation(i % 2);
			bean.setSfriend(i + 5);
			cList.add(bean);
		}

		return cList;

	}

	private void bindListener() {

		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

			@Override
			public void onAsyncEnd(Object obj, Object[] obj2, int tag) {

				// A null result shows the empty page and turns load-more off. In both branches the
				// pull indicators are stopped.
				if (obj != null) {
					mEffUtil.hideNoDataPage();
					@SuppressWarnings("unchecked")
					List<ContactListBean> list = (List<ContactListBean>) obj;
					initList(list);
					// A full page means more may follow: 20 of 20 enables load-more, while 7 of 20
					// leaves the setting as it was.
					if (list.size() == amount)
						mMutualList.setPullLoadEnable(true);
				} else {
					mEffUtil.showNoDataPageWithMsg(0);
					LogUtil.showE("服务返回数据为空，mock数据展示UI");
					mMutualList.setPullLoadEnable(false);
				}
				stopUpdateList();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// Undoes the offset step of a failed load-more, for example 40 goes back to 20. An
				// offset of 0 stays 0.
				if (startPosition >= amount) {
					startPosition -= amount;
				}
				stopUpdateList();
			}
		});

		mMutualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ContactInfoActivity.class);
				// Header rows are subtracted from the position, and taps outside the adapter's
				// range are ignored.
				int index = position - mMutualList.getHeaderViewsCount();
				if (index >= 0 && index < mAdapter.getItemSize()) {
					ContactListBean c = (ContactListBean) mAdapter
							.getItem(index);
					// A friend without cid is opened as an unregistered contact, otherwise as a
					// registered one.
					intent.putExtra("type_name", TextUtils.isEmpty(c.getCid()) ? PersonType.CONTACT_UNREGISTERED
							.value() : PersonType.CONTACT_REGISTERED.value());
					intent.putExtra("contact_id", c.getId());
					intent.putExtra("userId", c.getCid());
					intent.putExtra("int_value_key", c.getColor());
					intent.putExtra("from_mutual_friends", true);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}

	@Override
	public void onRefresh() {
		// Refresh returns to the first page and empties both the adapter and mAllList, so pages
		// are not counted twice.
		startPosition = 0;
		amount = 20;
		if (mAdapter != null) {
			mAdapter.cleanAllCell();
		}
		mAllList.clear();
		syncMutualContact();
	}

	@Override
	public void onLoadMore() {
		// The next page starts one page further on, for example 0 becomes 20.
		startPosition += amount;
		syncMutualContact();
	}
	
	
	/**
	 * Called after every reply and every failure, so neither the refresh nor the load-more
	 * indicator keeps running.
	 */
	private void stopUpdateList() {
		mMutualList.stopLoadMore();
		mMutualList.stopRefresh();
	}

}
