package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
 * 第三方账号还没有绑定手机号：填写手机号后查询是否已注册。已注册的用密码登录并绑定该第三方账号
 * （NumberChangeLoginActivity 绑定模式），未注册的注册新账号并绑定（RegistNActivity，function_mode）
 */
public class CheckPhoneRegisteredActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = CheckPhoneRegisteredActivity.class.getSimpleName();
	private EditText mPhoneEditText;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_phone_regsitered_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s2_bind_phone);
		mPhoneEditText = (EditText) findViewById(R.id.number_text);
		findViewById(R.id.next_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String number = mPhoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			ToastUtil.showMsg(R.string.input_phone_number);
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			// The number always goes out with country code 86, as in "86 13800000000". This page
			// offers no region choice.
			obj.put("mobile", "86 " + number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showBaseDialog();
		FinalHttp http = new FinalHttp(this);
		http.setEnableEncrypt(false);
		http.postJson(Constants.ServiceURL.URL_CHECK_PHONE_REGISTERED, obj, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dismissBaseDialog();
				JsonResultBean jsb = ResultUtil.parserJson(t);
				if (ToastUtil.showMessage(getActivity(), jsb.getError(), true)) {
					boolean registered = false;
					try {
						// Only registered == 1 counts. A missing field or unparsable result takes
						// the registration path.
						registered = new JSONObject(jsb.getResult()).optInt("registered") == 1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 两个界面都由 str_value_key 带入号码，并绑定 ThirdPartyUtil 记下的上次使用的平台
					Intent intent = new Intent(getActivity(),
							registered ? NumberChangeLoginActivity.class : RegistNActivity.class);
					intent.putExtra("str_value_key", number);
					if (!registered) {
						// function_mode is set only on the registration path.
						intent.putExtra("function_mode", true);
					}
					startActivity(intent);
					// Closed so that going back from the next page skips this one.
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissBaseDialog();
			}
		});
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
}
