/*
 * Binds a new email address to the account or changes the bound one. readInfo picks the title,
 * button text and prefilled address depending on whether the "str_value_key" extra exists.
 * bindListener wires a clear icon and the submit button. Submit checks the trimmed text with
 * CheckUtil.isEmail, then posts it with verifyType 2 to the email-verify URL. When
 * ToastUtil.showMessage returns true for the reply's error, it opens CheckCodeActivity with the
 * address and finishes. Result code -1, which is Activity.RESULT_OK, is set from the left button,
 * the Back key and onDestroy.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailActivity extends BaseTitleActivity{

	protected static final String TAG = BindEmailActivity.class.getSimpleName();
	
	private Button mSubmitButton;
	
	private EditText mEmailText;
	
	private ImageView mDeleteIcon;
	
	private ImageView mRecommendIcon;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_email_layout);
	}

	@Override
	protected void leftButtonClick() {
		setResult(-1);
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		mEmailText = (EditText)findViewById(R.id.email_text);
		mSubmitButton = (Button)findViewById(R.id.submit_button);
		mDeleteIcon = (ImageView)findViewById(R.id.delete_icon);
		mRecommendIcon = (ImageView)findViewById(R.id.recommend_emails);
		mRecommendIcon.setImageResource(R.drawable.recommend_emails);
		readInfo();
		bindListener();
		
		
	}
	
	private void readInfo(){
		Intent intent = getIntent();
		// Only the extra's presence decides change mode, so an empty string still selects it.
		if(intent.hasExtra("str_value_key")){
			setBaseTitle(R.string.change_bind_email);
			mSubmitButton.setText(R.string.change_bind_email);
			mEmailText.setText(intent.getStringExtra("str_value_key"));
		}
		else {
			setBaseTitle(R.string.bind_mail);
		}
	}
	
	private void bindListener(){
		mDeleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEmailText.setText("");
			}
		});
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is empty or fails isEmail shows a toast and sends nothing.
				if(CheckUtil.isEmail(mEmailText.getText().toString().trim())){
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("email", mEmailText.getText().toString().trim());
						jsonObject.put("verifyType", 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A new parser and listener are created on every tap, so repeated taps send
					// separate requests, each with its own callback.
					CommonParser commonParser = new CommonParser(getActivity());
					commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
						
						@Override
						public void onAsyncEnd(String info, Object[] cookie, int parserTag) {
							JsonResultBean resultBean = ResultUtil.parserJson(info);
							// Navigation happens only when showMessage returns true. onFailure is
							// empty, so a failed request leaves the screen unchanged.
							if(ToastUtil.showMessage(getActivity(), resultBean.getError(), true)){
								Intent intent = new Intent(getActivity(), CheckCodeActivity.class);
								// The address is read from the field again when the reply arrives,
								// so an edit made while waiting is what gets passed on.
								intent.putExtra(getIntentValueTag(), mEmailText.getText().toString().trim());
								startActivity(intent);
								finish();
							}
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg, int parserTag) {
							
						}
					});
					// Uses its own FinalHttp instead of getFinalHttp(), with encryption disabled
					// and a timeout of 50000.
					FinalHttp http = new FinalHttp(getActivity());
					http.setEnableEncrypt(false);
					http.configTimeout(50000);
					http.postJson(Constants.ServiceURL.URL_GET_EMAIL_VERIFY, jsonObject, commonParser);
				}
				else{
					ToastUtil.showMsg(R.string.please_input_right_email);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		setResult(-1);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// -1 is set before super handles Back, which by default finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(-1);
		}
		return super.onKeyDown(keyCode, event);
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
