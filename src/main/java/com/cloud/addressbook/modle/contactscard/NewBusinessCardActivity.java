/*
 * Shows the new cards received from the server in a list with pull-to-refresh, load-more and a
 * swipe delete button on each row. Cards are fetched twenty at a time using a time cursor.
 * getNewFriendsData posts the cursor and page size, and its callback appends the page to
 * mNewFriendList and gives the list to the adapter, or shows the no-data image when the list is
 * empty. Rows are removed through notifyRemoveView, either after the server confirms a swipe
 * delete or after the detail screen reports a removal. Tapping a row opens ContactInfoActivity and
 * stores the row index in location, so onActivityResult can update or remove that same row.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.DeleteCardRequestParser;
import com.cloud.addressbook.async.parser.SyncNewFriendParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.adapter.NewBusinessCardAdapter;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增名片
 */
public class NewBusinessCardActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener ,XListView.IXListViewListener{
	/**
	 * Also used as the page name in the analytics page start and end calls.
	 */
	protected static final String TAG = NewBusinessCardActivity.class
			.getSimpleName();
	private SwipeMenuListView mListView;
	private List<NewFriendBean> mNewFriendList;
	private SyncNewFriendParser mNewFriendParser;
	private NewBusinessCardAdapter mAdapter;
	private DeleteCardRequestParser mDeleteCardRequestParser;
	private CommEffectUtil mEffectUtil;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_businesscard);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.add_new_contact);
		mListView = (SwipeMenuListView) findViewById(R.id.smlw_listview);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		mNewFriendParser = new SyncNewFriendParser(getActivity());
		mDeleteCardRequestParser = new DeleteCardRequestParser(getActivity());
		mAdapter = new NewBusinessCardAdapter(this);
		mNewFriendList = new ArrayList<NewFriendBean>();
		getNewFriendsDataFromCache();
		getNewFriendsData();
		initSwipeMenuList();
		// The result is set to RESULT_OK before any row is opened, so the caller gets it even if
		// nothing is tapped. onDestroy sets it again with an empty intent.
		setResult(RESULT_OK);
	}

   private List<NewFriendBean> cacheList = new ArrayList<NewFriendBean>();
	/**
	 * Only replaces mNewFriendList with a new empty list. Nothing is read here, so the first rows
	 * come from getNewFriendsData.
	 */
	private void getNewFriendsDataFromCache() {
		mNewFriendList = new ArrayList<NewFriendBean>();
	}

	
	/**
	 * Each row gets one delete item whose width is a quarter of the screen width, e.g. 270 px on a
	 * display 1080 px wide.
	 */
	private void initSwipeMenuList() {
		// 配置滑动删除菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.drawable.call_del_history_selector);
				deleteItem.setWidth(dm.widthPixels / 4);
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						mNewFriendList.get(position).getState();
						// The menu position is used directly as the index into mNewFriendList. The
						// row disappears only after the server answers.
						delBusinessCardByServer(position);
						return false;
					}
				});
	}

	private void delBusinessCardByLocal(int position) {
		notifyRemoveView(position);
	}

	/**
	 * Posts a JSON array holding one object with the card's id, e.g. [{"id":"..."}], and stores
	 * position as parameter 0 of the parser. On success the listener removes the row at the
	 * captured position; on failure the list is left as it was.
	 */
	private void delBusinessCardByServer(final int position) {

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("id", mNewFriendList.get(position).getId());
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mDeleteCardRequestParser.setParams(0, position);
		getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_CARD_REQUEST,
				jsonArray, mDeleteCardRequestParser);
		// The listener is attached to the shared parser after the post call, and each delete
		// replaces the listener set by the one before it.
		mDeleteCardRequestParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String result, Object[] results, int tag) {
						notifyRemoveView(position);
					}


					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
					}
				});

	}

	/**
	 * Removes the row at position from mNewFriendList; a position outside the list throws
	 * IndexOutOfBoundsException. If rows remain, the adapter gets the list and is refreshed. If
	 * the last row was removed, the list view is hidden and the no-data image is shown.
	 */
	private void notifyRemoveView(int position) {
		mNewFriendList.remove(position);
		if (mNewFriendList.size() > 0) {
			mAdapter.setmNewFriendBeans(mNewFriendList);
			mAdapter.notifyDataSetChanged();

		} else {
				mListView.setVisibility(View.GONE);
				mEffectUtil
						.showNoDataPageWithDiffImage(R.drawable.nodata_newbusiness_card);
			
		}
	}

	/**
	 * The request body is {"time": time, "count": count}. time is 0 for the first page and
	 * afterwards holds the time of the last card received, so each load-more continues from that
	 * card.
	 */
	private void getNewFriendsData() {
		mNewFriendParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<NewFriendBean>, Object>() {

					@Override
					public void onAsyncEnd(List<NewFriendBean> result, Object[] results, int tag) {
						// Clears the "new_friend_action" flag in shared preferences once a sync
						// succeeds.
						SharedPrefrenceUtil.getInstance().setBoolean(
								"new_friend_action", false);
						mListView.setRefreshTime(DateUtil.getDate(new Date(System
								.currentTimeMillis())));
						if (result != null && !result.isEmpty()) {
							// A full page means more cards may exist. With count 20, a reply of 20
							// rows moves the cursor to the 20th row's time and enables load-more,
							// while a reply of 7 rows disables it.
							if (result.size() == count) {
								time = result.get(result.size() - 1).getTime();
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							mNewFriendList.addAll(result);

						}
						if (mNewFriendList.size() < 1) {
							displayNoDataPage();
						} else {
								// The second argument is the index of the first row of this page:
								// with 20 rows already shown and 20 new ones, it is 40 - 20 = 20.
								inflatListView(mNewFriendList,mNewFriendList.size()-(result == null ? 0 : result.size()));
						}
						stopUpdateList();
					}
					

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
						// On failure the rows already loaded stay visible, and the list scrolls to
						// the top when time is non-zero.
						if (mNewFriendList.size() > 0) {
							inflatListView(mNewFriendList,0);
						} else {
							displayNoDataPage();
						}
						stopUpdateList();
					}
				});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", time);
			jsonObject.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_SYNC_ADD_CONTACTS,
				jsonObject, mNewFriendParser);
	}

	private void displayNoDataPage() {
			mListView.setVisibility(View.GONE);
			mEffectUtil
					.showNoDataPageWithDiffImage(R.drawable.nodata_newbusiness_card);
		
	}
	
	/**
	 * Rebinds the adapter to the list view on every call, and scrolls to selection only when time
	 * is non-zero. If the first page is shorter than count, time stays 0 and the list keeps its
	 * top position.
	 */
	private void inflatListView(List<NewFriendBean> result,int selection){
		mEffectUtil.hideNoDataPage();
		mListView.setVisibility(View.VISIBLE);
	    mAdapter.setmNewFriendBeans(result);
	    mListView.setAdapter(mAdapter);
	    
	    if(time !=0){
	    	mListView.setSelection(selection);
	    }
	    mAdapter.notifyDataSetChanged();	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted from the click position to get the index in mNewFriendList, so a tap
		// on position 1 opens the card at index 0.
		location = position - 1;
		NewFriendBean nfb = mNewFriendList.get(location);
		Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
		// State 4 opens the card as a registered contact with text and call actions. Any other
		// state opens it as a registered stranger with the apply-friend action.
		if (nfb.getState() == 4) {
			intent.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
			intent.putExtra("function_mode", PanelType.TEXT_AND_CALL.value());
		} else {
			intent.putExtra("type_name",
					PersonType.STRANGER_REGISTERED.value());
			intent.putExtra("function_mode", PanelType.APPLY_FRIEND.value());
		}
		intent.putExtra("userId", nfb.getId0());
		intent.putExtra("int_value_key", nfb.getColor());
		intent.putExtra("from_new_business_card_friend", nfb.getId());
		startActivityForResult(intent, 100);
		// The card is marked with see type 1 as soon as it is opened, and the row is redrawn.
		nfb.setSeetype(1);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
	}

	/**
	 * Index of the row last opened in onItemClick, read by onActivityResult; it is -1 until a row
	 * is tapped.
	 */
	int location = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String lastId = data.getStringExtra("id");
			// A removal is reported by RESULT_OK together with a non-empty "id" extra. The id
			// itself is not compared with the row.
			boolean removed = resultCode == RESULT_OK && !TextUtils.isEmpty(lastId);
			if (removed) {
				notifyRemoveView(location);
			}
			LogUtil.showE("cid:" + appliedBeanId);
			if (!TextUtils.isEmpty(appliedBeanId)) {
				// This is skipped when the row at location was removed above.
				if (!removed) {
					mNewFriendList.get(location).setState(4);
					mAdapter.notifyDataSetChanged();
				}
				appliedBeanId = "";
			}
		}

	}

	/**
	 * Static, so another screen can set it while this one waits for a result. A non-empty value
	 * sets the opened row's state to 4, and the field is then reset to an empty string.
	 */
	public static String appliedBeanId = "";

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



	@Override
	public void onRefresh() {
	    // Refresh restarts paging: the cursor goes back to 0 and a new empty list replaces the old
	    // one. The adapter keeps showing the old rows until the reply arrives.
	    time = 0;
      	mNewFriendList = new ArrayList<NewFriendBean>();
		getNewFriendsData();
	}

	/**
	 * Load-more reuses the current cursor and appends to the existing list.
	 */
	@Override
	public void onLoadMore() {
		getNewFriendsData();
	}
	
	/**
	 * Both the load-more and refresh indicators are stopped after every reply, whether it
	 * succeeded or failed.
	 */
	private void stopUpdateList() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	
	private long time;
	/**
	 * Page size sent with each request. It is compared with the reply size to decide whether
	 * load-more stays enabled.
	 */
	private int count = 20;
}
