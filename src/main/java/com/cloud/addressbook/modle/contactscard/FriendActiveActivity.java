/*
 * Shows the friend activity feed in a pull-to-refresh XListView that pages by time. Each request
 * posts a time and a count of 50. The tag set on the parser before each request tells the callback
 * whether to replace the list (refresh, time 0) or append to it (load more, time of the last
 * item). The callback clears a stored flag, stamps the refresh time, turns load-more on or off and
 * shows the no-data page when nothing is loaded.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.FriendActionParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.FriendActiveAdapter;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendActiveActivity extends BaseTitleActivity  {
	protected static final String TAG = FriendActiveActivity.class
			.getSimpleName();
	private XListView mXListView;
	private FriendActionParser mFriendActionParser;
	/**
	 * Tags passed through the parser so that onAsyncEnd can tell a refresh from a load-more.
	 */
	private final int REFRESH_LIST = 1, MORE_LIST = 2;
	private FriendActiveAdapter mFriendActiveAdapter;
	private CommEffectUtil mEffectUtil;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend_active_layout);

	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.friend_active);
		mFriendActionParser = new FriendActionParser(getActivity());
		mEffectUtil=new CommEffectUtil(findViewById(R.id.nodata_layout));
		mXListView = (XListView) findViewById(R.id.active_listView);
		mFriendActiveAdapter = new FriendActiveAdapter(getActivity());
		mXListView.setAdapter(mFriendActiveAdapter);
		mXListView.setPullLoadEnable(false);
		mFriendActionParser.setDialogShow(true);
		// RESULT_OK is set at the start, so the caller gets OK however this page closes.
		setResult(Activity.RESULT_OK);
		mFriendActionParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<FriendActionBean>, Object>() {

					@Override
					public void onAsyncEnd(List<FriendActionBean> result,
							Object[] results, int tag) {
						// The "friend_active_action" flag is cleared on every successful response,
						// even an empty one.
						SharedPrefrenceUtil.getInstance().setBoolean("friend_active_action", false);
						final long mRefreshTime = System.currentTimeMillis();
						if (mRefreshTime != 0) {
							mXListView.setRefreshTime(getString(R.string.last_refresh_time)+ ":"+ DateUtil.getDate(new Date(mRefreshTime)));
						}
						if (result != null && !result.isEmpty()) {
							mEffectUtil.hideNoDataPage();
							// Load-more is enabled only when more than 10 items arrive: 11 turns
							// it on, 10 turns it off.
							mXListView.setPullLoadEnable(result.size() > 10 ? true
									: false);
							if (tag == REFRESH_LIST) {
								mFriendActiveAdapter.setList(result);
							} else {
								mFriendActiveAdapter.addListCellsAtEnd(result);
							}							
							setResult(Activity.RESULT_OK);
							mFriendActiveAdapter.notifyDataSetChanged();
							stopList();
						} else {
							// An empty page keeps the rows already shown; the no-data image
							// appears only if the adapter has nothing.
							if (mFriendActiveAdapter.getCount() == 0) {
								mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_friend_active);
							}
							stopList();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						stopList();
						if (mFriendActiveAdapter.getCount() == 0) {
							mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_friend_active);
						}

					}
				});
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mFriendActionParser.setTag(REFRESH_LIST);
				postNet(0);
			}

			@Override
			public void onLoadMore() {
				mFriendActionParser.setTag(MORE_LIST);
				// The time of the last loaded item is the paging cursor.
				postNet(mFriendActiveAdapter.getItem(
						mFriendActiveAdapter.getItemSize() - 1).getTime());
			}
		});
		// The first load asks with time 0.
		postNet(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mFriendActiveAdapter.notifyDataSetInvalidated();
	}

	private void stopList() {
		// Both indicators are stopped, whichever one was running.
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
	}

	private void postNet(long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", time);
			jsonObject.put("count", 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_FRIEND_ACTIVE,
				jsonObject, mFriendActionParser);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this page directly instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
