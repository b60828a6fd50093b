/*
 * Runs the password step of sign-up: the user enters a password twice, and once it passes the
 * checks it is posted to the registration endpoint. The post carries the phone number and device
 * details and sends the login_key extra as a header. The cncode, phone_number and login_key extras
 * come from the launching intent, which ReciveCodeActivity fills and forwards. On success the user
 * goes to InputNameActivity and bindThirdAccount posts the saved platform id and user name to the
 * user-info edit endpoint.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.PasswordParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.DeviceInfoUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseTitleActivity  implements View.OnClickListener{
	/**
	 * Also used as the page name reported to the analytics agent in onResume and onPause.
	 */
	protected static final String TAG = PasswordActivity.class.getSimpleName();
	private TextView mPhoneTextView;
	private EditText mPasswordEditText;
	private EditText mRepeatEditText;
	private Button mCompeletButton;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.password_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getText(R.string.set_password));
		mPasswordEditText=(EditText) findViewById(R.id.password_edittext);
		mRepeatEditText=(EditText) findViewById(R.id.repeat_password_edittext);
		mCompeletButton=(Button) findViewById(R.id.compelet_button);
		mCompeletButton.setOnClickListener(this);
		mPhoneTextView=(TextView) findViewById(R.id.phone_text);
		// Shows the country code and number from the intent separated by a space, e.g. "+86" and
		// "12345" display as "+86 12345".
		mPhoneTextView.setText(getIntent().getStringExtra("cncode")+" "+getIntent().getStringExtra("phone_number"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.compelet_button:
			// Checks run in order and stop at the first failure: empty password, then fewer than
			// six characters (a five-character entry shows the length toast), then an empty
			// confirmation, then a mismatch between the two fields.
			if ( TextUtils.isEmpty(mPasswordEditText.getText())) {
				ToastUtil.showMsg(R.string.input_password);
			}else if(mPasswordEditText.getText().length()<6) {
				ToastUtil.showMsg(R.string.max_password_shouw);
			}else if (TextUtils.isEmpty(mRepeatEditText.getText())) {
				ToastUtil.showMsg(R.string.input_sure_password);
			}else if (!mRepeatEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
				ToastUtil.showMsg(R.string.compare_password);
			}else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("password", mPasswordEditText.getText().toString());
					// The server gets the country code with every '+' removed, a space, then the
					// number, so "+86" and "12345" become "86 12345".
					jsonObject.put("mobile", getIntent().getStringExtra("cncode").replace("+", "")+" "+getIntent().getStringExtra("phone_number"));
					jsonObject.put("device", DeviceInfoUtil.getDevice());
					jsonObject.put("imei", DeviceInfoUtil.getImei());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The map stays empty, so the request carries the JSON body and no file parts.
				HashMap<String, String> files = new HashMap<String, String>();
				// The login_key that ReciveCodeActivity copied into this intent is sent as a
				// request header on the shared client.
				getFinalHttp().addHeader("login_key", getIntent().getStringExtra("login_key"));
				PasswordParser parser = new PasswordParser(getActivity());
				getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_REGIST, jsonObject,files,parser);
				parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
					@Override
					public void onAsyncEnd(String result, Object[] results, int tag) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), InputNameActivity.class);
						startActivity(intent);
						finish();
						dismissBaseDialog();
						bindThirdAccount();
					}
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg, int tag) {
					}
				});
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls pair up so the analytics agent records session and page
		// time under TAG.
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
	 * 绑定第三方平台
	 */
	private void bindThirdAccount() {
		// Reads the platform id and user name saved under the RegistActivity key names and posts
		// them to the user-info edit endpoint.
		JSONObject jsonObject = new JSONObject();
		CommonParser commonParser = new CommonParser(this);
		final String thirdPlatId = SharedPrefrenceUtil.getInstance().getString(RegistActivity.platName);
		final String thirdPlatName = SharedPrefrenceUtil.getInstance().getString(RegistActivity.platUserName);
		try {
			jsonObject.put(RegistActivity.platName, thirdPlatId);
			jsonObject.put(RegistActivity.platUserName, thirdPlatName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject,commonParser);
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				// An error code of 0 means success. Which key pair gets written depends on what
				// RegistActivity.platName itself equals ("sqq", "sweixin" or "sweibo"), and at
				// most one branch can match.
				if (jsonResultBean.getError() == 0) {
					LogUtil.showE("第三方账户绑定成功");
					if ("sqq".equals(RegistActivity.platName)) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_qq", thirdPlatId);
						SharedPrefrenceUtil.getInstance().setString("user_bind_qq_value", thirdPlatName);
					}
					if ("sweixin".equals(RegistActivity.platName)) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_wechat", thirdPlatId);
						SharedPrefrenceUtil.getInstance().setString("user_bind_wechat_value", thirdPlatName);
					}
					if ("sweibo".equals(RegistActivity.platName)) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_weibo", thirdPlatId);
						SharedPrefrenceUtil.getInstance().setString("user_bind_weibo_value", thirdPlatName);
					}
				}else{
					LogUtil.showE("第三方账户绑定not成功");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg, int tag) {
				
			}
		});
	}
}
