/*
 * Holds the title TextView and CheckBox found inside an existing row view, so callers can set
 * text, color and check state. Each listener setter tags the checkbox with this holder, so one
 * shared listener can get the row back from the view with getTag().
 */
package com.cloud.addressbook.widget.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cloud.addressbook.R;

public class CheckItemView {
	private CheckBox mCheckBox;
	private TextView mTitleView;
	

	public CheckItemView(View view) {
		initCheckButton(view);
	}

	public void initCheckButton(View view) {
		mTitleView = (TextView) view.findViewById(R.id.title);
		mCheckBox = (CheckBox) view.findViewById(R.id.check_button);
	}
	
	public void setTitleColor(int color){
		mTitleView.setTextColor(color);
	}
	

	public void setButtonCheck(boolean isCheck) {
		mCheckBox.setChecked(isCheck);
	}

	public void setOnCheckListener(CompoundButton.OnCheckedChangeListener changeListener) {
		// The tag lets a listener shared by many rows cast the view's tag back to this holder.
		mCheckBox.setTag(this);
		mCheckBox.setOnCheckedChangeListener(changeListener);
	}

	public void setCheckButtonOnClick(View.OnClickListener onClickListener) {
		mCheckBox.setTag(this);
		mCheckBox.setOnClickListener(onClickListener);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setTitle(int title) {
		mTitleView.setText(title);
	}

	public boolean getButtonCheck() {
		return mCheckBox.isChecked();
	}
}
