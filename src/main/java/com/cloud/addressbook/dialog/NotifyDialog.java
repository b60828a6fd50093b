package com.cloud.addressbook.dialog;

import android.content.Context;
import android.widget.Button;

import com.cloud.addressbook.R;

/**
 * 通用提示对话框：标题、内容、一个或两个按钮；即不显示副标题和勾选行的DetailNotifyDialog，
 * 按钮监听接口OnButtonClickLinstener / OnOneButtonClickLinstener也沿用它的
 */
public class NotifyDialog extends DetailNotifyDialog {

	public NotifyDialog(Context context) {
		super(context);
	}

	/**
	 * color is a packed ARGB value handed to setTextColor, not a color resource id.
	 */
	public void setRightButtonTextAndColor(String text, int color) {
		setRightButtonText(text);
		((Button) findViewById(R.id.dialog_right_button)).setTextColor(color);
	}
}
