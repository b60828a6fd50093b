/*
 * Shows a zodiac sign's story page in a WebView. The URL template from ConfigFile's zodiac trend
 * setting is filled with the integer common_id extra and loaded with JavaScript enabled, and
 * clicked links open inside the same view.
 */
package com.cloud.addressbook.modle.contactscard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.util.ContentReplaceParamUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class ConstellationActivity extends BaseTitleActivity {
	protected static final String TAG = ConstellationActivity.class
			.getSimpleName();
	private WebView mWebView;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.constellation_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		setBaseTitle(R.string.constellations_story_title);
		mWebView = (WebView) findViewById(R.id.content_wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(ContentReplaceParamUtil.formatContent(
				ConfigFile.getInstance().getZodiac_trend(),
				readInfo() + ""));
		// Loading each clicked URL here and returning true keeps navigation within this WebView
		// instead of handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * Returns the common_id extra, or 0 with an error log when the extra is absent, so the page is
	 * still requested with 0 as the key.
	 */
	private int readInfo() {
		int i = 0;
		Intent intent = getIntent();
		if (intent.hasExtra("common_id")) {
			i = intent.getIntExtra("common_id", 0);
		} else {
			LogUtil.showE("星座Key不能为空，检查传值！");
		}
		return i;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 友盟的日志统计
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 友盟日志统计
		MobclickAgent.onPageEnd(TAG);
	}
}
