/*
 * Shows a dialog-styled screen with the change_merchine_info text and a single confirm button.
 * Tapping that button closes every activity held by the application's activity manager, starts
 * LoginActivity and finishes this screen. The back key is swallowed, so the button is the only way
 * out. Resume and pause report the page to Umeng analytics under TAG.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.umeng.analytics.MobclickAgent;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = LogoutActivity.class.getSimpleName();

	private TextView mContentView;
	private TextView mTitleTextView;

	private Button mRightButton;

	private LinearLayout mCheckLayout;

	private CheckBox mCheckBox;

	private TextView mCheckTextView;

	private Context mContext;

	private boolean isCheck;

	private NotifyDialog.OnButtonClickLinstener mButtonClickLinstener;

	private NotifyDialog.OnOneButtonClickLinstener mOneButtonClickLinstener;

	private LinearLayout mTowLayout;

	private Button mOneButton;

	private Button mLeftButton;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		// The shared dialog layout holds both a two-button row and a single button; initView picks
		// which one is shown.
		setContentView(R.layout.dialog_layout);
	}

	@Override
	protected void initView() {

		// Replaces the theme's window background with the translation colour resource.
		getWindow().setBackgroundDrawableResource(R.color.translation);

		mContentView = (TextView) findViewById(R.id.content_text);
		mTitleTextView = (TextView) findViewById(R.id.title_text);

		mLeftButton = (Button) findViewById(R.id.dialog_left_button);
		mContentView.setVisibility(View.VISIBLE);
		mRightButton = (Button) findViewById(R.id.dialog_right_button);
		mCheckLayout = (LinearLayout) findViewById(R.id.check_layout);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		mCheckTextView = (TextView) findViewById(R.id.check_textView);

		// The left and right buttons share this listener, but onClick handles only one_button and
		// their row is hidden below, so tapping them does nothing.
		mRightButton.setOnClickListener(this);
		
		mTowLayout = (LinearLayout) findViewById(R.id.tow_button_layout);
		mOneButton = (Button) findViewById(R.id.one_button);

		mLeftButton.setOnClickListener(this);
		mOneButton.setOnClickListener(this);

		mCheckBox.setVisibility(View.GONE);

		mContentView.setText(R.string.change_merchine_info);
		mContentView.setVisibility(View.VISIBLE);

		// Only the single-button row stays visible, which makes one_button the sole exit.
		mOneButton.setVisibility(View.VISIBLE);
		mTowLayout.setVisibility(View.GONE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be dismissed without pressing
		// the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.one_button:
			Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
			// Clears the tracked activity stack before the login screen starts; finish() then
			// closes this screen as well.
			AddressBookApplication.getApplication().getActivityManager().exitAllActivity();
			startActivity(intent);
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each page start here is paired with onPageEnd in onPause under the same TAG.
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
