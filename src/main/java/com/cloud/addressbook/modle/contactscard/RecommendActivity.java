package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.RecommendParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.adapter.RecommendAdapter;
import com.cloud.addressbook.modle.bean.RecommendBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 好友推荐：分页列出可能认识的人，可申请名片、查看名片，左滑忽略
 */
public class RecommendActivity extends BaseTitleActivity implements XListView.IXListViewListener {

	protected static final String TAG = RecommendActivity.class.getSimpleName();

	private static final int PAGE_COUNT = 10;

	private SwipeMenuListView mListView;
	private RecommendAdapter mAdapter;
	private RecommendParser mParser;
	private CommEffectUtil mEffectUtil;
	// 当前请求页的起始位置，0 为刷新
	private int mStart;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recommend_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s1_friend_recommend);
		setLeftAndRightButtonIsVisibale(true, false);
		mListView = (SwipeMenuListView) findViewById(R.id.recommend_lv);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		initIgnoreMenu();
		mAdapter = new RecommendAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		mParser = new RecommendParser(getActivity());
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<RecommendBean>, Object>() {

			@Override
			public void onAsyncEnd(List<RecommendBean> result, Object[] results, int tag) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// mStart of 0 means a refresh: the list is replaced and the recommendations are
				// marked seen. Any other start appends a page.
				if (mStart == 0) {
					mAdapter.setList(result);
					markSeen();
				} else {
					mAdapter.addListCellsAtEnd(result);
				}
				mAdapter.notifyDataSetChanged();
				// Load-more stays enabled only while the parser says more pages exist, so the last
				// page turns it off.
				mListView.setPullLoadEnable(!mParser.isEnd());
				checkEmpty();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				checkEmpty();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views take up the first list positions, so the index is shifted back to
				// the adapter. Taps on a header or footer fall outside the range and do nothing.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0 || index >= mAdapter.getCount()) {
					return;
				}
				RecommendBean bean = mAdapter.getItem(index);
				Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
				intent.putExtra("userId", bean.toContactDetial().getCid());
				intent.putExtra("type_name", PersonType.STRANGER_REGISTERED.value());
				intent.putExtra("function_mode", PanelType.APPLY_FRIEND.value());
				// The bean's color is forwarded under int_value_key for the contact page.
				intent.putExtra("int_value_key", bean.getColor());
				startActivity(intent);
			}
		});
		syncRecommend(0);
	}

	/**
	 * 左滑出“忽略”：此人不再被推荐
	 */
	private void initIgnoreMenu() {
		mListView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem ignoreItem = new SwipeMenuItem(getActivity());
				ignoreItem.setBackground(R.drawable.call_del_history_selector);
				// The ignore button is a quarter of the screen width, e.g. 270 px on a 1080 px
				// wide screen.
				ignoreItem.setWidth(getResources().getDisplayMetrics().widthPixels / 4);
				ignoreItem.setTitle(getString(R.string.s1_ignore));
				ignoreItem.setTitleSize(18);
				ignoreItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(ignoreItem);
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				JSONObject json = new JSONObject();
				try {
					json.put("id", mAdapter.getItem(position).toContactDetial().getCid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				CommonParser parser = new CommonParser(getActivity());
				parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String result, Object[] results, int tag) {
						// The row is removed only after the server accepts the ignore. On failure
						// it stays in the list.
						mAdapter.removeItem(position);
						mAdapter.notifyDataSetChanged();
						checkEmpty();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
					}
				});
				getFinalHttp().postJson(Constants.ServiceURL.URL_CONTACT_RECOMMEND_IGNORE, json, parser);
				return false;
			}
		});
	}

	private void syncRecommend(int start) {
		// Recorded before the request so the shared parser callback can tell a refresh from a page
		// append.
		mStart = start;
		JSONObject json = new JSONObject();
		try {
			json.put("start", start);
			json.put("count", PAGE_COUNT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_CONTACT_RECOMMEND, json, mParser);
	}

	/**
	 * 推荐已查看：清除本地红点并通知服务器
	 */
	private void markSeen() {
		// The local red-dot flag is cleared at once, whatever the server replies.
		SharedPrefrenceUtil.getInstance().setBoolean("recommend_friend", false);
		CommonParser parser = new CommonParser(getActivity());
		// The dialog is suppressed so this background report does not show over the list.
		parser.setDialogShow(false);
		getFinalHttp().postJson(Constants.ServiceURL.URL_CONTACT_RECOMMEND_SEE, null, parser);
	}

	private void checkEmpty() {
		if (mAdapter.getCount() == 0) {
			mEffectUtil.showNoDataPageWithMsg(R.string.s1_no_recommend);
		} else {
			mEffectUtil.hideNoDataPage();
		}
	}

	@Override
	public void onRefresh() {
		syncRecommend(0);
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already held, e.g. start 20 after two full pages of
		// 10.
		syncRecommend(mAdapter.getCount());
	}

	/**
	 * RecommendAdapter 以请求码0打开申请页，申请成功带回 position，移除该推荐
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the apply page closes without a result. The -1 default then fails the
		// position check.
		int position = data == null ? -1 : data.getIntExtra("position", -1);
		if (requestCode == 0 && resultCode == RESULT_OK && position >= 0) {
			mAdapter.removeItem(position);
			mAdapter.notifyDataSetChanged();
			checkEmpty();
		}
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
