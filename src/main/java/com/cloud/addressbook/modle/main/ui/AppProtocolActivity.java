package com.cloud.addressbook.modle.main.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页说明页（服务条款、关于我们）：标题取 title_key，没有时为服务条款；网址取 intentValue
 */
public class AppProtocolActivity extends BaseTitleActivity {

	protected static final String TAG = AppProtocolActivity.class.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.protocol_layout);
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
		String title = getIntent().getStringExtra("title_key");
		// An empty or missing title_key falls back to the service-terms title.
		setBaseTitle(TextUtils.isEmpty(title) ? getString(R.string.s2_service_rule) : title);
		// 网页打不开时可按返回键关掉加载框
		setLoadingDialogCannelAble(true);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs for every page start, including links opened inside the page.
				// onPageFinished closes it.
				showBaseDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissBaseDialog();
			}

			// 页面内的链接仍在本页打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra(getIntentValueTag());
		// With no URL nothing loads. Only the title shows and no loading dialog opens.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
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
