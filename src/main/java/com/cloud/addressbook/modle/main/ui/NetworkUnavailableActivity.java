package com.cloud.addressbook.modle.main.ui;

import android.os.Bundle;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 网络不可用时的帮助说明页（从消息、联系人页顶部的断网提示进入）
 */
public class NetworkUnavailableActivity extends BaseTitleActivity {

	protected static final String TAG = NetworkUnavailableActivity.class.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.network_unavailable_content_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		// The page is static text from the layout, so only the title needs setting.
		setBaseTitle(R.string.s2_network_unavailable);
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
