package com.cloud.addressbook.modle.main.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 位置消息的详情：显示消息带来的地址和经纬度（extras latitude、longitude、address）
 */
public class ScreenShotActivity extends BaseTitleActivity {

	protected static final String TAG = ScreenShotActivity.class.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s2_location);
		// Missing extras default to 0, so the coordinate line then shows "0.0" rather than
		// failing; the address line shows nothing when its extra is absent.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		((TextView) findViewById(R.id.location_address_tv)).setText(getIntent().getStringExtra("address"));
		((TextView) findViewById(R.id.location_coordinate_tv)).setText(getString(R.string.s2_location_coordinate,
				String.valueOf(latitude), String.valueOf(longitude)));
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
		// Ends the page started in onResume; TAG must match for the visit to be closed.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
