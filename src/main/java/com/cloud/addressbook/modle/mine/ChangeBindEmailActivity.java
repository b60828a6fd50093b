package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 已绑定邮箱：显示当前绑定的邮箱，更换时进入 BindEmailActivity 的更换模式
 */
public class ChangeBindEmailActivity extends BaseTitleActivity {

	protected static final String TAG = ChangeBindEmailActivity.class.getSimpleName();

	private String mEmail;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_bind_email_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.e_mail);
		setLeftAndRightButtonIsVisibale(true, false);
		mEmail = getIntent().getStringExtra(getIntentValueTag());
		((TextView) findViewById(R.id.email_text)).setText(mEmail);
		Button changeButton = (Button) findViewById(R.id.change_button);
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BindEmailActivity.class);
				intent.putExtra("str_value_key", mEmail);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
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
