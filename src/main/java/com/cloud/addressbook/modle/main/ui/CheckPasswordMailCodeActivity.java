package com.cloud.addressbook.modle.main.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ActivityManager;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过邮箱找回密码的第二步：填写邮件里的验证码和新密码。intentValue 为上一步返回的 verifyKey（可能没有）
 */
public class CheckPasswordMailCodeActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = CheckPasswordMailCodeActivity.class.getSimpleName();
	private EditText mCodeEditText, mPasswordEditText;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_mail_code_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.input_check_code_title);
		mCodeEditText = (EditText) findViewById(R.id.code_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.pwd_input_et);
		findViewById(R.id.next_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(mCodeEditText.getText())) {
			ToastUtil.showMsg(R.string.input_check_code_show);
			return;
		}
		// The new password needs at least 6 characters and is sent untrimmed. The code is trimmed.
		if (mPasswordEditText.getText().length() < 6) {
			ToastUtil.showMsg(R.string.password_is_too_short);
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			String verifyKey = getIntent().getStringExtra(getIntentValueTag());
			// An empty verifyKey is left out rather than sent as an empty field.
			if (!TextUtils.isEmpty(verifyKey)) {
				obj.put("verifyKey", verifyKey);
			}
			obj.put("verify", mCodeEditText.getText().toString().trim());
			obj.put("password", mPasswordEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showBaseDialog();
		FinalHttp fh = new FinalHttp(this);
		fh.setEnableEncrypt(false);
		fh.postJson(Constants.ServiceURL.URL_FIND_PASSWORD, obj, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dismissBaseDialog();
				JsonResultBean jsb = ResultUtil.parserJson(t);
				// Only a true return counts as success. Otherwise the user stays here to correct
				// the input.
				if (ToastUtil.showMessage(getActivity(), jsb.getError(), true)) {
					ToastUtil.showMsg(R.string.s2_reset_password_succ);
					// 回到登录页（关掉填写邮箱和本页）
					ActivityManager manager = AddressBookApplication.getApplication().getActivityManager();
					// LoginActivity is tried first. NumberChangeLoginActivity is tried only when
					// LoginActivity isn't found. If neither exists, this page just closes.
					if (manager.toActivity(LoginActivity.class) == null
							&& manager.toActivity(NumberChangeLoginActivity.class) == null) {
						finish();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The inputs are kept, so the user can press again.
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
