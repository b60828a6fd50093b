/*
 * Shows the contacts the server reports as deleted and lets the user restore the ones they select.
 * initView builds the list, the two parsers and the listeners, then asks for the first page with
 * time 0. Pull-to-refresh reloads from time 0, and load-more pages on from the last shown row; the
 * tag set on mParser tells the shared result listener whether to replace the rows or append to
 * them. Restoring turns the adapter's selection into contact beans on a background thread, uploads
 * them as a JSON array, and removes them from the list once the upload succeeds. The list view
 * stays disabled during a restore and is re-enabled through handler message 21 on success, on
 * failure, or when no upload data was built.
 */
package com.cloud.addressbook.modle.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddContactParser;
import com.cloud.addressbook.async.parser.DeletedContactListParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.RecycleAdapter;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.RecycleContactBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回收站
 * 
 */
public class RecycleContactActivity extends BaseTitleActivity {

	protected static final String TAG = "RecycleContactActivity";

	private XListView mXListView;
	private RecycleAdapter mAdapter;
	/**
	 * Holds the selection being restored; the upload callback removes exactly these items, so the
	 * field must not be replaced while an upload is in flight.
	 */
	private ArrayList<RecycleContactBean> mRecoverList;
	/**
	 * One of these two values is set as mParser's tag before a request, and onAsyncEnd reads it
	 * back to choose between replacing and appending rows.
	 */
	private final int REFRESH_LIST = 1;
	private final int MORE_LIST = 2;
	private DeletedContactListParser mParser;
	/**
	 * Time of the last successful list response, taken from the device clock; it feeds only the
	 * "refreshed at" label.
	 */
	private long mSyncTime;

	private CommEffectUtil mEffectUtil;
	private AddContactParser mAddRecContactParser;
	private RelativeLayout mSearchLayout;

	// 消息 21：结束加载，解锁界面
	@SuppressLint("HandlerLeak")
	private Handler mHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 21 is sent from the three ways a restore can end, so the list is unlocked on
			// the main thread each time.
			case 21:
				lockUI(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recycle_contact_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		recoverContacts();
	}

	private void recoverContacts() {
		// The selection is copied into a field so that the background task and the upload callback
		// work on the same items.
		mRecoverList = mAdapter.getSelectedList();
		if (null != mRecoverList && 0 != mRecoverList.size()) {
			LogUtil.showE("RecycleContactActivity---recoverContacts");
			lockUI(true);
			// Converting beans and building the JSON runs off the main thread; onPostExecute then
			// starts the upload back on the main thread.
			new AsyncTask<Integer, Integer, Object>() {

				@Override
				protected Object doInBackground(Integer... params) {
					List<ContactBean> cList = new ArrayList<ContactBean>();
					for (int i = 0; i < mRecoverList.size(); i++) {
						cList.add(mRecoverList.get(i).toContactBean());
					}
					return DeviceContactUtil.prepareUploadJSONViaList(getActivity(), cList);
				}

				@Override
				protected void onPostExecute(Object result) {
					// A null result means there is nothing to upload, so no request runs and the
					// UI must be unlocked here, or it would stay locked.
					if (null != result) {
						getHTTP().postJsonArray(Constants.ServiceURL.URL_ADD_CONTACT_TO_SERVER, (JSONArray) result,
								mAddRecContactParser);
					} else {
						LogUtil.showE(getTagName() + "待上传数据异常！");
						mHanlder.sendEmptyMessage(21);
					}
				}
			}.execute();
		} else {
			ToastUtil.showMsg(R.string.need_select_recover_alert);
		}
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.recycle_station);
		setRightButtonName(R.string.recover);
		mXListView = (XListView) findViewById(R.id.recycle_lv);
		mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		// 备用注释，避免上拉加载异常的情况发生
		mXListView.setPullLoadEnable(false);
		mAdapter = new RecycleAdapter(getActivity());
		mXListView.setAdapter(mAdapter);
		mParser = new DeletedContactListParser(getActivity());
		mParser.setDialogShow(false);
		mAddRecContactParser = new AddContactParser(getActivity());
		mAddRecContactParser.setDialogShow(false);
		bindListener();
		// Time 0 asks for the first page.
		sysncDeletedContact(0);
	}

	private void lockUI(boolean lock) {
		// Locking disables only the list view; the title buttons are not touched.
		mXListView.setEnabled(!lock);
	}

	private void bindListener() {
		mSearchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索界面
				Intent intent = new Intent(getActivity(), PreSyncSearchActivty.class);
				// The search screen receives the whole loaded list, not just the selected rows.
				intent.putExtra("entity_key", (ArrayList<RecycleContactBean>) mAdapter
						.getList());
				startActivity(intent);
			}
		});

		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The tag must be set before the request so that onAsyncEnd replaces the list
				// instead of appending to it.
				mParser.setTag(REFRESH_LIST);
				sysncDeletedContact(0);
			}

			@Override
			public void onLoadMore() {
				if (mAdapter.getCount() == 0) {
					mXListView.stopLoadMore();
					return;
				}
				mParser.setTag(MORE_LIST);
				// Paging is keyed on the time of the last row shown, which assumes the server
				// returns rows ordered by time; an empty adapter has no last row to page from.
				sysncDeletedContact(((RecycleContactBean) mAdapter.getItem(mAdapter.getCount() - 1)).getTime());
			}
		});

		mAddRecContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

			@Override
			public void onAsyncEnd(Object result, Object[] results, int tag) {
				// Restored items are removed from the adapter's list by equality, and the
				// selection is then cleared so the next restore starts empty.
				mAdapter.getList().removeAll(mRecoverList);
				mAdapter.clearSelected();
				mHanlder.sendEmptyMessage(21);
				ToastUtil.showMsg(R.string.recver_successed);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mHanlder.sendEmptyMessage(21);
			}
		});

		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<RecycleContactBean>, Object>() {

			@Override
			public void onAsyncEnd(List<RecycleContactBean> result, Object[] results, int tag) {
				mSyncTime = System.currentTimeMillis();
				mXListView.setRefreshTime(DateUtil.getDate(new Date(mSyncTime)));
				// An empty page ends paging. The no-data page appears for a refresh or when
				// nothing is loaded at all; an empty load-more with, say, 20 rows already shown
				// leaves those rows visible.
				if (null == result || result.isEmpty()) {
					mXListView.setPullLoadEnable(false);
					if (tag != MORE_LIST || mAdapter.getCount() == 0) {
						mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myactivie);
					}
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				} else {
					mEffectUtil.hideNoDataPage();
					// The request asks for 20 rows, but load-more turns on only for more than 10:
					// a page of 11 enables it, and a page of 10 disables it.
					mXListView.setPullLoadEnable(result.size() > 10);
					// Any tag other than REFRESH_LIST appends the page to the end.
					if (tag == REFRESH_LIST) {
						mAdapter.setList(result);
					} else {
						mAdapter.addListCellsAtEnd(result);
					}
					mAdapter.notifyDataSetChanged();
					mXListView.stopRefresh();
					mXListView.stopLoadMore();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				// 拉取不到数据时给与用户提示
				if (mAdapter.getCount() == 0) {
					mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_myvisitor);
					mXListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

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

	private void sysncDeletedContact(long time) {
		try {
			JSONObject obj = new JSONObject();
			// count is the page size; time is 0 for the first page, or the time of the last shown
			// row when paging.
			obj.put("count", 20);
			obj.put("time", time);
			getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_DELETED_CONTACT, obj, mParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter on first use; after that it swaps the list and notifies the view.
	 */
	private void refreshAdapter(List<RecycleContactBean> list) {
		if (null == mAdapter) {
			mAdapter = new RecycleAdapter(getActivity(), list);
			mXListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds 20 beans named with the loop index, each holding one phone entry.
	 */
	private List<RecycleContactBean> initMockData() {
		List<RecycleContactBean> list = new ArrayList<RecycleContactBean>();
		for (int i = 0; i < 20; i++) {
			List<PhoneBean> pList = new ArrayList<PhoneBean>();
			pList.add(new PhoneBean("1", "138116780" + i));
			RecycleContactBean b = new RecycleContactBean("联系人" + i, pList);
			list.add(b);
		}
		return list;
	}

}
