/*
 * Reminds the user to back up contacts at most once every BACKUP_TIME_GAP days, for as long as the
 * reminder preference is on. initDefaultBackFlags seeds the flag and a start time once.
 * checkLastBackup compares the stored time with now and shows a dialog. Dismissing that dialog
 * moves the stored time forward.
 */
package com.cloud.addressbook.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cloud.addressbook.R;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.discovery.backup.BackupManageActivity;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.Date;

/**
 * 未备份提醒
 */
public class AppAlertUtil {
	
	protected static final String TAG = AppAlertUtil.class.getSimpleName();
	public static final int BACKUP_TIME_GAP=14;
	/**
	 * Kept between calls so that a second checkLastBackup call sees a reminder still on screen and
	 * does not stack another dialog on it.
	 */
	private NotifyDialog mDialog;
	 /**
	 * Singleton instance of this class 
	 */
    private static AppAlertUtil instance = null;
    private AppAlertUtil(){
    	
    }
    /**
	 * 获得单例
	 */
    public static AppAlertUtil getInstance(){
		if (instance == null) {
			instance = new AppAlertUtil();
		}
		return instance;
    }
    
	public boolean needInformBackup(){
		return SharedPrefrenceUtil.getInstance().getBoolean("user_backup_alert");
	}
	/**
	 * 距上次提醒已满14天时，提示用户立即备份联系人。
	 * @param ac
	 */
	public void checkLastBackup(final Activity ac){
		if(!needInformBackup()){
			return;
		}
		
		if(mDialog != null&&mDialog.isShowing()){
			return;
		}
		
		long lastBkTime=SharedPrefrenceUtil.getInstance().getLong("user_bk_alert_time");
		int gap=DateUtil.getBetweenDay(new Date(lastBkTime), new Date());
		// Example: with a stored time 20 days ago the gap is 20, so the dialog opens; at 13 days
		// the method only logs and returns.
		if(gap>=BACKUP_TIME_GAP){
			LogUtil.showI(TAG+"---:大于等于"+BACKUP_TIME_GAP+"天===>"+gap);
			mDialog=new NotifyDialog(ac);
			mDialog.setDialogContent(ac.getString(R.string.bk_app_notify_content));
			mDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
				
				@Override
				public void onRightDialogButtonClick() {
					Intent intent=new Intent(ac,BackupManageActivity.class);
					ac.startActivity(intent);
					mDialog.dismiss();
				}
				
				@Override
				public void onLeftDialogButtonClick() {
				}
			});
			
			// Every dismissal, including the one after opening the backup screen, stores now as
			// the reminder time, so the next prompt waits another BACKUP_TIME_GAP days.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					//保存当前的时间作为点击关闭时间
					SharedPrefrenceUtil.getInstance().setLong("user_bk_alert_time", new Date().getTime());
				}
			});
			
			mDialog.show();
		}else{
			LogUtil.showE(TAG+"---:小于"+BACKUP_TIME_GAP+"天===>"+gap);
		}
	}
	/**
	 * 尚未设置过时，默认开启备份提醒
	 */
	public void initDefaultBackFlags(){
		// Seeding happens only while the flag key is absent, so a reminder the user has turned off
		// stays off.
		if(!SharedPrefrenceUtil.getInstance().containsKey("user_backup_alert"))
		{
			//打开
			SharedPrefrenceUtil.getInstance().setBoolean("user_backup_alert",true);
			//保存当前的时间
			if(SharedPrefrenceUtil.getInstance().getLong("user_bk_alert_time")<=0){
				// Starting the clock at first setup delays the first prompt by BACKUP_TIME_GAP
				// days; otherwise a time of zero would count from the epoch and prompt at once.
				SharedPrefrenceUtil.getInstance().setLong("user_bk_alert_time", new Date().getTime());
			}
		}
	}
}
