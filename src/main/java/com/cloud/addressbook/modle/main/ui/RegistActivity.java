package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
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
 * 填写手机号获取验证码，下一步到 ReciveCodeActivity 填验证码。
 * 从“更换手机号”进入（请求码 9）时为重新绑定手机号，否则为注册
 */
public class RegistActivity extends BaseTitleActivity implements View.OnClickListener,
		NotifyDialog.OnButtonClickLinstener {

	protected static final String TAG = RegistActivity.class.getSimpleName();
	/** ChangePhoneActivity 用的请求码：重新绑定手机号 */
	private static final int CHANGE_BIND = 9;
	private static final int SELECT_REGION = 1;
	/**
	 * 第三方账号注册时所用平台的 id 键和用户名键（sqq/sweixin/sweibo，sqqname/swxname/swbname），
	 * 偏好中以它们为键存着该账号；PasswordActivity 注册成功后据此绑定。非第三方注册时为空
	 */
	public static String platName = "";
	public static String platUserName = "";

	private TextView mRegionNameText, mRegionCodeText;
	private EditText mPhoneEditText;
	private NotifyDialog mNotifyDialog;
	private boolean isChangeBind;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		// A missing extra reads as 0, and any value other than CHANGE_BIND means registration.
		isChangeBind = getIntent().getIntExtra(getIntentTag(), 0) == CHANGE_BIND;
		setBaseTitle(isChangeBind ? R.string.change_phone_number : R.string.rigest);
		mRegionNameText = (TextView) findViewById(R.id.region_name_text);
		mRegionCodeText = (TextView) findViewById(R.id.area_code_text);
		mPhoneEditText = (EditText) findViewById(R.id.number_text);
		// The default uses the same "名称:国家码" form that showRegion expects.
		showRegion(CheckUtil.getDefaultCountryCode(getActivity()));
		mNotifyDialog = new NotifyDialog(getActivity());
		mNotifyDialog.setButtonOnClick(this);
		findViewById(R.id.region_layout).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
	}

	/** country 为 "名称:国家码" */
	private void showRegion(String country) {
		// The string must contain ':' or arr[1] throws. Only the first two parts are used.
		String[] arr = country.split(":");
		mRegionNameText.setText(arr[0]);
		mRegionCodeText.setText("+" + arr[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.region_layout:
			// The pick comes back through onActivityResult under SELECT_REGION.
			startIntent(CountryNumberListActivity.class, SELECT_REGION, 0);
			break;
		case R.id.next_button:
			if (TextUtils.isEmpty(mPhoneEditText.getText().toString().trim())) {
				ToastUtil.showMsg(R.string.input_phone_number);
			} else {
				// 先确认号码，右按钮才发送验证码
				mNotifyDialog.setOneButtonDialog(false);
				mNotifyDialog.setDialogTitle(getString(R.string.confirmation_Number));
				mNotifyDialog.setDialogContent(getString(R.string.send_with_number) + "\n"
						+ mRegionCodeText.getText() + " " + mPhoneEditText.getText().toString().trim());
				mNotifyDialog.show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data and leaves the region unchanged.
		if (requestCode == SELECT_REGION && data != null && data.hasExtra("country_code")) {
			showRegion(data.getStringExtra("country_code"));
		}
	}

	@Override
	public void onLeftDialogButtonClick() {
	}

	@Override
	public void onRightDialogButtonClick() {
		final String number = mPhoneEditText.getText().toString().trim();
		JSONObject obj = new JSONObject();
		try {
			// 国家码去掉 "+"，空格，号码，如 "86 13800000000"
			obj.put("mobile", mRegionCodeText.getText().toString().replace("+", "") + " " + number);
			// 1 注册，2 重新绑定
			obj.put("verifyType", isChangeBind ? 2 : 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showBaseDialog();
		FinalHttp fh = new FinalHttp(this);
		fh.setEnableEncrypt(false);
		fh.postJson(Constants.ServiceURL.URL_SMS, obj, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissBaseDialog();
				JsonResultBean jsb = ResultUtil.parserJson(t.toString());
				if (ToastUtil.showMessage(getActivity(), jsb.getError(), true)) {
					Intent intent = new Intent(getActivity(), ReciveCodeActivity.class);
					// phone_number holds the bare number. cncode keeps the "+", as in "+86".
					// function_mode carries isChangeBind.
					intent.putExtra("phone_number", number);
					intent.putExtra("cncode", mRegionCodeText.getText().toString());
					intent.putExtra("function_mode", isChangeBind);
					// This page stays open, so going back returns here to change the number.
					startActivity(intent);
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
