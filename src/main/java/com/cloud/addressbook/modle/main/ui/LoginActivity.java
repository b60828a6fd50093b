/*
 * Signs a remembered user back in by password alone: the account, either an email or an area code
 * plus phone number, comes from shared preferences and is shown with the cached avatar. The login
 * button is enabled only while the password field is non-empty, kept in step by a TextWatcher
 * through needUnlock. login() builds the JSON body, hands area code, phone number and login type
 * to LoginAsyncParser as params 0 to 2, and posts it. The parser's listener uploads the phone
 * record on success and clears the password on error 20. Other buttons open registration, account
 * change or a bottom dialog of password-recovery screens.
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
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.LoginAsyncParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.ToolsUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.widget.ui.InteractiveButton;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseTitleActivity implements
		View.OnClickListener, BottomDialog.OnBottomButtonClick, InteractiveButton {

	protected static final String TAG = LoginActivity.class.getSimpleName();

	private TextView mIconImageView;
	private EditText mPasswordEditText;
	private TextView mPhoneTextView;
	private Button mLoginButton;
	private TextView mRegistButton;
	private TextView mChangeAccount;
	private TextView mLoginError;
	private BottomDialog mBottomDialog;
	private LoginAsyncParser mLoginAsyncParser;
	/**
	 * Login type passed as param 2 whenever the saved login type is not "smail".
	 */
	private final String LOGIN_TYPE="phone";

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// The title's right button and the account_change link both open
		// NumberChangeLoginActivity.
		intentChangeAccount();
	}

	@Override
	protected void initView() {
		setLeftAndRightButtonIsVisibale(false, true);
		setRightButtonColor(getResources().getColor(
				R.color.c1));
		setRightButtonName(getString(R.string.change_account));
		setTitleBackgroundResource(getResources().getColor(
				R.color.background_color));
		mIconImageView = (TextView) findViewById(R.id.icon_tv);
		mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
		mLoginButton = (Button) findViewById(R.id.login_button);
		// Starts disabled because the password field is empty; the TextWatcher in bindListener
		// enables it once text is typed.
		mLoginButton.setEnabled(false);
		mRegistButton = (TextView) findViewById(R.id.regist_button);
		mChangeAccount = (TextView) findViewById(R.id.account_change);
		mPhoneTextView = (TextView) findViewById(R.id.phone_text);
		mLoginError = (TextView) findViewById(R.id.login_question);
		mLoginButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mChangeAccount.setOnClickListener(this);
		mLoginError.setOnClickListener(this);
		mBottomDialog = new BottomDialog(this);
		mBottomDialog.setOnBottomButtonClick(this);
		mBottomDialog.addButtons(R.string.find_by_mobile,
				R.string.find_by_email, R.string.s2_safe_center);
		String imagePath = SharedPrefrenceUtil.getInstance().getString(
				"icon_path");
		BitmapDisplayConfig mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);
		mConfig.setRoundBorder(true);
		mConfig.setBorderWidth(7);
		mConfig.setBorderColor(getResources().getColor(R.color.white));
		FinalBitmap bitmap = FinalBitmap.create(getActivity());
		// The fallback colour depends on the saved user_color, and the text drawn when no image is
		// shown is CheckUtil.getLastChar of the saved user_name.
		mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(SharedPrefrenceUtil.getInstance().getInt("user_color"))));
		bitmap.displayDefaultBackground(mIconImageView,
				imagePath,new StringBuilder()
				.append(CheckUtil.getLastChar(SharedPrefrenceUtil
						.getInstance().getString(
								"user_name"))).toString(), mConfig);
		// Accounts saved with login type "smail" show the bound email; all others show the saved
		// phone number after getPureNumber and getNewNumber.
		if ("smail".equals(SharedPrefrenceUtil.getInstance().getString("user_login_type"))) {
			mPhoneTextView.setText(SharedPrefrenceUtil.getInstance().getString("user_bind_email"));
		} else {
			mPhoneTextView.setText(ToolsUtil.getNewNumber(CheckUtil.getPureNumber(SharedPrefrenceUtil
					.getInstance().getString("phone_number"))));
		}
		
		bindListener();
	}

	private void bindListener() {
		mLoginAsyncParser = new LoginAsyncParser(this);
		mLoginAsyncParser.setDialogShow(false);
		mLoginAsyncParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<UserBean, Object>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
						// Clearing the field on error 20 also disables the login button through
						// the TextWatcher.
						if (errorNo == 20) {
							mPasswordEditText.setText("");
						}
					}
					@Override
					public void onAsyncEnd(UserBean result, Object[] results,
							int tag) {
						// A successful login only triggers the phone-record upload in this
						// listener.
						PhoneUtil.uploadPhoneRecord(getActivity());
					}
		
		
				});
		mPasswordEditText.addTextChangedListener(new TextWatcher() {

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
				mLoginButton.setEnabled(needUnlock());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_button:
			intentRegist();
			break;
		case R.id.account_change:
			intentChangeAccount();
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.login_question:
			mBottomDialog.show();
			break;
		default:
			break;
		}
	}

	private void login() {
		if (TextUtils.isEmpty(mPasswordEditText.getText())) {
			ToastUtil.showMsg(R.string.input_password);
		} else {
			// 用户登录设置postdata
			JSONObject jsonObject = new JSONObject();
			try {
				// Email accounts send the "smail" key; others send "mobile" as area code, a space
				// and the number, so "86" and "5551234" give "86 5551234".
				if ("smail".equals(SharedPrefrenceUtil.getInstance().getString("user_login_type"))) {
					jsonObject.put("smail", SharedPrefrenceUtil
							.getInstance().getString("user_bind_email"));
					mLoginAsyncParser.setParams(2, "smail");
				} else {
					jsonObject.put(
							"mobile",
							new StringBuilder()
									.append(SharedPrefrenceUtil
											.getInstance().getString(
													"area_code"))
									.append(" ")
									.append(SharedPrefrenceUtil
											.getInstance().getString(
													"phone_number"))
									.toString());
					mLoginAsyncParser.setParams(2, LOGIN_TYPE);
				}
				
				jsonObject.put("password", mPasswordEditText.getText()
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Area code and phone number are passed as params 0 and 1 for every login type, email
			// included.
			mLoginAsyncParser.setParams(0, SharedPrefrenceUtil.getInstance()
					.getString("area_code"));
			mLoginAsyncParser.setParams(1, SharedPrefrenceUtil.getInstance()
					.getString("phone_number"));
			// This request goes through a new FinalHttp with encryption turned off, not through
			// getFinalHttp().
			FinalHttp http = new FinalHttp(this);
			http.setEnableEncrypt(false);
			http.postJson(Constants.ServiceURL.URL_LOGIN_DETAIL, jsonObject, mLoginAsyncParser);
		}
	}

	private void intentChangeAccount() {
		Intent intent = new Intent(getActivity(),
				NumberChangeLoginActivity.class);
		startActivity(intent);
	}

	private void intentRegist() {
		Intent intent = new Intent(getActivity(), RegistNActivity.class);
		startActivity(intent);
	}

	@Override
	public void onButtonClick(int position) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(getActivity(), FindByMobileActivity.class);
			break;
		case 1:
			intent.setClass(getActivity(), FindPasswordMailActivity.class);
			break;
		// An unknown position would start an Intent with no component.
		case 2:
			intent.setClass(getActivity(), SafeCenterActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean needUnlock() {
		// Only null or zero-length text counts as empty, so a password of spaces still enables
		// login.
		return !TextUtils.isEmpty(mPasswordEditText.getText());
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
