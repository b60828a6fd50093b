/*
 * Welcome screen that offers login and registration, fades in its layout and stores is_first_use.
 * bindListener sends the login button to NumberChangeLoginActivity and the register button to
 * RegistNActivity. When an update check reports back through onUpdateFinished, the stored exit
 * flag and phone number decide where to go next: a login screen, or the main tabs once the IM
 * cache has been set up. Both of those paths finish this activity, so pressing back does not
 * return to it.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页(登陆|注册)
 */
public class FirstUseEntranceActivity extends BaseActivity implements
		UpdateUtil.UpdateListener {
	private RelativeLayout mLayout;
	private Button mLogin_btn;
	private Button mRegist_btn;
	private LinearLayout mBottomLayout;
	private SharedPrefrenceUtil mPreUtil;
	protected static final String TAG = FirstUseEntranceActivity.class
			.getSimpleName();

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.wellcome_layout);
	}

	@Override
	protected void initView() {
		mPreUtil = SharedPrefrenceUtil.getInstance();
		mLayout = (RelativeLayout) findViewById(R.id.wellcome_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mLogin_btn = (Button) findViewById(R.id.login_button);
		mRegist_btn = (Button) findViewById(R.id.regist_button);
		mLayout = (RelativeLayout) findViewById(R.id.wellcome_layout);
		// Fades the whole layout from 30% to full opacity over 1000 ms, while the bottom buttons
		// are made visible at once.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(1000);
		mLayout.startAnimation(alphaAnimation);
		mBottomLayout.setVisibility(View.VISIBLE);
		bindListener();
		 // Written every time this screen builds its views, not only on the first launch.
		 mPreUtil.setBoolean("is_first_use", true);
	}

	/** | ---------------------触发事件------------------------ | */
	private void bindListener() {
		mLogin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual buttons start the next screen without finishing this one, so back
				// returns to the welcome page.
				Intent intent = new Intent(getActivity(),
						NumberChangeLoginActivity.class);
				startActivity(intent);
			}
		});
		mRegist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RegistNActivity.class);
				startActivity(intent);
			}
		});
	}

	/** | ---------------------更新相关-------------------------- | */

	@Override
	public void onUpdateFinished(String result) {
		final String number = mPreUtil.getString("phone_number");
		boolean isExit = mPreUtil.getBoolean("exit");
		// When the exit flag is not set, the user is sent to log in. With no stored phone number
		// the target is NumberChangeLoginActivity with account_change_intent false; otherwise it
		// is LoginActivity.
		if (isExit == false) {
			mPreUtil.setBoolean("is_first_use", true);
			Intent intent;
			if (TextUtils.isEmpty(number)) {
				intent = new Intent(FirstUseEntranceActivity.this,
						NumberChangeLoginActivity.class);
				intent.putExtra("account_change_intent", false);
			} else {
				intent = new Intent(FirstUseEntranceActivity.this,
						LoginActivity.class);
			}

			startActivity(intent);
			finish();
		} else {
			// postRunable is given both halves of the work: runBackGround builds the IM cache and
			// returns nothing, and threadCallBack opens MainTabActivity and finishes this screen.
			postRunable(0, new AsyncTaskInterface() {
				@Override
				public void threadCallBack(int i, Object obj) {
					Intent intent = new Intent(FirstUseEntranceActivity.this,
							MainTabActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public Object runBackGround() {
					IMCache.initIMCache();
					return null;
				}
			});
		}
	}

	/** | ---------------------友盟统计相关------------------------ | */
	@Override
	protected void onResume() {
		// Umeng page and session tracking, paired with the calls in onPause.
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
