package com.cloud.addressbook.modle.main.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.UpdataContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.UploadingAnimView;
import com.common.im.inter.LoginCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

/**
 * Uploads the device contacts, shows read progress, then logs in to the chat service and moves to
 * the main tab screen.
 */
@Deprecated
public class UpdataContactsActivity extends BaseTitleActivity {

	private static final int READ_START = 0;
	private static final int READ_PROGRESS = 1;
	private static final int READ_END = 2;
	private static final int SAVE_END = 3;

	private Button mButton;
	private TextView mProgressText;
	private TextView mUploadNote;
	
	private int mTotal=0;
	private ProgressBar mProgressBar;
	private LinearLayout mProgressHolder;
	private UploadingAnimView mUav;
	private UpdataContactParser mUpdataContactParser;
	protected static final String TAG = "UpdataContactsActivity";
	private NotifyDialog mDialog;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.updata_contacts_layout);
	}
	@Override
	protected void leftButtonClick() {
		
	}
	@Override
	protected void rightButtonClick() {
		
	}
	@Override
	protected void initView() {
		setLeftAndRightButtonIsVisibale(false, false);
		setBaseTitle(R.string.sync_contacts_on_cloud);
		mButton = (Button) findViewById(R.id.submit_contacts);
		mProgressBar = (ProgressBar) findViewById(R.id.horizontal_pb);
		mProgressText = (TextView) findViewById(R.id.progress_tv);
		mProgressHolder = (LinearLayout) findViewById(R.id.progress_holder);
		mUav = (UploadingAnimView) findViewById(R.id.upload_anim_view);
		mUploadNote = (TextView) findViewById(R.id.tv_upload_note);
		mUav.setDataDirection(0);
		mUpdataContactParser = new UpdataContactParser(getActivity());
		mUpdataContactParser.setDialogShow(false);
		
		mDialog = new NotifyDialog(getActivity());
		mDialog.setDialogContent(R.string.char_sever_login_failure);
		
		bindListener();
		
		
		mDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
			
			@Override
			public void onRightDialogButtonClick() {
				loginChatSever();
			}
			
			@Override
			public void onLeftDialogButtonClick() {
				//「退出登录」结束现有的所有Activity，显示LoginActivity。
				AddressBookApplication.getApplication().getActivityManager().exitAllActivity();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		
		
	}
	/**
	 * Both login outcomes, success (1) and failure (0), lead to the main tab screen, so a failed
	 * chat login does not keep the user here.
	 */
	private Handler cHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				toBaseActivity();
				break;
			case 1:
				toBaseActivity();
				break;
			}
			
		};
		private void toBaseActivity() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainTabActivity.class);
			startActivity(intent);
			finish();
			dismissBaseDialog();
		}
	};
	
	/**
	 * With no stored user id nothing happens: no dialog is shown and no message reaches cHandler,
	 * so the screen stays where it is.
	 */
	private void loginChatSever() {
		String userId = SharedPrefrenceUtil.getInstance().getString("user_id");
		if (!TextUtils.isEmpty(userId)) {
			showBaseDialog();
			// 创建连接
			IMManager.getInstance().loginIMService(userId,
					AddressBookApplication.getApplication().getCookieID(), new LoginCallBack() {

						@Override
						public void onSuccess() {
							LogUtil.showI(getTagName() + "---onSuccess");
							cHandler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							LogUtil.showI(getTagName() + "---onFailure:" + strMsg);
							cHandler.sendEmptyMessage(0);
						}
					});
		}
	}
	
	
	
	

	private void bindListener() {
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUploadNote.setText(getActivity().getResources().getString(R.string.upload_note));
				mUploadNote.setTextColor(getActivity().getResources().getColor(R.color.f));
				// The button stays disabled until READ_END re-enables it, so a second upload
				// cannot start while one is running.
				mButton.setEnabled(false);
				mProgressHolder.setVisibility(View.VISIBLE);
				
				new AsyncTask<Integer, Integer, Object>(){

					@Override
					protected Object doInBackground(Integer... params) {
						// Builds the upload JSON off the main thread; only the result is used back
						// on the UI thread in onPostExecute.
						return DeviceContactUtil.prepareUploadJSON(UpdataContactsActivity.this.getActivity(), null, true, false);
					}
					@Override
					protected void onPostExecute(Object result) {
						if (result != null) {
							FinalHttp mFinalHttp = new FinalHttp(UpdataContactsActivity.this.getActivity());
							mFinalHttp.postJsonAndStream(Constants.ServiceURL.URL_COTACTS_UPLOAD, (JSONObject)result,
									new HashMap<String, InputStream>(), mUpdataContactParser);
						} else {
							// A null upload payload sends SAVE_END, so the screen goes on to the
							// chat login just as after a successful upload.
							mHanlder.sendEmptyMessage(SAVE_END);
						}
					}
					
				}.execute();
			}
		});
		
		
		mUpdataContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

			@Override
			public void onAsyncEnd(Object result, Object[] results, int tag) {
				// The first entry of results is expected to be a Long refresh time; it is stored
				// as the last contact sync time before the success message is sent.
				long refreshTime = (Long) results[0];
				SharedPrefrenceUtil instance = SharedPrefrenceUtil.getInstance();
				instance.setLong(SharedPrefrenceUtil.getInstance().getSyncContactTimeKey(), refreshTime);
				mHanlder.sendEmptyMessage(SAVE_END);// 上传成功
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				mProgressHolder.setVisibility(View.GONE);
				mButton.setEnabled(true);
			}
		});

		mUpdataContactParser.setDataInsertListener(new UpdataContactParser.ContactInsertListener() {
			// Holds the size given to onStart so each progress message can carry the total as its
			// second argument.
			int readValue;
			@Override
			public void onStart(int size) {
				// The bar's maximum is the contact count plus ten percent, e.g. 200 contacts give
				// a max of 220, so reading alone never fills it; only SAVE_END sets it to full.
				int number = (int) (size * 0.1);
				Message msg = mHanlder.obtainMessage();
				msg.what = READ_START;
				msg.arg1 = 0;
				msg.arg2 = size;
				readValue = size;
				mTotal = number + size;
				mHanlder.sendMessage(msg);
			}

			@Override
			public void onProgress(int number) {
				Message msg = mHanlder.obtainMessage();
				msg.what = READ_PROGRESS;
				msg.arg1 = number;
				msg.arg2 = readValue;
				mHanlder.sendMessage(msg);
			}

			@Override
			public void onFinish(int count) {
				Message msg = mHanlder.obtainMessage();
				msg.what = READ_END;
				msg.arg1 = count;
				msg.arg2 = count;
				mHanlder.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case READ_START:
				// The animation is stopped before starting so a repeated READ_START does not stack
				// a second run.
				mUav.stopAnim();
				mUav.startAnim();
				mProgressBar.setMax(mTotal);
				mProgressText.setText(String.format("(%s/%s)", msg.arg1, msg.arg2));
				break;
			case READ_PROGRESS:
				mProgressBar.setProgress(msg.arg1);
				mProgressText.setText(String.format("(%s/%s)", msg.arg1, msg.arg2));
				break;
			case READ_END:
				mProgressText.setText(getString(R.string.upload_progress_hint_with_etc));
				mButton.setEnabled(true);
				break;
			case SAVE_END:
				
				// The bar is filled to its maximum here because the read progress alone stops
				// short of it.
				mProgressBar.setProgress(mProgressBar.getMax());
				mUav.stopAnim();
				loginChatSever();
				break;
			}
		}
	};
	private String getRegisteredPhoneNumber() {
		return SharedPrefrenceUtil.getInstance().getString("phone_number");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
