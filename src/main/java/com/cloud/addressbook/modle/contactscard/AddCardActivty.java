/*
 * A screen that offers four ways to add a card: searching the server, scanning a code, importing
 * contacts, or typing a phone number. The user's stored code is shown in a label. Each tappable
 * row opens the matching activity through the single click handler. The view lookups must happen
 * before initData and bindListener, which use those views. Page start and end are reported to
 * MobclickAgent on resume and pause under TAG.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.discovery.SyncContactNActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

/**
 * Deprecated
 */
@Deprecated
public class AddCardActivty extends BaseTitleActivity implements View.OnClickListener{

	/**
	 * Used as the page name for the MobclickAgent page start and end calls.
	 */
	protected static final String TAG = AddCardActivty.class.getSimpleName();
	private LinearLayout mImportHolder;
	private LinearLayout mInputPhoneHolder;
	private LinearLayout mScanHolder;
	/**
	 * Reused for each launch, so it only ever holds the most recently started intent.
	 */
	private Intent mIntent;
	private LinearLayout mSearchLayout;
	private TextView mCloudId;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_card_layout);
		
	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getString(R.string.add_card));
		// The right button is hidden, so rightButtonClick is not reached from this screen.
		setLeftAndRightButtonIsVisibale(true, false);
		mCloudId=(TextView) findViewById(R.id.ccloud_num_tv);
		mScanHolder =(LinearLayout) findViewById(R.id.scan_holder);
		mImportHolder =(LinearLayout) findViewById(R.id.import_holder);
		mInputPhoneHolder =(LinearLayout) findViewById(R.id.input_phone_holder);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		// The views must be looked up before these calls, because they set the label text and
		// attach listeners to them.
		initData();
		bindListener();
	}
	
	private void initData() {
		String cloudIdStr = SharedPrefrenceUtil.getInstance().getString("user_code");
		// Appends the code to whatever the label already reads, so a label of "ID:" with code 123
		// shows "ID:123".
		mCloudId.setText(mCloudId.getText() + cloudIdStr );
	}

	private void bindListener() {
		mScanHolder.setOnClickListener(this);
		mImportHolder.setOnClickListener(this);
		mInputPhoneHolder.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
	}
	
	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; any id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.search_layout:
			mIntent = new Intent(getActivity(), SearchByServerActivity.class);
			startActivity(mIntent);
			break;
		case R.id.scan_holder:
			mIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(mIntent);
			break;
		case R.id.import_holder:
			mIntent = new Intent(getActivity(), SyncContactNActivity.class);
			startActivity(mIntent);
			break;
		case R.id.input_phone_holder:
			mIntent = new Intent(getActivity(), AddCardViaMobileActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the calls in onPause so that each visit is logged as one page start and one
        // page end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
