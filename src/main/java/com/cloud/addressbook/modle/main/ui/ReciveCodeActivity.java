/*
 * Handles the SMS verification-code step, in one of two modes chosen by the "function_mode" extra.
 * In rebind mode the code goes to the rebind endpoint through the shared client and mRebindParser.
 * On success the database name, stored phone number and bound-phone string change and the user
 * returns to SafeAccountActivity. Otherwise the code goes to the verify endpoint on an unencrypted
 * client, which saves login_key into the launching intent and secretkey into the application and
 * forwards that intent to PasswordActivity. A 60-second countdown keeps the resend link inert, and
 * an SMS receiver fills the code field with any all-digit message.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.ReBindUserParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.broadcast.SmsBroadcastReceiver;
import com.cloud.addressbook.modle.mine.SafeAccountActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.ToolsUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciveCodeActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	protected static final String TAG = ReciveCodeActivity.class.getSimpleName();

	private TextView mNumberTextView;
	/**
	 * Country code from the "cncode" extra; after a successful rebind every '+' in it is removed.
	 */
	private String mPhonecode;
	private String mNumber;
	private EditText mCodeEditText;
	private Button mRigestButton;
	private TextView mCodeTitleTextView;
	private TextView mCountDownTxt;
	/**
	 * From the "function_mode" extra, default false; true selects the rebind endpoint on submit
	 * and verifyType 2 on resend.
	 */
	private boolean isChangeBind;
	private SmsBroadcastReceiver mSMSBroadcastReceiver;
	private CountDownTimer mCountDown;
	private ReBindUserParser mRebindParser;
	/**
	 * Broadcast action for incoming SMS that the receiver is registered for in onStart.
	 */
	private static final String ACTION="android.provider.Telephony.SMS_RECEIVED";
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recive_code_layout);
	}
	
	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getText(R.string.input_check_code_title));
		mNumber = getIntent().getStringExtra("phone_number");
		mPhonecode = getIntent().getStringExtra("cncode");
		isChangeBind = getIntent().getBooleanExtra("function_mode", false);
		mNumberTextView = (TextView) findViewById(R.id.number_textview);
		mCodeTitleTextView = (TextView) findViewById(R.id.code_title_text);
		mCodeTitleTextView.setText(getColorString(getResources().getText(R.string.send_code_allready)));
		// Shows the country code, a space and the number as formatted by ToolsUtil.getNewNumber;
		// resendVertifyCode later sends this same displayed text as the mobile value.
		mNumberTextView.setText(mPhonecode + " " + ToolsUtil.getNewNumber(mNumber));
		mCodeEditText = (EditText) findViewById(R.id.code_edittext);
		mRigestButton = (Button) findViewById(R.id.regist_button);
		mCountDownTxt = (TextView) findViewById(R.id.textView);
		mRebindParser = new ReBindUserParser(getActivity());

		bindListener();
		// The countdown starts as soon as the screen opens, so the resend link stays inert for the
		// first 60 seconds.
		countDown60s();
	}

	private void countDown60s() {
		// Clearing the listener makes the resend text inert while counting. onFinish attaches it
		// again, so a new timer starts only after the previous one has finished, and mCountDown
		// holding only the latest timer is enough for onDestroy to cancel.
		mCountDownTxt.setOnClickListener(null);
		mCountDown = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the remainder, so 59400 ms left shows "(59)".
				mCountDownTxt.setText("(" + millisUntilFinished / 1000 + ")重新获取验证码");
			}
			@Override
			public void onFinish() {
				mCountDownTxt.setText("(" + 0 + ")重新获取验证码");
				// 字体颜色
				SpannableString ss = new SpannableString("(0)重新获取验证码");
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.c1));
				// Indices 5 to 10 cover the last five characters of this ten-character text; they
				// are coloured with c1 once the link becomes clickable.
				ss.setSpan(span, 5, 10, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
				mCountDownTxt.setText(ss);
				mCountDownTxt.setOnClickListener(ReciveCodeActivity.this);
			}
		};
		mCountDown.start();
	}

	private void bindListener() {
		mRigestButton.setOnClickListener(this);
		// Runs when the rebind request succeeds.
		mRebindParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// replace strips every '+', not only a leading one; "+86" becomes "86" before it
				// is stored and passed on.
				if (mPhonecode.startsWith("+")) {
					mPhonecode = mPhonecode.replace("+", "");
				}
				// 重新绑定成功修改id 和电话
				DBHelper.getInstance(ReciveCodeActivity.this.getActivity()).updateDBName(mNumber);
				SharedPrefrenceUtil.getInstance().setString("phone_number", mNumber);
				SharedPrefrenceUtil.getInstance().setString("binded_phone", CheckUtil.formatRegionWithPhoneNumber(mPhonecode, mNumber));

				Intent intent = new Intent();
				intent.putExtra("phone_number", mNumber);
				intent.putExtra("cncode", mPhonecode);
				intent.setClass(getActivity(), SafeAccountActivity.class);
				// CLEAR_TOP removes the activities above an existing SafeAccountActivity in the
				// task, so this screen closes on return.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ToastUtil.showMsg(getString(R.string.rebind_successed));
				startActivity(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg, int tag) {

			}
		});
		mCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the submit button only while the code field holds text.
				mRigestButton.setEnabled(unlockBtn());
			}

			private boolean unlockBtn() {
				boolean hasContent = !TextUtils.isEmpty(mCodeEditText.getText());
				return hasContent;
			}
		});
	}

	private SpannableStringBuilder getColorString(CharSequence str) {
		// Uses the same 5-to-10 range as the countdown text; str must have at least ten characters
		// or setSpan throws.
		int first = 5;
		int end = 10;
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c1)), first, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_button:
			postHTTP();
			break;
		// The countdown text gets this listener only in onFinish, so this branch runs only after
		// the timer has ended.
		case R.id.textView:
			resendVertifyCode();
			break;
		}
	}
	
	//注册界面post信息到服务器
	private void postHTTP() {
		if (TextUtils.isEmpty(mCodeEditText.getText())) {
			ToastUtil.showMsg(getResources().getString(R.string.input_check_code_show));
		}else {
			JSONObject jsonObject = new JSONObject();
			try {
				// The code is trimmed; mobile is the raw phone_number extra without the country
				// code.
				jsonObject.put("verify", mCodeEditText.getText().toString().trim());
				jsonObject.put("mobile", getIntent().getStringExtra("phone_number"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading dialog is shown before either request; the verify callbacks dismiss it
			// on both success and failure.
			getDialog().show();
			if (isChangeBind) {
				getFinalHttp().postJson(Constants.ServiceURL.URL_REBIND_USER_PHONE_OR_EMAIL, jsonObject, mRebindParser);
			}else {
				FinalHttp ft = new FinalHttp(this);
				// A separate FinalHttp instance with encryption turned off handles the verify
				// call, unlike the shared client used for rebind.
				ft.setEnableEncrypt(false);
				ft.postJson(Constants.ServiceURL.URL_VERIFY_CODE, jsonObject, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
						// Moves on only when showMessage returns true for the returned error code.
						if (ToastUtil.showMessage(getActivity(),jsonResultBean.getError(), true)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jsonResultBean.getResult());
								// The launching intent is reused, so its phone_number and cncode
								// extras reach the next screen together with login_key.
								Intent intent = getIntent();
								if (jsonObject.has("login_key")) {
									intent.putExtra("login_key", jsonObject.getString("login_key"));
								}
								if (jsonObject.has("secretkey")) {
									((AddressBookApplication)getActivity().getApplication()).setSecretkey(jsonObject.getString("secretkey"));
								}
								if (isChangeBind) {
									intent.putExtra("phone_number", mNumber);
									intent.putExtra("cncode", mPhonecode);
									intent.setClass(getActivity(), SafeAccountActivity.class);
								}else {
									intent.setClass(getActivity(), PasswordActivity.class);
								}
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						getDialog().dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo,strMsg);
						getDialog().dismiss();
					}

				});
			}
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
	protected void onStart() {
		super.onStart();
		LogUtil.showE("on start");
		// The receiver is registered on the first onStart only and unregistered in onDestroy.
		if (mSMSBroadcastReceiver == null) {
			mSMSBroadcastReceiver = new SmsBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(ACTION);
			// The highest filter priority puts this receiver first when the SMS broadcast is
			// delivered in order.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mSMSBroadcastReceiver, intentFilter);
		}
		// Each onStart sets a new listener that replaces the previous one; only all-digit messages
		// are copied into the code field, which in turn re-runs the button-enabling watcher.
		mSMSBroadcastReceiver.setmMessageListener(new SmsBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				if (CheckUtil.isPureNumStr(message)) {
					mCodeEditText.setText(message);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSMSBroadcastReceiver);
		// Cancelling stops further tick and finish callbacks from updating views of the destroyed
		// screen.
		mCountDown.cancel();
	}

	private void resendVertifyCode() {
		getDialog().show();
		JSONObject jsonObject = new JSONObject();
		String number;
		try {
			number = mNumberTextView.getText().toString();
			jsonObject.put("mobile", number);
			// verifyType is 2 when rebinding and 1 otherwise.
			jsonObject.put("verifyType", isChangeBind ? 2 : 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FinalHttp ft = new FinalHttp(this);
		ft.setEnableEncrypt(false);
		ft.postJson(Constants.ServiceURL.URL_SMS, jsonObject, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				JsonResultBean jsonResult = ResultUtil.parserJson(o.toString());
				if (jsonResult.getError() == 0) {
					// Resets the base text colour before the new countdown replaces the spanned
					// text that onFinish set.
					mCountDownTxt.setTextColor(getResources().getColor(R.color.f));
					countDown60s();
				} else {
					ToastUtil.showMessage(getActivity(), jsonResult.getError(), true);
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

}
