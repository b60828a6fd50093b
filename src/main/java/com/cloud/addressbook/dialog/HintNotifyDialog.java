package com.cloud.addressbook.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;

/**
 * 提示对话框：内容是调用者给的一个View（如说明规则），按钮只关闭对话框
 */
public class HintNotifyDialog extends BaseDialog {

	private FrameLayout mHintHolder;
	private LinearLayout mTowLayout;
	private Button mOneButton;

	public HintNotifyDialog(Context context) {
		super(context);
		setContentView(R.layout.hint_dialog_layout);
		mHintHolder = (FrameLayout) findViewById(R.id.hint_holder);
		mTowLayout = (LinearLayout) findViewById(R.id.tow_button_layout);
		mOneButton = (Button) findViewById(R.id.one_button);
		mOneButton.setOnClickListener(this);
		findViewById(R.id.dialog_left_button).setOnClickListener(this);
		findViewById(R.id.dialog_right_button).setOnClickListener(this);
	}

	/**
	 * Clears the holder first so it shows only the latest view; the view passed in must not
	 * already have a parent.
	 */
	public void setHintHolder(View view) {
		mHintHolder.removeAllViews();
		mHintHolder.addView(view);
	}

	/**
	 * Shows exactly one of the single button and the two-button row, never both.
	 */
	public void setOneButtonDialog(boolean visible) {
		mOneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTowLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	public void setOneButtonText(int resId) {
		mOneButton.setText(resId);
	}

	/**
	 * All three buttons only dismiss; nothing is reported back to the caller.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
