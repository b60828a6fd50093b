/*
 * Shows a web page of analysis for a user, loaded from a configured URL, and lets that page start
 * sharing. When the cached contact list is empty, only a no-data view is shown and nothing else is
 * set up. Otherwise the title bar is made transparent and the URL is filled either for the user's
 * own page or for another user's. A WebViewClient then catches links to the configured share URL,
 * keeps the text after "t=" and opens a share dialog whose items send that text on.
 */
package com.cloud.addressbook.modle.contactscard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.dialog.SuperSharedBottomItemDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ContentReplaceParamUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.share.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppMasterCalculationActivity extends BaseTitleActivity {

	protected static final String TAG = "AppMasterCalculationActivity";

	private WebView mWebView;

	/**
	 * Intent extra key for the user whose page is shown; a missing value, or one equal to the
	 * signed-in id, means the user's own page.
	 */
	public static final String UID = "uid";
	
	private SuperSharedBottomItemDialog mSuperSharedBottomItemDialog;
	
	/**
	 * Text to share, taken from the last intercepted share link and read later by the dialog's
	 * click handler.
	 */
	private String mContent;
	private View mNoDataView;
	private CommEffectUtil mEffectUtil;
	private String url;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_master_layout);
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
		setBaseTitle(R.string.app_calculation_title);
		View view = findViewById(R.id.title);
        setLeftAndRightButtonIsVisibale(true,false);
		mWebView = (WebView) findViewById(R.id.master_wv);
		mNoDataView = findViewById(R.id.layout_no_data);
		mEffectUtil = new CommEffectUtil(mNoDataView);
		// An empty contact cache shows the no-data page with master_nodata and hides the web view;
		// no URL is loaded then.
		if (ContactManager.getInstance()
				.getAllContactFromCache(getActivity(), false).size() == 0) {
			mEffectUtil.showNoDataPageWithMsg(R.string.master_nodata);
			mEffectUtil.showNoDataPage();
			mWebView.setVisibility(View.GONE);
		} else {
			// Transparent title with a white back icon; setBounds is needed because
			// setCompoundDrawables draws a drawable only within bounds already set on it.
			setTitleInvisible();
			Drawable drawable= getResources().getDrawable(R.drawable.white_left_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mLeftButton.setCompoundDrawables(drawable,null, null, null);
			mLeftButton.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundColor(getResources().getColor(R.color.translation));
			findViewById(R.id.view_top_line).setVisibility(View.GONE);
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mSuperSharedBottomItemDialog = new SuperSharedBottomItemDialog(getActivity());
			String id = getIntent().getStringExtra(UID);
			String myId = SharedPrefrenceUtil.getInstance().getString(
					"user_id");
			url = ConfigFile.getInstance().getStar_analysis();
			// Own page: the template is passed to formatContent with "1" and the own id. Another
			// user: "2", their id, then the own id.
			if (TextUtils.isEmpty(id) || id.equals(myId)) {
				url = ContentReplaceParamUtil.formatContent(url, "1", SharedPrefrenceUtil.getInstance().getString(
						"user_id"));
			} else {
				url = ContentReplaceParamUtil.formatContent(url, "2", id, SharedPrefrenceUtil.getInstance().getString(
						"user_id"));
			}
			
			final String fenxiangUrl = ConfigFile.getInstance().getFenxiang_url();
			mWebView.loadUrl(url);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result = false;
					// Only links containing the share URL are handled here; returning true stops
					// the web view loading them, while other links load normally.
					if (!TextUtils.isEmpty(url) & url.contains(fenxiangUrl)) {
						
						try {
							mContent= URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Keeps the part after the first "t=" up to any next one, e.g. a decoded
						// link ending in "?t=abc" gives "abc".
						mContent = mContent.split("t=")[1];
						// The dialog is shown once even if several share links fire while it is
						// open.
						if (!mSuperSharedBottomItemDialog.isShowing()) {
							mSuperSharedBottomItemDialog.show();
						}
						result =true;
					} 
					return result;
				}
			});
			mSuperSharedBottomItemDialog.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.share_icon:
						// Both share items call shareCalculationToWX with the same text; only the
						// boolean differs, false here and true for friend_group.
						ShareUtil.getInstance().shareCalculationToWX(getActivity(), mContent,false);
						
						break;
						
					case R.id.cloud_icon:
						// Hands the text to ShareSuperContactActivity under the
						// getIntentValueTag() key.
						Intent intent = new Intent(getActivity(), ShareSuperContactActivity.class);
						intent.putExtra(getIntentValueTag(), mContent);
						startActivity(intent);
						break;
					case R.id.friend_group:
						ShareUtil.getInstance().shareCalculationToWX(getActivity(), mContent,true);
						break;
					default:
						break;
					}
				}
			});
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the web history; the base class handles it only when no
			// history is left.
			if(mWebView.canGoBack()){
				mWebView.goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AppMasterCalculationActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AppMasterCalculationActivity");
	}
}
