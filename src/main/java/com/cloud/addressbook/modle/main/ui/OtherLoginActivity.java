/*
 * Logs in with an account code or email address plus password through a single form that always
 * posts to URL_LOGIN_DETAIL. The login button validates both fields and sends the account under
 * "smail" when CheckUtil.isEmail accepts it, or under "usercode" otherwise. LoginAsyncParser
 * handles the response. Other controls open registration, open a bottom dialog with mobile or
 * email recovery, or finish this screen to go back.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.LoginAsyncParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.InteractiveButton;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends BaseTitleActivity implements BottomDialog.OnBottomButtonClick,
		InteractiveButton {

	/**
	 * Used as the Umeng page name in onResume and onPause.
	 */
	protected static final String TAG = OtherLoginActivity.class.getSimpleName();
	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private BottomDialog mBottomDialog;
	private TextView mLoginError;
	private TextView mOtherLogin;
	private Button mRegistButton;
	private LoginAsyncParser mLoginAsyncParser;

	/**
	 * JSON key for email accounts, and param 2 given to the parser on every attempt, including
	 * usercode logins.
	 */
	private final String LOGIN_TYPE = "smail";

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.other_login_layout);
	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getText(R.string.cnumber_and_mail_login));

		mRegistButton = (Button) findViewById(R.id.regist_button);
		mPasswordEditText = (EditText) findViewById(R.id.password_et);
		mAccountEditText = (EditText) findViewById(R.id.account_et);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginError = (TextView) findViewById(R.id.info_textView);
		mOtherLogin = (TextView) findViewById(R.id.other_login);
		mBottomDialog = new BottomDialog(this);
		mBottomDialog.setOnBottomButtonClick(this);
		mLoginAsyncParser = new LoginAsyncParser(this);

		// The extra defaults to true, so only an explicit false hides the title bar's left and
		// right buttons.
		boolean isLogin = getIntent().getBooleanExtra("account_change_intent", true);
		if (!isLogin) {
			setLeftAndRightButtonIsVisibale(false, false);
		}
		// Only two labels are added, so onButtonClick receives positions 0 and 1.
		mBottomDialog.addButtons(R.string.find_by_mobile, R.string.find_by_email);
		bindListener();
	}

	private void bindListener() {

		// Both watchers re-evaluate needUnlock after each edit. The button's starting state is
		// whatever the layout defines, because nothing here sets it first.
		mPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mLoginButton.setEnabled(needUnlock());
			}
		});

		mAccountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mLoginButton.setEnabled(needUnlock());
			}
		});

		mLoginError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomDialog.show();
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each empty field shows its own toast and returns before a request is built, so
				// the OR in needUnlock is backed up here.
				if (TextUtils.isEmpty(mAccountEditText.getText())) {
					ToastUtil.showMsg(R.string.input_account);
					return;
				} else if (TextUtils.isEmpty(mPasswordEditText.getText())) {
					ToastUtil.showMsg(R.string.input_password);
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					String mailPhone = mAccountEditText.getText().toString().trim();
					jsonObject.put(CheckUtil.isEmail(mailPhone) ? LOGIN_TYPE : "usercode", mailPhone);
					jsonObject.put("password", mPasswordEditText.getText().toString());
				} catch (JSONException e) {
					// A failed put is only printed; the post below still goes out with the fields
					// that were added.
					e.printStackTrace();
				}
				// Only param 2 is set, and it is always "smail", whichever key was used above.
				mLoginAsyncParser.setParams(2, LOGIN_TYPE);
				FinalHttp http = new FinalHttp(OtherLoginActivity.this.getActivity());
				http.setEnableEncrypt(false);
				// No device field is sent and there is no bind variant here, unlike
				// NumberChangeLoginActivity.
				http.postJson(Constants.ServiceURL.URL_LOGIN_DETAIL, jsonObject, mLoginAsyncParser);
			}
		});

		mRegistButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentRegist();
			}
		});

		mOtherLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to the screen below this one on the back stack.
				getActivity().finish();
			}
		});
	}

	private void intentRegist() {
		Intent i = new Intent(getActivity(), RegistNActivity.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void leftButtonClick() {
		finish();
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	public void onButtonClick(int position) {
		Intent i = new Intent();
		// Any position other than 0 or 1 starts an Intent with no target class.
		switch (position) {
			case 0:
				i.setClass(getActivity(), FindByMobileActivity.class);
				break;
			case 1:
				i.setClass(getActivity(), FindPasswordMailActivity.class);
				break;
		}
		startActivity(i);
	}

	@Override
	public boolean needUnlock() {
		// True when either field has text, so a single filled field enables the button.
		return (!TextUtils.isEmpty(mPasswordEditText.getText()) || !TextUtils.isEmpty(mAccountEditText
				.getText()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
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
