/*
 * Change-password form. checkPasswordSubmit runs a fixed chain of checks on the trimmed old, new
 * and repeat fields and shows the first message that fails. Only when every check passes does it
 * post oldpassword and password to the user-info edit URL. The EditPersonParser is created once in
 * initView with the params (0, "18") and is reused for every submit, so it handles every reply.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.EditPersonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseTitleActivity{

	protected static final String TAG = ChangePasswordActivity.class.getSimpleName();
	
	private EditText mOldPassword;
	
	private EditText mNewPassword;
	
	private EditText mRepeatPassword;
	
	private Button mSubmitButton;
	
	private EditPersonParser mEditPersonParser;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_password_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.change_login_password);
		mSubmitButton = (Button)findViewById(R.id.submit_button);
		mNewPassword = (EditText)findViewById(R.id.new_password);
		mOldPassword = (EditText)findViewById(R.id.old_password);
		mRepeatPassword = (EditText)findViewById(R.id.repeat_password);
		mEditPersonParser = new EditPersonParser(getActivity());
		// 18 is passed as the string "18".
		mEditPersonParser.setParams(0, String.valueOf(18));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPasswordSubmit();
			}
		});
		
	}

	private void checkPasswordSubmit(){
		Editable oldEditable = mOldPassword.getText();
		Editable newEditable = mNewPassword.getText();
		Editable repeatEditable = mRepeatPassword.getText();
		// The order decides which message is shown: empty fields first, then old equal to new,
		// then a mismatch, then length. For example, new "abc" with repeat "abd" shows the
		// mismatch message, not the too-short one.
		if(TextUtils.isEmpty(oldEditable.toString().trim())){
			ToastUtil.showMsg(R.string.please_input_old_password);
		}
		else if (TextUtils.isEmpty(newEditable.toString().trim())) {
			ToastUtil.showMsg(R.string.please_input_new_password);
		}
		else if (TextUtils.isEmpty(repeatEditable.toString().trim())) {
			ToastUtil.showMsg(R.string.please_input_repeat_password);
		}
		else if(oldEditable.toString().trim().equals(newEditable.toString().trim())){
			ToastUtil.showMsg(R.string.please_input_diffrent_password);
		}
		else if(!newEditable.toString().trim().equals(repeatEditable.toString().trim())){
			ToastUtil.showMsg(R.string.repeat_password_is_diffrent);
		}
		else if(newEditable.toString().trim().length() < 6){
			ToastUtil.showMsg(R.string.password_is_too_short);
		}
		else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("oldpassword", oldEditable.toString().trim());
				jsonObject.put("password", newEditable.toString().trim());
			} catch (JSONException e) {
				// If a put throws, the request is still posted with whatever fields were set.
				e.printStackTrace();
			}
			getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, mEditPersonParser);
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

}
