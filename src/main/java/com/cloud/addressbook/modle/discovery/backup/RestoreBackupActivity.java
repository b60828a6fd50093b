/*
 * Lists the server's backups so the user can pick one to restore, and returns the choice to the
 * calling screen. syncData posts to the device-backup list endpoint through the shared mParser;
 * its callback fills the ListView through refreshAdapter and toggles the no-data page. Tapping a
 * row marks it selected in the adapter. The restore button asks for confirmation, then finishes
 * with the chosen BackupData and the enAbleOld mode as result extras.
 */
package com.cloud.addressbook.modle.discovery.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SyncBackupParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.adapter.BackupAdapter;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RestoreBackupActivity extends BaseTitleActivity{

	protected static final String TAG=RestoreBackupActivity.class.getSimpleName();
	/**
	 * One parser is created in initView and shared by the list requests; each request installs its
	 * own end listener on it.
	 */
	private SyncBackupParser mParser;
	
	private BackupAdapter mAdapter;
	private Button mRestoreBtn;
	private CommEffectUtil mEUtil;
	private SharedPrefrenceUtil mPrefUtil;
	private ListView mListView;
	
	/**
	 * Mode flag: true means app backups and false means device backups. It is passed to the
	 * adapter, returned as "function_mode", and read by the left button and the back key.
	 */
	private boolean enAbleOld;
	private boolean hasAppBk,hasDeviceBk;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.restore_backup_layout);
	}

	@Override
	protected void leftButtonClick() {
		// In app-backup mode, the left button switches back to device mode and reloads that list;
		// in device mode it does nothing here.
		if(enAbleOld){
			enAbleOld=false;
			syncData();
		}
	}

	@Override
	protected void rightButtonClick() {}

	/**
	 * Asks for confirmation before restoring. On confirm, it returns the selected backup under
	 * "entity_key" and the mode under "function_mode", the keys that BackupManageActivity's
	 * onActivityResult reads. With no adapter or an empty list, confirming does nothing and the
	 * screen stays open.
	 */
	private void returnRestoreBackupData(){
		NotifyDialog notify=new NotifyDialog(getActivity());
		notify.setDialogTitle(getString(R.string.bk_restore_alert_title));
		notify.setDialogContent(getString(enAbleOld?R.string.bk_restore_app_alert_content:R.string.bk_restore_device_alert_content));
		notify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
			@Override
			public void onRightDialogButtonClick() {
				if(mAdapter==null||mAdapter.getList().isEmpty()){
					LogUtil.showE(TAG+"---:备选备份数据不能为空！");
					return;
				}
				Intent intent=new Intent();
				intent.putExtra("entity_key", mAdapter.getRestoreBackup());
				intent.putExtra("function_mode", enAbleOld);
				setResult(RESULT_OK,intent);
				Constants.NEED_RESCAN=true;
				finish();
			}
			@Override
			public void onLeftDialogButtonClick() {}
		});
		notify.show();
	}
	
	@Override
	protected void initView() {
		setBaseTitle(R.string.select_backup);
		mListView=(ListView) findViewById(R.id.backup_data_lv);
		mRestoreBtn=(Button) findViewById(R.id.start_sync_btn);
		mEUtil=new CommEffectUtil(findViewById(R.id.nodata_layout));
		// The parser must exist before syncData runs, because syncData posts with it.
		mParser=new SyncBackupParser(getActivity());
		initData();
		bindListener();
		syncData();
	}
	
	private void initData(){
		mPrefUtil=SharedPrefrenceUtil.getInstance();
		hasAppBk=mPrefUtil.getInt("user_bk_count")>0;
		hasDeviceBk=mPrefUtil.getInt("user_device_bk_count")>0;
		// Only the left button is shown until the list request answers.
		setLeftAndRightButtonIsVisibale(true, false);
	}
	
	/**
	 * Loads the device backups. Success and failure both re-enable finishing from the left button
	 * and show both title buttons; success also passes the list to refreshAdapter, even when it is
	 * null or empty.
	 */
	private void syncData(){
		getFinalHttp().post(Constants.ServiceURL.URL_SYNC_DEVICE_CONTACT_BACKUP,mParser);
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<BackupData>, Object>() {
			@Override
			public void onAsyncEnd(List<BackupData> result, Object[] results, int tag) {
				if(result!=null&&!result.isEmpty()){
					mEUtil.hideNoDataPage();
				}else{
					mEUtil.showNoDataPage();
				}
				refreshAdapter(result);
				setEnableLeftFinish(true);
				setLeftAndRightButtonIsVisibale(true, true);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				setEnableLeftFinish(true);
				setLeftAndRightButtonIsVisibale(true, true);
			}
		});
	}
	
	private void syncOldData(){
		getFinalHttp().post(Constants.ServiceURL.URL_SYNC_CONTACT_BACKUP,mParser);
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<BackupData>, Object>() {
			@Override
			public void onAsyncEnd(List<BackupData> result, Object[] results, int tag) {
				if(result!=null&&!result.isEmpty()){
					mEUtil.hideNoDataPage();
					refreshAdapter(result);
				}else{
					mEUtil.showNoDataPage();
				}
				setEnableLeftFinish(false);
				setLeftAndRightButtonIsVisibale(true, false);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				setEnableLeftFinish(false);
				setLeftAndRightButtonIsVisibale(true, false);
			}
		});
	}
	
	/**
	 * The first call creates and attaches the adapter, and later calls reuse it with the new list.
	 * The device flag is set on every call so it follows the current mode.
	 */
	protected void refreshAdapter(List<BackupData> list) {
		if(mAdapter==null){
			mAdapter=new BackupAdapter(getActivity(), list);
			mAdapter.setDeviceBk(!enAbleOld);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setDeviceBk(!enAbleOld);
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void bindListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The selection is held in the adapter, which returnRestoreBackupData later asks
				// for the backup to return.
				mAdapter.setItemSelected(position);
			}
		});
		mRestoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnRestoreBackupData();
			}
		});
	};
	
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In app-backup mode, back returns to the device list instead of leaving; otherwise the
		// default handling applies.
		if(keyCode==KeyEvent.KEYCODE_BACK&&enAbleOld){
			enAbleOld=false;
			syncData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
