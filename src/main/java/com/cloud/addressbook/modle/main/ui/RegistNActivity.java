/*
 * Runs the registration screen, where the user enters a phone number, an SMS verification code and
 * a password. Tapping the code text opens a confirmation dialog, and its right button requests the
 * SMS code and starts a 60-second cooldown once the server accepts. The next button checks the
 * code with the server; a successful result may carry a secretkey, which is stored in the
 * application, and a login_key, which is sent as a header while uploading the password and device
 * data. When that upload ends, InputNameActivity opens. Flags set along the way are reported to
 * analytics in onDestroy unless registration finished.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.PasswordParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DeviceInfoUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.ToolsUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码(注册)
 */
public class RegistNActivity extends BaseTitleActivity implements
		View.OnClickListener, NotifyDialog.OnButtonClickLinstener {
	protected static final String TAG = "RegistNActivity";
	private Intent inComing;
	private EditText mPwInputEt, mVerificationCodeEt, mPhoneEditText;
	private Button mRegistButton;
	private TextView mCountryCodeText, mCodeText;
	private NotifyDialog mNotifyDialog;
	/** 验证码倒计时 */
	private CountDownTimer mCDTimer;
	/**
	 * True from the moment a code request is confirmed until the countdown finishes or
	 * restoreEffect runs; while true, further confirmations send nothing.
	 */
	private boolean timerCD;
	/**返回键退出方式统计*/
	private boolean exitByClickBackupBtn = false;
	/**是否了解用户协议*/
	private boolean knowAppProtocol = false;
	
	/** 验证码发送结果 */
	private boolean vertifyCodeSendResult = false;
	/** 注册结果 */
	private boolean registResult = false;
	
	/**
	 * Built only in onDestroy, and only when registration did not finish.
	 */
	private Map<String,Object> kv ;
	
	/**功能模式标记*/
	private boolean performBind;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_layout_n);
	}

	@Override
	protected void leftButtonClick() {
		// Only records that the title-bar back button was used, for the failure report in
		// onDestroy.
		exitByClickBackupBtn = true;
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(getText(R.string.rigest));
		
		mNotifyDialog = new NotifyDialog(getActivity());
		mNotifyDialog.setButtonOnClick(this);

		mCountryCodeText = (TextView) findViewById(R.id.area_code_text);
		mCodeText = (TextView) findViewById(R.id.code_text);
		mPwInputEt = (EditText) findViewById(R.id.pwd_input_et);
		mVerificationCodeEt = (EditText) findViewById(R.id.verify_code_et);
		mPhoneEditText = (EditText) findViewById(R.id.number_text);
		mRegistButton = (Button) findViewById(R.id.next_btn);
		// Copies the country code currently shown into this activity's own Intent under "cncode",
		// so later readers of getIntent() can see it.
		getIntent().putExtra("cncode", mCountryCodeText.getText().toString());
		readData();
		bindListener();
	}

	private void readData() {
		inComing = getIntent();
		// The phone field may be pre-filled by the caller.
		if (inComing.hasExtra("str_value_key")) {
			mPhoneEditText.setText(inComing.getStringExtra("str_value_key"));
		}
		
		if (inComing.hasExtra("function_mode")) {
			// Stays false when the extra is absent; the value is forwarded unchanged to
			// InputNameActivity.
			performBind = inComing.getBooleanExtra("function_mode", false);
		} 
	}

	private void bindListener() {
		mRegistButton.setOnClickListener(this);
		mCodeText.setOnClickListener(this);
		findViewById(R.id.info_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AppProtocolActivity.class);
						intent.putExtra(getIntentValueTag(), ConfigFile
								.getInstance().getService_rule());
						startActivity(intent);
						// Set as soon as the protocol page is opened, whether or not the user
						// reads it.
						knowAppProtocol = true;
					}
				});
		mPhoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The colour only changes to white here and never changes back; it does not gate
				// clicks, since onClick checks emptiness only.
				if (CheckUtil.isValidPhoneNumber(s.toString())) {
					mRegistButton.setTextColor(getResources().getColor(
							R.color.white));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Fields are checked in order: phone, code, password. The first empty one shows a
			// toast and stops; the phone format is not checked here.
			if (TextUtils.isEmpty(mPhoneEditText.getText())) {
				ToastUtil.showMsg(getResources().getText(
						R.string.input_phone_number));
			} else if (TextUtils.isEmpty(mVerificationCodeEt.getText())) {
				ToastUtil.showMsg(getResources().getString(
						R.string.input_check_code_show));
			}else if (TextUtils.isEmpty(mPwInputEt.getText())) {
				ToastUtil.showMsg(getResources().getText(
						R.string.password_is_null));
			} else {
				verifyRegisterCode();
			}
			break;
		case R.id.code_text:
			if (TextUtils.isEmpty(mPhoneEditText.getText())) {
				ToastUtil.showMsg(getResources().getText(
						R.string.input_phone_number));
			} else {
				// Shows a two-button confirmation with the number instead of sending at once; the
				// request goes out only from onRightDialogButtonClick.
				mNotifyDialog.setOneButtonDialog(false);
				mNotifyDialog.setDialogTitle(getResources().getText(
						R.string.confirmation_Number).toString());
				mNotifyDialog.setDialogContent(getResources().getText(
						R.string.send_with_number).toString()
						+ "\n"
						+ mCountryCodeText.getText().toString()
						+ " "
						+ ToolsUtil.getNewNumber(mPhoneEditText.getText()
								.toString()));
				mNotifyDialog.show();
			}
			break;

		default:
			break;
		}
	}

	private void countDown60s() {
		// 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds by integer
		// division, so 59400 ms remaining displays "59".
		mCDTimer = new CountDownTimer(60000, 1000) {

			public void onTick(long millisUntilFinished) {
				mCodeText.setText(getString(R.string.check_number_cd,
						String.valueOf(millisUntilFinished / 1000)));
			}

			public void onFinish() {
				timerCD = false;
				mCodeText.setText(getText(R.string.check_number));
				mCodeText.setClickable(true);
			}
		}.start();
	}

	/**
	 * Resets the code button after a failed send and on destroy; the null check is needed because
	 * the timer exists only after the first successful send.
	 */
	private void restoreEffect() {
		if (mCDTimer != null) {
			mCDTimer.cancel();
		}
		timerCD = false;
		mCodeText.setText(getText(R.string.check_number));
		mCodeText.setClickable(true);
	}

	@Override
	public void onLeftDialogButtonClick() {
	}

	@Override
	public void onRightDialogButtonClick() {
		// A second confirmation during the cooldown only logs.
		if (timerCD) {
			LogUtil.showI("RegistNActivity---timer is cooling down");
		} else {
			// The button is disabled and timerCD is set before the response arrives, so repeated
			// taps during the request cannot send twice; both callbacks dismiss the progress
			// dialog shown here.
			mCodeText.setClickable(false);
			requestVerifyCode();
			timerCD = true;
			getDialog().show();
		}
	}

	private void requestVerifyCode() {
		JSONObject obj = new JSONObject();

		try {
			// The '+' is stripped and a space is inserted, so "+44" with "7700900123" becomes "44
			// 7700900123".
			String number = mCountryCodeText.getText().toString()
					.replace("+", "")
					+ " "
					+ mPhoneEditText.getText().toString();
			// The formatted number is saved before the request, so it is stored even if sending
			// fails.
			SharedPrefrenceUtil.getInstance().setString("binded_phone",
					CheckUtil.formatRegionWithPhoneNumber(mCountryCodeText.getText().toString(), mPhoneEditText.getText().toString().trim()));
			obj.put("mobile", number);
			obj.put("verifyType", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		FinalHttp fh = new FinalHttp(this);
		fh.setEnableEncrypt(false);
		fh.postJson(Constants.ServiceURL.URL_SMS, obj, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JsonResultBean jsb = ResultUtil.parserJson(t.toString());
				// Error 0 starts the cooldown and marks the send as successful; any other code
				// shows a message for that code and re-enables the button at once.
				if (jsb.getError() == 0) {
					countDown60s();
					vertifyCodeSendResult = true;
				} else {
					ToastUtil.showMessage(getActivity(), jsb.getError(), true);
					restoreEffect();
				}
				getDialog().dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure also resets the button, so the user can ask again without
				// waiting.
				restoreEffect();
				getDialog().dismiss();
				vertifyCodeSendResult = false;
			}
		});
	}
	
	/**
	 * Unlike the SMS request and the password upload, the mobile sent here has no country-code
	 * prefix.
	 */
	private void verifyRegisterCode() {
		getDialog().show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("verify", mVerificationCodeEt.getText().toString());
			jsonObject.put("mobile", mPhoneEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp(this);
		fh.setEnableEncrypt(false);
		fh.postJson(Constants.ServiceURL.URL_VERIFY_CODE, jsonObject,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JsonResultBean jsb = ResultUtil.parserJson(t);
						// The key handling runs only when ToastUtil.showMessage returns true for
						// the returned error code.
						if (ToastUtil.showMessage(getActivity(),
								jsb.getError(), true)) {
							// 秘钥设定
							try {
								String secretkey;
								// Each key is optional: a missing secretkey or login_key just
								// skips its step, and a parse error is printed while the progress
								// dialog is still dismissed below.
								JSONObject jsonObject = new JSONObject(jsb.getResult());
								if (jsonObject.has("secretkey")) {
									secretkey = jsonObject.getString("secretkey");
									
									((AddressBookApplication) getActivity()
											.getApplication()).setSecretkey(secretkey);
								} 
								
								if (jsonObject.has("login_key")) {
									String  login_key = jsonObject.getString("login_key");
									// The password upload starts only when the server returned a
									// login_key, and that key is then also kept in this activity's
									// Intent.
									uploadPassword(login_key);
									getIntent().putExtra("login_key", login_key);
								} 
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						getDialog().dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						getDialog().dismiss();
					}
				});
	}
	
	
	/**
	 * Sends the password, the country-prefixed mobile, and the device and IMEI values from
	 * DeviceInfoUtil; loginKey authorises the request as a header.
	 */
	private void uploadPassword(String loginKey) {
		String url = Constants.ServiceURL.URL_REGIST;
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("password", mPwInputEt.getText().toString());
			jsonObject.put(
					"mobile",
					mCountryCodeText.getText().toString().replace("+", "") + " "
							+ mPhoneEditText.getText().toString());
			jsonObject.put("device",DeviceInfoUtil.getDevice());
			jsonObject.put("imei",DeviceInfoUtil.getImei());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty map, so only the JSON body is posted.
		HashMap<String, String> map = new HashMap<String, String>();
		getIntent().putExtra("phone_number", mPhoneEditText.getText().toString());// PasswordParser 从 Intent 读取号码
		// The header is added to the FinalHttp returned by getFinalHttp, not to a fresh instance
		// as in the other requests.
		getFinalHttp().addHeader("login_key", loginKey);
		PasswordParser pp = new PasswordParser(getActivity());
		getFinalHttp().postJsonAndFile(url,jsonObject,map,pp);
		pp.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String,Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// On completion, all IM conversation messages are cleared before moving to the
				// name-input screen; registResult switches onDestroy to the success log.
				IMManager.getInstance().deleteAllConversationMsg();
				Intent intent = new Intent(getActivity(), InputNameActivity.class);
				intent.putExtra("function_mode", performBind);
				startActivity(intent);
				registResult = true;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng and TalkingData page timing is tracked under TAG; onPause closes each session
		// opened here.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		TCAgent.onPageStart(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		TCAgent.onPageEnd(this, TAG);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop updating views of a destroyed activity.
		restoreEffect();
		super.onDestroy();
		if (!registResult) {
			kv = new HashMap<String, Object>();
			// An empty field is recorded as the integer resource id of unfilled_content, not its
			// text.
			kv.put("手机号码", TextUtils.isEmpty(mPhoneEditText.getText().toString()) ? R.string.unfilled_content:mPhoneEditText.getText().toString());
			kv.put("验证码", TextUtils.isEmpty(mVerificationCodeEt.getText().toString()) ? R.string.unfilled_content:mVerificationCodeEt.getText().toString());
			// 密码不外传，只记录是否已填写
			kv.put("密码",TextUtils.isEmpty(mPwInputEt.getText().toString())? R.string.unfilled_content:"******");
			
			kv.put("是否查看过用户协议", knowAppProtocol ? "Y":"N");
			kv.put("是否通过点击返回键退出页面", exitByClickBackupBtn ? "Y" : "N");
			kv.put("是否成功发送验证码", vertifyCodeSendResult ? "Y" : "N");
		
			/*场景使用TalkingData统计*/
			TCAgent.onEvent(this, "RegistFailed", "AndroidPlatform", kv);
			
			// The phone and code are logged as typed; the password is shown only as a mask or as
			// blank.
			LogUtil.showE("注册失败==\n"
					+"手机号码："+mPhoneEditText.getText().toString()+"\n"
					+"验证码："+mVerificationCodeEt.getText().toString()+"\n"
					+"密码："+(TextUtils.isEmpty(mPwInputEt.getText().toString()) ? "" : "******")+"\n"
					+ "是否查看过用户协议："+knowAppProtocol+"\n"
					+ "是否通过点击返回键退出页面："+exitByClickBackupBtn + "\n"
					+ "是否成功发送验证码："+vertifyCodeSendResult + "\n"
					+ "是否成功注册："+registResult+"\n");
			
		}else {
			LogUtil.showI("注册成功,app服务协议查看状态："+knowAppProtocol);
		}
	}
}
