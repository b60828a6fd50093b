/*
 * Manages contact backups for the device address book: it shows the saved backup status, uploads a
 * new backup and starts a restore that is chosen on a second screen. Status values live in shared
 * preferences. dataSet reads them into the view, and the backup and restore callbacks write or
 * reload them and then call dataSet again. A backup runs in this order: a confirm dialog,
 * lockInterface(true) with the spinning progress image, an AsyncTask that builds the upload JSON
 * off the main thread, and a JSON post whose parser callback unlocks the screen. A restore starts
 * RestoreBackupActivity for a result and posts the chosen backup id to one of two restore
 * endpoints.
 */
package com.cloud.addressbook.modle.discovery.backup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.BackupCreateParser;
import com.cloud.addressbook.async.parser.RestoreDeviceContactParser;
import com.cloud.addressbook.async.parser.SyncContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupManageActivity extends BaseTitleActivity{
	protected static final String TAG="BackupManageActivity";
	private ImageView mProgressCircle;
	private CheckBox mAlertCBox;
	private Button mBackupButton;
	private RelativeLayout mRestoreItemHolder;
	private RelativeLayout mBackupStatusHolder;
	private TextView mProccessText;
	private TextView mLastBKTimeText;
	private TextView mCurrentBKNumberText;
	private TextView mLastBKNumberText;
	private NotifyDialog mNotify;
	
	/**
	 * True only when the stored device backup count is above zero, and it decides whether the
	 * status rows are visible.
	 */
	private boolean hasBackup;
	
	/**
	 * Number of device backups as last stored in preferences; at 20 or more, a new backup is sent
	 * as a forced one.
	 */
	private int mBackupCount;
	/**
	 * Created on the first backup and reused after that; its end listener is replaced before each
	 * upload.
	 */
	private BackupCreateParser mCreateParser;
	/**
	 * Set by lockInterface; while it is true, the left title button and the back key do not leave
	 * the screen.
	 */
	private boolean lockBack;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.backup_manager_layout);
	}

	@Override
	protected void leftButtonClick() {
		// Leaving is refused while a backup or restore holds the lock; otherwise RESULT_OK is
		// returned to the caller.
		if(!lockBack){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void rightButtonClick() {
		
	}
	@Override
	protected void initView() {
		setBaseTitle(R.string.backup_manage);
		findViewById(R.id.view_top_line).setVisibility(View.GONE);
		setTitleBackgroundResource(getResources().getColor(ColorUtil.getHeaderColor(Color.WHITE)));
		setLeftButtonColor(getResources().getColor(R.color.i0));
		setTitleTextColor(getResources().getColor(R.color.i0));
		Drawable leftDrawable=getResources().getDrawable(R.drawable.white_left_icon);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		mProgressCircle=(ImageView) findViewById(R.id.back_circle_iv);
		mAlertCBox=(CheckBox) findViewById(R.id.alert_cb);
		mBackupButton=(Button) findViewById(R.id.backup_btn);
		mRestoreItemHolder=(RelativeLayout) findViewById(R.id.restore_item_holder);
		mBackupStatusHolder=(RelativeLayout) findViewById(R.id.backup_status_holder);
		mProccessText=(TextView) findViewById(R.id.proccess_tv);
		mLastBKTimeText=(TextView) findViewById(R.id.last_backup_time_tv);
		mCurrentBKNumberText=(TextView) findViewById(R.id.current_backup_num_tv);
		mLastBKNumberText=(TextView) findViewById(R.id.last_backup_num_tv);
		// dataSet fills the views found above and bindListener attaches to them, so both calls
		// must follow the lookups.
		dataSet();
		bindListener();
	}
	
	/**
	 * Redraws the status area from preferences. It runs on start and again after each finished
	 * backup or restore, so the preferences must already hold the new values when it is called.
	 */
	private void dataSet(){
		mBackupCount=SharedPrefrenceUtil.getInstance().getInt("user_device_bk_count");
		// A negative stored count is clamped to 0, which also hides the status rows below.
		mBackupCount=mBackupCount<0?0:mBackupCount;
		hasBackup=mBackupCount>0;
		LogUtil.showI(TAG+"---mBackupCount:"+mBackupCount);
		mAlertCBox.setChecked(SharedPrefrenceUtil.getInstance().getBoolean("user_backup_alert"));
		// INVISIBLE rather than GONE keeps the holder's space in the layout when no backup exists.
		mBackupStatusHolder.setVisibility(hasBackup?View.VISIBLE:View.INVISIBLE);
		if(hasBackup){
			String backupTime=DateUtil.transferLongToDate("",SharedPrefrenceUtil.getInstance().getLong("user_last_bk_time"));
			mLastBKTimeText.setText(CommEffectUtil.highLightFirstString(backupTime, getString(R.string.last_backup,backupTime), getResources().getColor(R.color.c1),getActivity()));
			String currentNumber=String.valueOf(DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity()));
			mCurrentBKNumberText.setText(CommEffectUtil.highLightFirstString(currentNumber, getString(R.string.current_backup_contacts, currentNumber), getResources().getColor(R.color.c1),getActivity()));
			String lastNumber=String.valueOf(SharedPrefrenceUtil.getInstance().getInt("user_last_device_bk_contact_num"));
			mLastBKNumberText.setText(CommEffectUtil.highLightFirstString(lastNumber, getString(R.string.last_backup_contacts, lastNumber), getResources().getColor(R.color.c1),getActivity()));
			// The text highlights the current count and the limit of 20; for example, a count of 7
			// highlights "7" and "20".
			mProccessText.setText(mBackupCount==0?getString(R.string.backup_max_hint):CommEffectUtil.highLightFirstAndLastString(String.valueOf(mBackupCount), "20", getString(R.string.backup_current_hint,mBackupCount), getResources().getColor(R.color.g0),getActivity()));
		}
	}
	
	private void bindListener(){
		mAlertCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPrefrenceUtil.getInstance().setBoolean("user_backup_alert", isChecked);
			}
		});
		mBackupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no device contacts, the backup is refused before any dialog is shown.
				if(DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity())==0){
					ToastUtil.showMsg(R.string.bk_failed_with_empty);
					return;
				}
				mNotify=new NotifyDialog(getActivity());
				// Below 20 backups the normal confirmation texts are used; at 20 or more the
				// dialog warns about the limit and offers to continue. For example, an
				// mBackupCount of 20 picks the limit texts and later sends force=1.
				mNotify.setDialogContent(getString(20>mBackupCount?R.string.backup_alert_dialog_detail_content:R.string.bk_max_limit_alert_content));
				mNotify.setLeftButtonText(getString(R.string.cancel));
				mNotify.setRightButtonText(getString(20>mBackupCount?R.string.sure:R.string.continue_to_backup));
				mNotify.setDialogTitle(getString(20>mBackupCount?R.string.backup_alert_dialog_content:R.string.bk_number_max));
				mNotify.show();
				mNotify.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
					@Override
					public void onRightDialogButtonClick() {
						// Set before the upload starts; it is cleared again only if the payload
						// turns out to be empty.
						Constants.NEED_RESCAN=true;
						lockInterface(true);
						playRotateAnime();
						// The force flag uses the same threshold of 20 as the dialog texts, so the
						// two always agree.
						requestDeviceBackup(20<=mBackupCount);
					}
					@Override
					public void onLeftDialogButtonClick() {}
				});
			}
		});
		mRestoreItemHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), RestoreBackupActivity.class), Constants.OpRequest.REQUEST_RESTORE_CONTACT_BACKUP);
			}
		});
	}
	
	/**
	 * Builds the upload body off the main thread, then posts it with mCreateParser; isForce
	 * becomes the "force" field as 1 or 0. The screen stays locked until the parser's success or
	 * failure callback runs, or until an empty payload ends the task early.
	 */
	private void requestDeviceBackup(final boolean isForce){
		new AsyncTask<Object, Integer, JSONObject>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(mCreateParser==null){
					mCreateParser=new BackupCreateParser(getActivity());
					mCreateParser.setDialogShow(false);
				}
				// The listener is installed here, before the post in onPostExecute, so the parser
				// reports to this request's callbacks.
				mCreateParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<BackupData, Object>() {
					@Override
					public void onAsyncEnd(BackupData result, Object[] results, int tag) {
						LogUtil.showI(TAG+"---备份数据:"+(result==null?"":result.toString()));
						// Preferences are written before dataSet so that it redraws from the
						// server's new values; the backup time is also stored as the alert time.
						SharedPrefrenceUtil.getInstance().setInt("user_device_bk_count", result.getBkphonecount());
						SharedPrefrenceUtil.getInstance().setLong("user_last_bk_time", result.getTime());
						SharedPrefrenceUtil.getInstance().setLong("user_bk_alert_time", result.getTime());
						SharedPrefrenceUtil.getInstance().setInt("user_last_device_bk_contact_num", result.getCount());
						dataSet();
						NotifyDialog notify=new NotifyDialog(getActivity());
						notify.setOneButtonDialog(true);
						notify.setDialogTitle(getString(R.string.bk_successed));
						notify.setDialogContent(getString(R.string.bk_successed_content,result==null?"0":String.valueOf(result.getCount())));
						notify.show();
						lockInterface(false);
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
						// Failure only unlocks the screen; the stored status and the texts are
						// left as they were.
						lockInterface(false);
					}
				});
			}
			@Override
			protected JSONObject doInBackground(Object... params) {
				JSONObject obj=DeviceContactUtil.prepareUploadJSON(getActivity(),null,false, true);
				try {
					obj.put("force", isForce?1:0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A payload whose "contacts" array is empty becomes null, which onPostExecute
				// treats as a failed upload; a payload without that key is still sent.
				if(obj.has("contacts")){
					try {
						JSONArray arr=obj.getJSONArray("contacts");
						if(arr==null||arr.length()==0){
							obj=null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return obj;
			}
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// An empty payload posts nothing. It shows the failure toast, clears the rescan
				// flag that was set before the task, and unlocks the screen, which also stops the
				// animation.
				if(result==null){
					ToastUtil.showMsg(getString(R.string.contact_upload_failed));
					Constants.NEED_RESCAN=false;
					lockInterface(false);
					return;
				}
				getHTTP().postJson(Constants.ServiceURL.URL_CREATE_DEIVCE_CONTACT_BACKUP, result, mCreateParser);
			}
		}.execute();
	}
	
	private void playRotateAnime(){
		 Animation rotateAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress);
		mProgressCircle.startAnimation(rotateAnim);
		LogUtil.showE(TAG+"---playRotateAnime");
	}
	
	private void stopRotateAnime(){
		mProgressCircle.clearAnimation();
		LogUtil.showE(TAG+"---stopRotateAnime");
	}
	/**
	 * Enables or disables each control that could start another operation or leave the screen, and
	 * keeps lockBack in step for the key handler. Unlocking also stops the progress animation, but
	 * locking does not start it, so callers start it themselves.
	 */
	private void lockInterface(boolean lock){
		LogUtil.showE(TAG+"---lockInterface:"+lock);
		mAlertCBox.setEnabled(!lock);
		mBackupButton.setEnabled(!lock);
		mRestoreItemHolder.setEnabled(!lock);
		setEnableLeftFinish(!lock);
		lockBack=lock;
		if(!lock)stopRotateAnime();
	}
	
	/**
	 * Restore mode chosen on the selection screen. It is kept in a field because
	 * RestoreEndListener reads it to pick its message and its count source.
	 */
	private boolean restoreViaApp;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the restore screen that carries "entity_key" starts a
		// restore. A cancelled or other result unlocks the screen instead, and a confirmed result
		// without that extra leaves the screen as it is.
		if(resultCode==RESULT_OK&&requestCode==Constants.OpRequest.REQUEST_RESTORE_CONTACT_BACKUP){
			if(data.hasExtra("entity_key")){
				restoreViaApp=data.getBooleanExtra("function_mode", false);
				RestoreEndListener endListener=new RestoreEndListener();
				playRotateAnime();
				BackupData backup=(BackupData) data.getSerializableExtra("entity_key");
				JSONObject obj=new JSONObject();
				try {
					obj.put("id", backup.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProccessText.setText(getString(R.string.restoring));
				lockInterface(true);
				// When true, the id goes to the app-backup restore endpoint through
				// SyncContactParser in restore mode; when false, device contacts are restored
				// through RestoreDeviceContactParser. Both paths report to the same endListener.
				if(restoreViaApp){
					SyncContactParser appRParser=new SyncContactParser(getActivity());
					appRParser.setRestore(true);
					appRParser.setDialogShow(false);
					appRParser.setOnAsyncEndListener(endListener);
					getHTTP().postJson(Constants.ServiceURL.URL_RESTORE_CONTACT_BACKUP, obj, appRParser);
				}else{
					RestoreDeviceContactParser deviceRParser=new RestoreDeviceContactParser(getActivity());
					deviceRParser.setDialogShow(false);
					deviceRParser.setOnAsyncEndListener(endListener);
					getHTTP().postJson(Constants.ServiceURL.URL_RESTORE_DEVICE_CONTACT_BACKUP, obj, deviceRParser);
				}
			}
		}else{
			lockInterface(false);
		}
	}
	
	/**
	 * Shared callback for both restore paths. It unlocks the screen in either case and, on
	 * success, redraws the status area.
	 */
	public class RestoreEndListener implements AsyncAjax.OnAsyncEndListener<Object, Object>{
		@Override
		public void onAsyncEnd(Object result, Object[] results,int tag) {
			mProccessText.setText(getString(R.string.backup_max_hint));
			lockInterface(false);
			dataSet();
			NotifyDialog notify=new NotifyDialog(getActivity());
			notify.setDialogTitle(getString(R.string.bk_restore_successed));
			// The count reported is the distinct-contact cache size for an app restore and the
			// device contacts count for a device restore.
			notify.setDialogContent(getString(restoreViaApp?R.string.bk_restore_app_successed_content:R.string.bk_restore_device_successed_content,String.valueOf(restoreViaApp?getDistinctContactSize():DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity()))));
			notify.setOneButtonDialog(true);
			notify.show();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg,int tag) {
			mProccessText.setText(getString(R.string.bk_restore_failed));
			lockInterface(false);
		}
	}
	
	/**
	 * Reads the count from ContactManager's distinct-contact cache, for the app-restore success
	 * message.
	 */
	private int getDistinctContactSize(){
		return ContactManager.getInstance().getDistinctContactCache(getActivity());
	}
	
	/**
	 * Reports page views to Umeng analytics under TAG; onPause ends the same page.
	 */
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
		// While the screen is locked, the back key is consumed and ignored; otherwise it acts like
		// the left button and returns RESULT_OK before finishing.
		if(keyCode==KeyEvent.KEYCODE_BACK&&lockBack){
			LogUtil.showE(TAG+"---:禁用back");
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
