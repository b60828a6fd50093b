/*
 * Shows a web page inside this screen, with the title chosen from an integer extra and the address
 * taken from a string extra of the starting intent. initView sets the title, turns on JavaScript,
 * attaches an inner WebViewClient and starts loading. That client shows the base loading dialog
 * while a page loads and loads tapped links in the same WebView. onResume and onPause report the
 * page to Umeng analytics under TAG.
 */
package com.cloud.addressbook.modle.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * APP云同步重要说明动态
 *
 */
public class AppSyncIntroActivity extends BaseTitleActivity {
	
	protected static final String TAG = "AppSyncIntroActivity";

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

	/**
	 * These are the values a caller puts in the "int_value_key" extra to pick the title; for
	 * example, 3 selects the cloud storage title in initView.
	 */
	public static final int TITLE_FRIEND_CALL_INFO = 2; //好友通话竟详情
	public static final int TITLE_CONTACT_CLOUD_STORAGE = 3; //联系人云存储
	public static final int TITLE_MATCH_FRIEND_INFO = 4; //匹配好友信息
	public static final int TITLE_SYNC_FRIEND_NUMBER = 5; //同步好友的号码
	
	//显示加载中的浏览器   javaScriptEnable
    class ProgressWebViewClient extends WebViewClient {

        /**
         * Opens the base loading dialog when a page begins; onPageFinished below closes it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showBaseDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	dismissBaseDialog();
        }

        /**
         * Returning true tells the WebView that the host has handled the URL, so the explicit
         * loadUrl above is what loads it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		Intent inComing = getIntent();
		if(inComing.hasExtra("int_value_key")){
			int enterType = inComing.getIntExtra("int_value_key", -1);
			switch (enterType) {
			case TITLE_FRIEND_CALL_INFO: 
				setBaseTitle(getString(R.string.sync_intro_title_call_info));//好友通话竟详情
				break;
			case TITLE_CONTACT_CLOUD_STORAGE:
				setBaseTitle(getString(R.string.sync_intro_title_cloud_storage));//联系人云存储
				break;
			case TITLE_MATCH_FRIEND_INFO:
				setBaseTitle(getString(R.string.sync_intro_title_match_info));//匹配好友信息
				break;
			case TITLE_SYNC_FRIEND_NUMBER:
				setBaseTitle(getString(R.string.sync_intro_title_sync_number));//同步好友的号码			
				break;
			// Any other value, including the -1 default used when the extra is absent, leaves the
			// title unchanged.
			default:
				break;
			}
		}
		
		String url = getIntent().getStringExtra(getIntentValueTag());
		LogUtil.showI(TAG + "---url:" + url);
		// findViewById depends on the layout set in onTitleActivityCreate already being in place.
		WebView mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebControl = mWebView.getSettings();
		mWebControl.setJavaScriptEnabled(true);//支持js
		mWebView.setWebViewClient(new ProgressWebViewClient());
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is named TAG, and onPause ends the same page name.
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
