/*
 * Settings screen linking to About, account safety and new-message settings, with an app update
 * check and logout. Logout goes through a confirmation dialog. Its confirm button sends a message
 * to mHandler and resets ContactsHelper's instance, and the handler then tears down the session
 * and opens LoginActivity. Update checks run through UpdateUtil with this activity as listener,
 * and any non-empty message it reports is shown as a toast.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.main.ui.LoginActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.pinyinsearch.ContactsHelper;
import com.cloud.addressbook.util.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */
public class MoreSettingsActivity extends BaseTitleActivity implements View.OnClickListener,UpdateUtil.UpdateListener {

	protected static final String TAG = MoreSettingsActivity.class.getSimpleName();

	// UI
	private LinearLayout mAboutLayout;
	private LinearLayout mNewMessageLayout;
	private LinearLayout mAccountSafe;
	private LinearLayout mCheckUpdateLayout;
	private Button mExitButton;
	private NotifyDialog mNotifyDialog;
	private TextView mVersionText;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_settings_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}
	
	/**
	 * No response is handled here. Any exception thrown is printed and swallowed, so the local
	 * teardown in mHandler still continues.
	 */
	private void performUserLogout() {
		try{
			getFinalHttp().post(Constants.ServiceURL.URL_USER_LOGOUT, null);
		}catch(Exception e ){
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.more_settings);
		mAboutLayout = (LinearLayout) findViewById(R.id.about_app_layout);
		mExitButton = (Button) findViewById(R.id.exit_layout);
		mCheckUpdateLayout = (LinearLayout) findViewById(R.id.check_update_layout);
		mAccountSafe=(LinearLayout) findViewById(R.id.account_and_safe);
		mNewMessageLayout=(LinearLayout)findViewById(R.id.new_message_setting);
		mNotifyDialog = new NotifyDialog(getActivity());
		
		//实现点击事件
		mAccountSafe.setOnClickListener(this);
		mNewMessageLayout.setOnClickListener(this);
		mCheckUpdateLayout.setOnClickListener(this);
		
		mNotifyDialog.setDialogContent(R.string.make_sure_exit_app);
		mVersionText = (TextView) findViewById(R.id.version_code);
		// The version_name string resource is formatted into the current_version_name template.
		mVersionText.setText(getString(R.string.current_version_name, getString(R.string.version_name)));
		bindListener();
	}
	

	private void bindListener() {
		mAboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});

		mExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on every tap before the dialog is shown. Only the
				// right button acts; the left callback is empty.
				mNotifyDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

					@Override
					public void onRightDialogButtonClick() {//提交退出，将cookie置空，且跳转至登录界面
						// sendEmptyMessage only queues the message, so the ContactsHelper reset on
						// the next line runs before the handler's teardown.
						mHandler.sendEmptyMessage(1);
						
						ContactsHelper.getInstance().setInstanceNull();
					}

					@Override
					public void onLeftDialogButtonClick() {

					}
				});
				mNotifyDialog.show();
			}
		});
	}
	
	/**
	 * 清除指定sharepreference中的内容
	 */
	private void clearSharePrefrenceFile() {
		// Passes Constants.defaultReservationKeys as the keys to keep while clearing.
		SharedPrefrenceUtil.getInstance().clearValuesWithOut(Constants.defaultReservationKeys);
	}
	
	/**
	 * Built with no Looper argument while the activity is constructed, so it runs on the main
	 * thread. dispatchMessage ignores msg.what, so any message sent here triggers the full logout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The server logout is issued first, before any of the session state below is cleared.
			performUserLogout();
			SharedPrefrenceUtil.getInstance().setBoolean("async_im_group",false);
			SharedPrefrenceUtil.getInstance().clearCache();
			AddressBookApplication.getApplication().clearGroupBean();
			SharedPrefrenceUtil.getInstance().setBoolean("exit", false);
			AddressBookApplication.getApplication().setCookieID("");
			clearSharePrefrenceFile();
			// cookie_id is emptied after the bulk clear, so it ends empty whether or not it is one
			// of the reserved keys.
			SharedPrefrenceUtil.getInstance().setString("cookie_id", "");
			
			AddressBookApplication.getApplication().getActivityManager().exitAllActivity();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			IMManager.getInstance().logoutIMConnection();//退出im，断开im连接
			
			AddressBookApplication.getApplication().clearSecretKey();//退出登录后，清除密钥信息
			
			startActivity(intent);
			dismissBaseDialog();
		};
	};
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Each tap builds a new UpdateUtil that shows details and a loading state; its outcome
		// comes back through onUpdateFinished.
		case R.id.check_update_layout:
			UpdateUtil util = new UpdateUtil(getActivity());
			util.setShowDetail(true);
			util.setShowLoading(true);
			util.setUpdateListener(this);
			util.checkAppUpdate(this);
			break;
		case R.id.account_and_safe:
			intent.setClass(this,SafeAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.new_message_setting:
			intent.setClass(this,NewMessageSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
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

	@Override
	public void onUpdateFinished(String updateInfo) {
		// A null or empty update message shows nothing.
		if(!TextUtils.isEmpty(updateInfo))
		ToastUtil.showMsg(updateInfo);
	}

}
