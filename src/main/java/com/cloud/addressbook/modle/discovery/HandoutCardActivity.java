package com.cloud.addressbook.modle.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleFragmentActivity;
import com.cloud.addressbook.base.ui.IBackPressed;
import com.cloud.addressbook.modle.discovery.handout.HandOutFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 递名片：先显示上滑递出名片的 HandOutFragment，递出后由 CardListFragment 搜索附近递名片的人；右上角进入收到的名片记录
 */
public class HandoutCardActivity extends BaseTitleFragmentActivity {

	protected static final String TAG = HandoutCardActivity.class.getSimpleName();

	// 当前接收返回键的页面
	private IBackPressed mBackPressedCall;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.handout_card_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		startIntent(CardHistoryActivity.class);
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.handout_card);
		setRightButtonName(R.string.received_card);
		HandOutFragment fragment = new HandOutFragment();
		// The first page takes back presses until another fragment registers itself.
		setBackPressedCall(fragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
	}

	/**
	 * The fragment must implement IBackPressed, or the cast throws. Whichever fragment registers
	 * here receives the back key.
	 */
	public void setBackPressedCall(Fragment fragment) {
		mBackPressedCall = (IBackPressed) fragment;
	}

	@Override
	public void onBackPressed() {
		// 雷达搜索中先关闭雷达
		if (mBackPressedCall != null && mBackPressedCall.handleBackPressed()) {
			return;
		}
		super.onBackPressed();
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
