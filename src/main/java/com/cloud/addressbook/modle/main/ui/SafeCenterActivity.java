package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 安全中心（登录页“登录遇到问题”）：通过手机号或邮箱找回密码
 */
public class SafeCenterActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = SafeCenterActivity.class.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.safe_center_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s2_safe_center);
		findViewById(R.id.find_by_mobile_layout).setOnClickListener(this);
		findViewById(R.id.find_by_email_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two layouts registered in initView reach here; any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.find_by_mobile_layout:
			startActivity(new Intent(getActivity(), FindByMobileActivity.class));
			break;
		case R.id.find_by_email_layout:
			startActivity(new Intent(getActivity(), FindPasswordMailActivity.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so the two calls must stay paired under
		// the same TAG.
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
