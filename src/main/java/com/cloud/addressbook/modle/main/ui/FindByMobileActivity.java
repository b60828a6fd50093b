package com.cloud.addressbook.modle.main.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号找回密码：获取短信验证码（verifyType 3），填写验证码和新密码后重置
 */
public class FindByMobileActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = FindByMobileActivity.class.getSimpleName();
	private EditText mPhoneEditText, mCodeEditText, mPasswordEditText;
	private TextView mCodeText;
	private CountDownTimer mCDTimer;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_bymobile);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.find_by_mobile);
		mPhoneEditText = (EditText) findViewById(R.id.number_text);
		mCodeEditText = (EditText) findViewById(R.id.verify_code_et);
		mPasswordEditText = (EditText) findViewById(R.id.pwd_input_et);
		mCodeText = (TextView) findViewById(R.id.code_text);
		mCodeText.setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the code button and the submit button need a phone number first.
		if (TextUtils.isEmpty(mPhoneEditText.getText().toString().trim())) {
			ToastUtil.showMsg(R.string.input_phone_number);
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", "86 " + mPhoneEditText.getText().toString().trim());
			if (v.getId() == R.id.code_text) {
				obj.put("verifyType", 3);
				// 倒计时结束前不能再次获取
				mCodeText.setClickable(false);
				post(Constants.ServiceURL.URL_SMS, obj, true);
			} else if (TextUtils.isEmpty(mCodeEditText.getText())) {
				ToastUtil.showMsg(R.string.input_check_code_show);
			} else if (mPasswordEditText.getText().length() < 6) {
				ToastUtil.showMsg(R.string.password_is_too_short);
			} else {
				obj.put("verify", mCodeEditText.getText().toString().trim());
				obj.put("password", mPasswordEditText.getText().toString());
				post(Constants.ServiceURL.URL_FIND_PASSWORD, obj, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** isCode 为 true 时是获取验证码，否则是重置密码 */
	private void post(String url, JSONObject obj, final boolean isCode) {
		showBaseDialog();
		FinalHttp fh = new FinalHttp(this);
		fh.setEnableEncrypt(false);
		fh.postJson(url, obj, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissBaseDialog();
				JsonResultBean jsb = ResultUtil.parserJson(t.toString());
				boolean ok = ToastUtil.showMessage(getActivity(), jsb.getError(), true);
				// A code request starts the countdown when it succeeds and re-enables the button
				// on an error result.
				if (isCode) {
					if (ok) {
						countDown60s();
					} else {
						mCodeText.setClickable(true);
					}
				} else if (ok) {
					ToastUtil.showMsg(R.string.s2_reset_password_succ);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissBaseDialog();
				if (isCode) {
					mCodeText.setClickable(true);
				}
			}
		});
	}

	/**
	 * Runs for 60000 ms in 1000 ms ticks. The label shows whole seconds left, truncated, so 59999
	 * ms shows "59".
	 */
	private void countDown60s() {
		mCDTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mCodeText.setText(getString(R.string.check_number_cd, String.valueOf(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				mCodeText.setText(R.string.check_number);
				mCodeText.setClickable(true);
			}
		}.start();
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
	protected void onDestroy() {
		super.onDestroy();
		if (mCDTimer != null) {
			// Stops the timer so onTick and onFinish don't update views after the page is gone.
			mCDTimer.cancel();
		}
	}
}
