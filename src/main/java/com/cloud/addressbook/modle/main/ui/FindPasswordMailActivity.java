/*
 * Collects an email address for password recovery, checks it locally, and posts it to the
 * email-verification service before moving on to the code-entry screen. initView wires the next
 * button to onClick, which calls postNet. postNet validates the input, builds the JSON body and
 * sends it with FinalHttp. Its callback shows the shared progress dialog at start and dismisses it
 * on success or failure. On an accepted response, the verifyKey returned by the server, when
 * present, is carried in the intent to CheckPasswordMailCodeActivity.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面-找回登录密码-填写邮箱地址
 */
public class FindPasswordMailActivity extends BaseTitleActivity implements
		View.OnClickListener {


	/**
	 * Page name reported to Umeng in onResume and onPause, so each page start has a matching end.
	 */
	protected static final String TAG = FindPasswordMailActivity.class
			.getSimpleName();
	private Button mNextButton;
	private EditText mMailEditText;

	/**| ---------------------系统接口------------------------ |*/
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_password_email_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.input_mail_find_password);
		mNextButton = (Button) findViewById(R.id.next_button);
		mMailEditText = (EditText) findViewById(R.id.mail_edit);
		mNextButton.setOnClickListener(this);
	}

	/**
	 * | ---------------------触发事件------------------------ |
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 下一步
		case R.id.next_button: {
			postNet();
			break;
		}

		}
	}

	/**
	 * | ---------------------私有方法------------------------
	 * |
	 */
	private void postNet() {

		// Empty input stops here with a prompt, and the format check below runs only on non-empty
		// text, so at most one message shows per tap.
		if (TextUtils.isEmpty(mMailEditText.getText())) {
			ToastUtil.showMsg(R.string.please_input_email_address);
			return;
		}
		if (!CheckUtil.isEmail(mMailEditText.getText().toString())) {
			ToastUtil.showMsg(R.string.please_input_right_email);
			return;
		}
		
		// 发送请求验证码的请求
		JSONObject jsonObject = new JSONObject();
		try {
			// The address is trimmed before it is sent, and verifyType 3 marks which kind of
			// verification request this is.
			jsonObject.put("email", mMailEditText.getText().toString().trim());
			jsonObject.put("verifyType", 3);// 验证请求类型
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FinalHttp finalHttp = new FinalHttp(FindPasswordMailActivity.this);
		// The timeout is in milliseconds, so the request waits up to 50 seconds, and encryption is
		// switched off for this call.
		finalHttp.configTimeout(50000);
		finalHttp.setEnableEncrypt(false);// 设置是否加密,解密
		finalHttp.postJson(Constants.ServiceURL.URL_GET_EMAIL_VERIFY, jsonObject,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						getDialog().show();
					};

					@Override
					public void onSuccess(String string) {
						super.onSuccess(string);
						getDialog().dismiss();
						JsonResultBean jsonResultBean = ResultUtil
								.parserJson(string);
						// Navigation happens only when showMessage returns true for the response's
						// error field; otherwise the user stays on this screen.
						if (ToastUtil.showMessage(getActivity(),
								jsonResultBean.getError(), true)) {
							Intent intent = new Intent();
                            try {
                                // A result that is not JSON or lacks verifyKey only skips the
                                // extra; the code-entry screen still opens, without the key.
                                JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
                                if (jsonObject.has("verifyKey")) {
                                    intent.putExtra(getIntentValueTag(), jsonObject.getString("verifyKey"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ToastUtil.showMsg("验证码已发到指定邮箱中");
							intent.setClass(getActivity(),
									CheckPasswordMailCodeActivity.class);
							startActivity(intent);
                        }
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Dismissing here as well as in onSuccess keeps the dialog from staying up
						// after a failed request.
						getDialog().dismiss();
					};
				});
	}

	/**
	 * 友盟页面统计方法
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
}
