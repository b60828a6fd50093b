/*
 * Resolves one cloud-contact conflict by merging it into a user the person picks from a list.
 * initView has initData read the conflict id from the entity_key extra, create both parsers and
 * request the conflict detail. bindListener then attaches the handlers, and it must follow
 * initData because it uses those parsers. The detail response fills the list, and tapping a row
 * stores its cid tag and opens a NotifyDialog whose right button posts the id pair to the merge
 * URL. A merge response adds any returned contact locally, counts the handled conflict, sets the
 * rescan flag and finishes with RESULT_OK.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.ConvertConflictedToNewParser;
import com.cloud.addressbook.async.parser.SyncConflictedDetialParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ConflictCloudOprateAdapter;
import com.cloud.addressbook.modle.bean.ConflictContactsBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MergeCloudContactActivity extends BaseTitleActivity implements
		NotifyDialog.OnButtonClickLinstener {
	
    protected static final String TAG = MergeCloudContactActivity.class.getSimpleName();
	private SyncConflictedDetialParser mSyncDetialParser;
	private ConvertConflictedToNewParser mConvertNewParser;
	/**
	 * 冲突需要合并的列表
	 */
	private ListView mListView;
	/**
	 * 冲突云通讯录的适配器
	 */
	private ConflictCloudOprateAdapter mAdapter;
	/**
	 * 冲突处理云通讯的ID
	 */
	private String mContactId;
	/**
	 * 合并目标联系人的Id
	 */
	private String mTargetUserId;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merge_cloudcontact_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
        setBaseTitle(getString(R.string.select_match));
        setLeftAndRightButtonIsVisibale(true, false);
        setRightButtonColor(getResources().getColor(R.color.c1));
		mListView  = (ListView) findViewById(R.id.merge_list_lv);
		initData();
		bindListener();
	}

	private void bindListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//记录选中的目标联系人，确认后请求合并
				mTargetUserId = (String)view.getTag(R.id.cid);
				showE("mContactId:"+mContactId);
				showE("cid"+mTargetUserId);
				final NotifyDialog dialog = new NotifyDialog(getActivity());
                dialog.setDialogContent(getString(R.string.merge_contact_alert_content));
                dialog.setButtonOnClick(MergeCloudContactActivity.this);
                dialog.show();
			}
		});
		this.mConvertNewParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
			
			@Override
			public void onAsyncEnd(ContactListBean result, Object[] results, int tag) {
				// results[0] holds the ContactListBean that is added to local contacts through
				// ContactManager. The success steps below run even when it is absent.
				if(results !=null && results[0] !=null){
					ContactListBean bean = (ContactListBean) results[0];
					if(bean != null){
						ContactManager.getInstance().addContact(bean, getActivity());
					}else{
						LogUtil.showI("用户被服务端合并到联系人中");
					}
				}
			    setResult(RESULT_OK);
				dealConflictedPlusOne();
			    ToastUtil.showMsg(getString(R.string.merge_successed));
			    Constants.NEED_RESCAN = true;
			    finish();
			}
		});
		this.mSyncDetialParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<UserBean, Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
			
			@Override
			public void onAsyncEnd(UserBean result, Object[] results, int tag) {
				if(results !=null && results[0] !=null){
					// results[0] is cast unchecked to a list of UserBean.
					List<UserBean> resultList =( List<UserBean>)results[0];
					refreshAdapter(resultList);
				}
			}
		});
	}
	
	/**
	 * Adds one to the stored cloud_conflict_dealed_num, treating a negative stored value as 0: -1
	 * becomes 1, 3 becomes 4.
	 */
	private void dealConflictedPlusOne(){
		int dealedNum =  SharedPrefrenceUtil.getInstance().getInt("cloud_conflict_dealed_num");
		if(dealedNum<0){
			dealedNum = 0;
		}
		dealedNum = dealedNum+1;
		SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_dealed_num", dealedNum);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// Without this extra, mContactId stays null and syncConflictedDetial stops at its empty
		// check.
		if(intent.hasExtra("entity_key")){
			ConflictContactsBean cBean = (ConflictContactsBean) intent.getSerializableExtra("entity_key");
			mContactId = cBean.getId();
		}
		mSyncDetialParser = new SyncConflictedDetialParser(getActivity());
		mConvertNewParser = new ConvertConflictedToNewParser(getActivity());
		//需要通过ID取得冲突
		syncConflictedDetial();
	}
	
	/**
	 * 获取冲突详情
	 */
	private void syncConflictedDetial(){
		// An empty id shows a toast and sends nothing, so the list stays blank.
		if(TextUtils.isEmpty(mContactId)){
			ToastUtil.showMsg("传递id不能为空");
			return;
		}
		try {
			JSONObject obj= new JSONObject();
			obj.put("id", mContactId);
			this.getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_CONFLICTED_DETAIL, obj, mSyncDetialParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private List<UserBean> initMockData(){
		List<UserBean> list = new ArrayList<UserBean>();
		for(int i =0;i<20;i++){
			list.add( new UserBean(""+i,"用户"+i,"1380013800"+i,"","职位"+i,i%2+1,"公司"+i));
		}
		return list;
	}
	
	private void refreshAdapter(List<UserBean> cList){
		// The first result creates and attaches the adapter; later results replace its list and
		// notify the view.
		if(mAdapter == null){
			mAdapter = new ConflictCloudOprateAdapter(getActivity(),cList);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setList(cList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLeftDialogButtonClick() {
		
	}

	@Override
	public void onRightDialogButtonClick() {
		// Sends the conflict id with the chosen target id; the reply goes to the mConvertNewParser
		// listener set in bindListener.
		try {
			JSONObject obj= new JSONObject();
			obj.put("id", mContactId);
			obj.put("cid",mTargetUserId);
			this.getFinalHttp().postJson(Constants.ServiceURL.URL_MERGE_CONFLICTED_CONTACT, obj, mConvertNewParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Paired with onPause, which ends the same TAG page in the analytics agent.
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
