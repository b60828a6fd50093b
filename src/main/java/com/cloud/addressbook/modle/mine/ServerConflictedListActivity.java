/*
 * Fetches the contacts that conflict between device and server, lists them, and opens a merge
 * screen for the tapped entry. initView calls initData, which creates the SyncConflictParser and
 * posts the request. bindListener then attaches the item click handler and the parser's completion
 * listener; it dereferences mSyncParser, so it must run after initData. A completed request
 * updates preferences: the conflict timestamp, the conflict count and the compare flag. Returning
 * from the merge screen with RESULT_OK posts the request again.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SyncConflictParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.ConflictContactsAdapter;
import com.cloud.addressbook.modle.bean.ConflictContactsBean;
import com.cloud.addressbook.modle.bean.ConflictItemBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务器冲突联系人合并列表
 */
public class ServerConflictedListActivity extends BaseTitleActivity{
	protected static final String TAG = ServerConflictedListActivity.class.getSimpleName();

		private ConflictContactsAdapter mConflictAdapter;
		private ListView mConflictListView;
		private SyncConflictParser mSyncParser;
		private LinearLayout mNodataLayout;
		/**
		 * Request code for MergeCloudContactActivity; onActivityResult re-syncs when it comes back
		 * OK.
		 */
		public final static int REFRESH_FLAG = 9;
		
		@Override
		protected void onTitleActivityCreate(Bundle savedInstanceState) {
			setContentView(R.layout.conflict_contact_layout);
		}
		@Override
		protected void leftButtonClick() {
		}
		@Override
		protected void rightButtonClick() {
		}
		@Override
		protected void initView() {
			setBaseTitle(getString(R.string.conflicted_contact_title));
			setLeftAndRightButtonIsVisibale(true, false);
			mNodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
			mConflictListView = (ListView) findViewById(R.id.conflict_list_lv);
			initData();
			bindListener();
		}
		
		
		private void bindListener() {
			
			mConflictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),MergeCloudContactActivity.class);
					// The adapter item is cast to Serializable so it can travel as the
					// "entity_key" extra.
					intent.putExtra("entity_key", (Serializable) mConflictAdapter.getItem(position));
					startActivityForResult(intent, REFRESH_FLAG);
				}
			});
			
			mSyncParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ConflictContactsBean, Object>() {

				@Override
				public void onAsyncEnd(ConflictContactsBean bean, Object[] obj,
						int page) {
					// obj[0] is a Long server time, stored under conflict_contacts_time_key.
					// obj[1] is the conflict list or null. A null list, like a null obj, shows the
					// empty state and sets cloud_conflict_num to 0.
					if(obj != null){
						long time = (Long)obj[0];
						SharedPrefrenceUtil.getInstance().setLong("conflict_contacts_time_key", time);
						if(obj[1] == null){
							showNoData();
							SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_num", 0);
						}else{
							hideNoData();
							refreshAdapter((List<ConflictContactsBean>)obj[1]);
						}
						// The compare_contacts_action flag is cleared only when a result array
						// arrived.
						SharedPrefrenceUtil.getInstance().setBoolean("compare_contacts_action",false);
					}else{
						showNoData();
						SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_num", 0);
						LogUtil.showE("同步数据异常");
					}
					
				}

				@Override
				public void onFailure(Throwable t, int errno, String strMsg,
						int page) {
					// On failure only the empty state is shown; no preference is written.
					showNoData();
				}
			});
			
		}
		private void initData() {
			mSyncParser = new SyncConflictParser(getActivity());
			syncServerConflict();
		}
		
		private void syncServerConflict(){
			try {
				// The parser is told to show its dialog for this request.
				mSyncParser.setDialogShow(true);
				JSONObject json = new JSONObject();
				// The request always sends time 0, not the stored conflict_contacts_time_key
				// value.
				json.put("time", 0);
				getFinalHttp().postJson(
						Constants.ServiceURL.URL_SYNC_CONFLICTED_CONTACT, json,
						mSyncParser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 模拟数据
		private List<ConflictContactsBean> initMockData(){
			// 总的多少条联系人
			int itemSize = 8;
			// 每个联系人多少个号码
			int numberSize = 3;
			List<ConflictContactsBean> list = new ArrayList<ConflictContactsBean>();
			for(int i = 0; i < itemSize; i++){
				List<ConflictItemBean> items = new ArrayList<ConflictItemBean>();
				for (int j = 0; j < numberSize; j++) {
					items.add(new ConflictItemBean("id---"+j, "1380013800"+j));
				}
				list.add(new ConflictContactsBean("id-"+i, "用户："+i, 0, items));
			}
			return list;
		}
		
		/**
		 * The first call creates and attaches the adapter. Later calls swap its list and notify
		 * it. cloud_conflict_num is written only on the later path, so after the first load it
		 * holds whatever value it had before.
		 */
		private void refreshAdapter(List<ConflictContactsBean> cList){
			if(mConflictAdapter == null){
				mConflictAdapter = new ConflictContactsAdapter(getActivity(),cList);
				mConflictListView.setAdapter(mConflictAdapter);
			}else{
				mConflictAdapter.setList(cList);
				mConflictAdapter.notifyDataSetChanged();
				SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_num", mConflictAdapter.getList().size());
			}
		}
		

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A merge that returned OK changes the server state, so the whole list is fetched
			// again.
			if (requestCode == REFRESH_FLAG && resultCode == RESULT_OK) {
				syncServerConflict();
			}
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
		
		/**
		 * The empty layout and the list are always toggled together, so only one of them is
		 * visible.
		 */
		private void showNoData(){
			mNodataLayout.setVisibility(View.VISIBLE);
			mConflictListView.setVisibility(View.GONE);
		}
		
		private void hideNoData(){
			mNodataLayout.setVisibility(View.GONE);
			mConflictListView.setVisibility(View.VISIBLE);
		}
		
	}
