/*
 * Shows the group chats fetched from the server, with an empty-state page when there are none.
 * initView posts to the group-chat URL with a CommonParser. Its end callback unwraps the response
 * with ResultUtil and decodes the result into GroupChatBean items with Gson. It then shows or
 * hides the no-data page and hands the list to SaveGroupAdapter.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.modle.adapter.SaveGroupAdapter;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;

/**
 * 
 * Description: 保存群聊界面
 *
 */
public class SaveGroupChatActivity extends BaseTitleActivity {

	protected static final String TAG = SaveGroupChatActivity.class
			.getSimpleName();

	private ListView mListView;
	private SaveGroupAdapter mSaveGroupAdapter;
	private CommEffectUtil mEffectUtil;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.save_group_chat_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {

		FinalHttp finalHttp = new FinalHttp(getActivity());
		// Wraps the no-data layout so the request callback can show or hide the empty state.
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		
		setBaseTitle("群聊");
		mListView = (ListView) findViewById(R.id.listView);

		mSaveGroupAdapter = new SaveGroupAdapter(getActivity());

		mListView.setAdapter(mSaveGroupAdapter);

		CommonParser commonParser = new CommonParser(getActivity());

		commonParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String mResult, Object[] mData,
							int mType) {
						
						// The response is parsed twice: first into a JsonResultBean envelope, then
						// its result into a list, through a TypeToken that keeps the generic
						// element type.
						Gson mGson = new Gson();
						JsonResultBean mJsonResultBean = ResultUtil
								.parserJson(mResult);
						List<GroupChatBean> mList = mGson
								.fromJson(mJsonResultBean.getResult(),
										new TypeToken<List<GroupChatBean>>() {
										}.getType());
						
						// A null or empty list shows the group-chat empty image; the list, even
						// when null, is still handed to the adapter and the view refreshed.
						if (mList == null || mList.size() == 0) {
							mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_group_chat);
						}else{
							mEffectUtil.hideNoDataPage();
						}
						mSaveGroupAdapter.setList(mList);
						mSaveGroupAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int mType) {

					}

				});

		commonParser
				.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {

					@Override
					public void onDataParser(String mResult) {

					}
				});

		// Posted only after both listeners are attached, so the callbacks are in place when the
		// request completes.
		finalHttp.post(Constants.ServiceURL.URL_FIND_ALL_GROUP_CHAT, commonParser);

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
