/*
 * Shows the phone number currently bound to the account and lets the user start rebinding it.
 * initView reads the value saved under "binded_phone" in shared preferences, passes it through
 * CheckUtil.getPureNumber into the your_binded_phone string resource, then wires the button that
 * opens RegistActivity. Analytics page tracking starts in onResume and ends in onPause, using the
 * class's simple name as the page name.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.main.ui.RegistActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

public class ChangePhoneActivity extends BaseTitleActivity {
	protected static final String TAG = ChangePhoneActivity.class
			.getSimpleName();
	private Button mChangePhone_btn;
	private TextView mBindedPhone_tv;
	private String mBindedNumber;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_phone_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.change_phone_number));
		mBindedNumber = SharedPrefrenceUtil.getInstance().getString(
				"binded_phone");
		mChangePhone_btn = (Button) findViewById(R.id.change_phone_btn);
		mBindedPhone_tv = (TextView) findViewById(R.id.phone_number_tv);
		// The cleaned number fills the placeholder of the formatted your_binded_phone string, so
		// the label and the stored number come from one preference read.
		mBindedPhone_tv.setText(getString(R.string.your_binded_phone, CheckUtil
				.getPureNumber(mBindedNumber)));
		bindListener();
	}

	private void bindListener() {
		mChangePhone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// request code 9: rebind the phone number
				startIntent(RegistActivity.class, 9);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls below, so each visit is recorded as one analytics page
		// view named by TAG.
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
