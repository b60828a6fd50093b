package com.cloud.addressbook.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;

/**
 * 输入对话框：标题、一个输入框，左右两个按钮把输入的文字交给监听者
 */
public class InputMessageDialog extends BaseDialog {

	private TextView mTitleTextView;
	private EditText mInputEdit;
	private OnInputDialogClickLinstener mInputDialogClickLinstener;

	public InputMessageDialog(Context context) {
		super(context);
		setContentView(R.layout.input_message_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mInputEdit = (EditText) findViewById(R.id.input_edit);
		findViewById(R.id.dialog_left_button).setOnClickListener(this);
		findViewById(R.id.dialog_right_button).setOnClickListener(this);
	}

	public void setDialogTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setOnInputDialogClickLinstener(OnInputDialogClickLinstener linstener) {
		this.mInputDialogClickLinstener = linstener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses before anything else, so either button closes the dialog even when no listener
		// is set.
		dismiss();
		if (mInputDialogClickLinstener == null) {
			return;
		}
		// Input is trimmed; a blank entry arrives as an empty string, never null.
		String input = mInputEdit.getText().toString().trim();
		if (v.getId() == R.id.dialog_right_button) {
			mInputDialogClickLinstener.onRightDialogButtonClick(input);
		} else {
			mInputDialogClickLinstener.onLeftDialogButtonClick(input);
		}
	}

	public interface OnInputDialogClickLinstener {
		void onLeftDialogButtonClick(String string);

		void onRightDialogButtonClick(String string);
	}
}
