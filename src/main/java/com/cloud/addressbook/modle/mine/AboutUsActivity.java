/*
 * About screen with four tappable rows and a local version label. onTitleActivityCreate creates
 * the UpdateUtil, and initView reads the version label from it, so initView relies on
 * onTitleActivityCreate having run first. The same UpdateUtil instance runs the update check
 * started from a row; its result text comes back through onUpdateFinished and is shown as a toast.
 * While it reports an update in progress, onKeyDown swallows Back. The remaining rows open
 * AppProtocolActivity with text from ConfigFile, or open EditPersonItemLineActivity.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.main.ui.AppProtocolActivity;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseTitleActivity implements View.OnClickListener, UpdateUtil.UpdateListener{

	protected static final String TAG = AboutUsActivity.class.getSimpleName();
	
	private LinearLayout mFeedBackLayout;
	
	private LinearLayout mCheckUpdateLayout;
	
	private LinearLayout mIntroduceUs;
	
	private LinearLayout mPersonalLayout;
	
	private TextView mVersion;
	
	/**
	 * Shared by the version label, the manual update check and the Back-key guard.
	 */
	private UpdateUtil util;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
		util = new UpdateUtil(getActivity());
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.about);
		mFeedBackLayout = (LinearLayout)findViewById(R.id.feed_back_layout);
		mCheckUpdateLayout = (LinearLayout)findViewById(R.id.check_update_layout);
		mIntroduceUs = (LinearLayout)findViewById(R.id.ll_introduce_fun);
		mVersion = (TextView)findViewById(R.id.tv_local_version);
		mPersonalLayout = (LinearLayout)findViewById(R.id.personal_settings);
		mFeedBackLayout.setOnClickListener(this);
		mIntroduceUs.setOnClickListener(this);
		mCheckUpdateLayout.setOnClickListener(this);
		mPersonalLayout.setOnClickListener(this);
		// The version is prefixed with "V"; for example, getVersion returning "2.1" shows "V2.1".
		mVersion.setText("V" + util.getVersion());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The intro and service-rule rows both open AppProtocolActivity. Only the intro row also
		// passes a "title_key".
		case R.id.ll_introduce_fun:
			intent.setClass(getActivity(),AppProtocolActivity.class);
			intent.putExtra("title_key", getString(R.string.about));
			intent.putExtra(getIntentValueTag(), ConfigFile.getInstance().getAbout_us());
			startActivity(intent);
			break;
		case R.id.feed_back_layout:
			// Passes 13 under the base class's intent tag to EditPersonItemLineActivity.
			intent.putExtra(getIntentTag(), 13);
			intent.setClass(getActivity(), EditPersonItemLineActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_settings:
			// setClass returns the same Intent, so this assignment keeps the instance created
			// above.
			intent = intent.setClass(getActivity(),AppProtocolActivity.class);
			intent.putExtra(getIntentValueTag(),ConfigFile.getInstance().getService_rule());
			startActivity(intent);
			break;
		case R.id.check_update_layout:
			// For a check the user starts, details and a loading indicator are turned on. The
			// listener is registered before checkAppUpdate so that the result reaches
			// onUpdateFinished.
			util.setShowDetail(true);
			util.setShowLoading(true);
			util.setUpdateListener(this);
			util.checkAppUpdate(this);
			break;
		default:
			break;
		}
	}

    @Override
    public void onUpdateFinished(String result) {
        // A null or empty result shows no toast.
        if(!TextUtils.isEmpty(result)){
            ToastUtil.showMsg(result);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back only while an update is running, which keeps the activity
		// open. Any other key, or Back when idle, goes to the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && util.isUpdating()){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
