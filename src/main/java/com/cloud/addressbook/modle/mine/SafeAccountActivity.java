/*
 * Shows the user's account and security details, read from SharedPrefrenceUtil, and lets the user
 * open screens to change phone, email and password or to link QQ, WeChat and Weibo accounts.
 * initView finds the views, gets the ThirdPartyUtil instance and registers click handling plus
 * three ThirdPartyUtil listeners. Those listeners chain the steps: authorization, then a check
 * whether the account is already used, then binding, then a refresh. initData repaints every field
 * from preferences; it runs on each onResume, after a successful bind, and when the email screen
 * returns RESULT_OK. Whether a platform counts as bound depends only on whether its "user_bind_*"
 * preference is empty.
 */
package com.cloud.addressbook.modle.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ThirdPartyUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SafeAccountActivity extends BaseTitleActivity implements
		View.OnClickListener {
	protected static final String TAG = "SafeAccountActivity";

	/**
	 * The *BindState labels are visible only when the matching platform is bound. The plain
	 * platform views show either the bound account text or the bind prompt.
	 */
	private TextView mCloudNumber, mNumber, mEmail, mQQ, mWechat, mWeibo,
			mQQBindState, mWechatBindState, mWeiboBindState;
	private View mChangePasswordLayout, mSafeCenterLayout, mMailLayout;
	private View mNumberLayout, mQQLayout, mWechatLayout, mWeiboLayout;
	private ThirdPartyUtil mThirdPartyUtil;
	private String email;
	public static ArrayList<Activity> emailAbout = new ArrayList<>();
	/**
	 * Request code for both email screens; onActivityResult matches it to refresh the displayed
	 * data.
	 */
	public final static int INTENT_MAIL_ACTIVITY = 2;


	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.safe_account_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.mine_account_and_safe);

		mCloudNumber = (TextView) findViewById(R.id.cloud_number);
		mNumber = (TextView) findViewById(R.id.number_text);
		mEmail = (TextView) findViewById(R.id.email_text);
		mQQ = (TextView) findViewById(R.id.qq_text);
		mWechat = (TextView) findViewById(R.id.wechat_text);
		mWeibo = (TextView) findViewById(R.id.weibo_text);

		mQQBindState = (TextView) findViewById(R.id.qq_changeable_text);
		mWechatBindState = (TextView) findViewById(R.id.wechat_changeable_text);
		mWeiboBindState = (TextView) findViewById(R.id.weibo_changeable_text);

		mMailLayout = findViewById(R.id.email_layout);
		mNumberLayout = findViewById(R.id.number_layout);
		mChangePasswordLayout = findViewById(R.id.change_layout);
		mSafeCenterLayout = findViewById(R.id.safe_layout);
		mQQLayout = findViewById(R.id.qq_layout);
		mWechatLayout = findViewById(R.id.wechat_layout);
		mWeiboLayout = findViewById(R.id.weibo_layout);

		// The listeners registered in bindListener are attached to this instance, so it must be
		// obtained before bindListener runs.
		mThirdPartyUtil = ThirdPartyUtil.getInstance(getActivity());

		// bindListener dereferences every layout view and mThirdPartyUtil, so it has to come after
		// all the lookups above.
		bindListener();
	}

	private void bindListener() {
		mMailLayout.setOnClickListener(this);
		mNumberLayout.setOnClickListener(this);
		mChangePasswordLayout.setOnClickListener(this);
		mSafeCenterLayout.setOnClickListener(this);
		mQQLayout.setOnClickListener(this);
		mWechatLayout.setOnClickListener(this);
		mWeiboLayout.setOnClickListener(this);

		// 第一步：三方平台授权回调监听
		mThirdPartyUtil.setAuthenticateListener(new ThirdPartyUtil.AuthenticateListener() {

			// Authorization errors are only logged; nothing on screen changes.
			@Override
			public void authError(int errorCode) {
				LogUtil.showE(TAG + "---authError:" + errorCode);
			}

			// The platform's stored user id and name go to checkPlatformHasUsed, whose outcome
			// arrives in the CheckUsedListener registered below.
			@Override
			public void authComplete(Platform platform,
					HashMap<String, Object> res) {
				// 第二步： 检查是否已经与三方平台绑定
				mThirdPartyUtil.checkPlatformHasUsed(platform.getDb()
						.getUserId(), platform.getDb().getUserName());
				LogUtil.showE(TAG + "---authComplete:" + platform.toString());
			}

			@Override
			public void authCancel() {

			}

			@Override
			public void appNotExist() {

			}

		});
		// 第三步：绑定三方平台成功后，刷新显示信息
		mThirdPartyUtil.setBindAccountListener(new ThirdPartyUtil.BindAccountListener() {

			// After a successful bind, initData repaints every row from preferences.
			@Override
			public void bindAccoutSuccess() {
				initData();
			}

			@Override
			public void bindAccountFailed() {

			}

		});
		// 第四步：查看三方平台账号是否有绑定
		mThirdPartyUtil.setCheckUsedListener(new ThirdPartyUtil.CheckUsedListener() {

			@Override
			public void checkAccountBindFialed() {
				LogUtil.showI(TAG + "---checkAccountBindFialed");
			}

			// The same platform, id and name are passed on to bindThirdAccount, whose result comes
			// back through the BindAccountListener above.
			@Override
			public void accountUnBind(Platform platform, String thirdPartyId,
					String thirdPartyName) {
				// 账号没有绑定的话，就会在这里走进去
				mThirdPartyUtil.bindThirdAccount(platform, SafeAccountActivity.this,
						thirdPartyId, thirdPartyName);
				LogUtil.showI(TAG + "---accountUnBind");
			}

			@Override
			public void accountHasBinded(int errorCode) {

				// 账号已经被绑定，提示用户
				String hintFormat = getResources().getString(
						R.string.has_binded_third_account);
				// The platform name in the toast comes from getPlatform("last_used"), not from a
				// platform carried through this callback.
				ToastUtil.showMsg(String.format(hintFormat, mThirdPartyUtil
						.getPlatformHintName(mThirdPartyUtil
								.getPlatform("last_used"))));
				LogUtil.showI(TAG + "---accountHasBinded");
			}

		});
	}

	/**
	 * All three platform rows follow one rule. If the "user_bind_x" key is empty, the view shows
	 * the bind string in shade_c1 and hides the state label. Otherwise it shows the
	 * "user_bind_x_value" text in black with the label visible. Example: an empty user_bind_wechat
	 * makes mWechat read the bind string.
	 */
	private void initData() {
		mCloudNumber.setText(SharedPrefrenceUtil.getInstance().getString(
				"user_code"));
		mEmail.setText(SharedPrefrenceUtil.getInstance().getString(
				"user_bind_email"));
		mNumber.setText(SharedPrefrenceUtil.getInstance().getString(
				"phone_number"));

		if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
				"user_bind_qq"))) {
			// INVISIBLE rather than GONE keeps the label's space, so the row does not shift
			// between the two states.
			mQQBindState.setVisibility(View.INVISIBLE);
			mQQ.setText(getResources().getString(R.string.bind));
			mQQ.setTextColor(getResources().getColor(R.color.shade_c1));
		} else {
			mQQBindState.setVisibility(View.VISIBLE);
			mQQ.setText(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_qq_value"));
			mQQ.setTextColor(getResources().getColor(R.color.black));
		}

		if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
				"user_bind_wechat"))) {
			mWechatBindState.setVisibility(View.INVISIBLE);
			mWechat.setText(getResources().getString(R.string.bind));
			mWechat.setTextColor(getResources().getColor(R.color.shade_c1));
		} else {
			mWechatBindState.setVisibility(View.VISIBLE);
			mWechat.setText(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_wechat_value"));
			mWechat.setTextColor(getResources().getColor(R.color.black));
		}

		if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
				"user_bind_weibo"))) {
			mWeiboBindState.setVisibility(View.INVISIBLE);
			mWeibo.setText(getResources().getString(R.string.bind));
			mWeibo.setTextColor(getResources().getColor(R.color.shade_c1));
		} else {
			mWeiboBindState.setVisibility(View.VISIBLE);
			mWeibo.setText(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_weibo_value"));
			mWeibo.setTextColor(getResources().getColor(R.color.black));
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked row; each layout registered in bindListener has a
		// case here.
		switch (v.getId()) {
		case R.id.number_layout:
			startIntent(ChangePhoneActivity.class);
			break;
		case R.id.email_layout:
			// An empty stored email opens BindEmailActivity; otherwise ChangeBindEmailActivity
			// opens. Both get INTENT_MAIL_ACTIVITY, so an OK return refreshes this screen.
			email = SharedPrefrenceUtil.getInstance().getString("user_bind_email");
			if(TextUtils.isEmpty(email)){
				startIntent(BindEmailActivity.class,INTENT_MAIL_ACTIVITY,email);
			}else{
				startIntent(ChangeBindEmailActivity.class,INTENT_MAIL_ACTIVITY,email);
			}
			break;
		case R.id.change_layout:
			startIntent(ChangePasswordActivity.class);
			break;
		case R.id.safe_layout:
			mThirdPartyUtil.unbindThirdPlatformAccount(this, "", "");
			mThirdPartyUtil.unbindThirdPlatformAccount(this, "", "");
			break;
		case R.id.qq_layout:
			if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_qq"))) {
				// Not bound yet: starts authorization for QQ, which enters the listener chain set
				// up in bindListener. The WeChat and Weibo cases below mirror this one.
				mThirdPartyUtil.authPlatform(mThirdPartyUtil
						.getPlatform(QQ.NAME));
			} else {
				mThirdPartyUtil.getPlatform(QQ.NAME);
				mThirdPartyUtil.unbindThirdPlatformAccount(this,
						"", "");

			}
			break;
		case R.id.wechat_layout:
			if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_wechat"))) {
				mThirdPartyUtil.authPlatform(mThirdPartyUtil
						.getPlatform(Wechat.NAME));
			} else {
				mThirdPartyUtil.getPlatform(Wechat.NAME);
				mThirdPartyUtil.unbindThirdPlatformAccount(this,
						"", "");

			}
			break;
		case R.id.weibo_layout:
			if (TextUtils.isEmpty(SharedPrefrenceUtil.getInstance().getString(
					"user_bind_weibo"))) {
				mThirdPartyUtil.authPlatform(mThirdPartyUtil
						.getPlatform(SinaWeibo.NAME));
			} else {
				mThirdPartyUtil.getPlatform(SinaWeibo.NAME);
				mThirdPartyUtil.unbindThirdPlatformAccount(this,
						"", "");

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and only for the email request code; anything else
		// leaves the screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_MAIL_ACTIVITY:
				initData();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here picks up values changed on other screens while this one was paused.
		initData();
		// Umeng page tracking; onPageStart here is paired with onPageEnd in onPause.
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
