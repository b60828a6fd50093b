/*
 * Lists the business cards this user has received, fetched from the server, and lets the user
 * clear the whole history or open a card's contact page. initView wires up the list view and two
 * parsers, then requests the first batch. The sync parser's callback either fills the adapter or
 * shows the no-data page. The right title button asks for confirmation and posts every listed id
 * to the delete endpoint, and the adapter is emptied only when that request succeeds. mAdapter is
 * created lazily by the first non-empty sync, so the delete path and item clicks rely on it
 * already existing.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CardHistorySyncParser;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.adapter.CardHistoryAdapter;
import com.cloud.addressbook.modle.bean.CardHistoryBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名片历史记录
 */
public class CardHistoryActivity extends BaseTitleActivity implements XListView.IXListViewListener, CardHistoryAdapter.ItemClickListener {
	
	protected static final String TAG = CardHistoryActivity.class.getSimpleName();
	
	/**
	 * Batch size sent as "count" with each sync request.
	 */
	private static final int SYNC_AMOUNT = 50;
	
	private XListView mCardList;
	private CardHistorySyncParser mParser;
	private CardHistoryAdapter mAdapter;
	private CommEffectUtil mEffect;
	private CommonParser mDeleteAllParser;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.card_history_layout);

	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		NotifyDialog notify = new NotifyDialog(getActivity());
		notify.setDialogContent(getString(R.string.clear_card_history_alert));
		notify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
			
			@Override
			public void onRightDialogButtonClick() {
				// The guard skips a pointless request on an empty list. It also makes sure
				// deleteAllHistory, which dereferences mAdapter without a check, runs only once
				// the adapter exists.
				if (mAdapter != null && (mAdapter.getList() != null) && !mAdapter.getList().isEmpty()) {
					deleteAllHistory();
				}
			}
			
			@Override
			public void onLeftDialogButtonClick() {
			}
		});
		notify.show();
	}

	private void deleteAllHistory() {
		try {
			// Builds one {"id": ...} object per adapter row, so a three-card list posts an array
			// of three objects.
			JSONArray arr = new JSONArray();
			for (int i = 0; i < mAdapter.getList().size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("id", mAdapter.getList().get(i).getId());
				arr.put(obj);
			}
			getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_BIZ_CARD_HISTORY, arr, mDeleteAllParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.received_card));
		setLeftAndRightButtonIsVisibale(true, true);
		setLeftButtonName(getString(R.string.handout_card));
		setRightButtonName(getString(R.string.clear));
		mCardList = (XListView) findViewById(R.id.card_list_lv);
		mCardList.setPullLoadEnable(true);
		mCardList.setPullRefreshEnable(true);
		mCardList.setXListViewListener(this);
		mEffect = new CommEffectUtil(findViewById(R.id.nodata_layout));
		mParser = new CardHistorySyncParser(getActivity());
		mDeleteAllParser = new CommonParser(getActivity());
		bindListener();
		// Time 0 requests the first batch, sent as {"time":0,"count":50}.
		syncHistoryData(0); //加载数据
	}
	
	private void bindListener() {
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<CardHistoryBean>, Object>() {

			@Override
			public void onAsyncEnd(ArrayList<CardHistoryBean> result, Object[] results, int tag) {
				// A null or empty result shows the no-data page without touching an existing
				// adapter's rows.
				if (result != null && !result.isEmpty()) {
					mEffect.hideNoDataPage();
					refreshAdapter(result);
				} else {
					mEffect.showNoDataPage();
				}
			}

			// Failures leave the list and the no-data page as they are.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

			}
		});
		mDeleteAllParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// mAdapter is non-null here because this request is only posted after the dialog
				// callback has checked it.
				mAdapter.cleanAllCell();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
		});
	}
	
	/**
	 * 初始化模拟数据，测试用
	 * @return
	 */
	private ArrayList<CardHistoryBean> initMockData() {
		ArrayList<CardHistoryBean> list = new ArrayList<CardHistoryBean>();
		for (int i = 0; i < 20; i++) {
			list.add(new CardHistoryBean(String.valueOf(i),
					String.valueOf(i), "用户" + i, 0L, "", "公司" + i,
					"职位" + i));
		}
		return list;
	}
	
	/**
	 * 同步历史记录
	 */
	private void syncHistoryData(long lastTime) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("time", lastTime);
			obj.put("count", SYNC_AMOUNT);
			getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_BIZ_CARD_HISTORY, obj, mParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新adapter
	 */
	private void refreshAdapter(ArrayList<CardHistoryBean> list) {
		// The first non-empty result creates the adapter and attaches it to the list. Later
		// results replace the whole list instead of appending to it.
		if (mAdapter == null) {
			mAdapter = new CardHistoryAdapter(getActivity(), list);
			mAdapter.setItemClickListener(this);
			mCardList.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClicked(int position, View v) {
		CardHistoryBean bean = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
		// Opens the contact page as a registered user identified by the card's aid, passing the
		// card's color under "int_value_key" for that page's main color.
		intent.putExtra("userId", bean.getAid());
		intent.putExtra("type_name", PersonType.RESGISTERED_USER.value());
		intent.putExtra("int_value_key", bean.getColor());// 主页面颜色
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		
		// Pull-to-refresh only stops the indicator; no new sync is sent.
		mCardList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		
		// Likewise, load-more stops the footer without requesting the next batch.
		mCardList.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to Umeng analytics under TAG; onPause ends the same page.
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
