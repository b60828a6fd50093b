package com.cloud.addressbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cloud.addressbook.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView mContentView;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_dialog_layout);
		mContentView = (TextView) findViewById(R.id.loading_text);
	}

	/**
	 * The text can be replaced at any time; the int overload takes a string resource id.
	 */
	public void setDialogContent(String content) {
		mContentView.setText(content);
	}

	public void setDialogContent(int resId) {
		mContentView.setText(resId);
	}
}
