/*
 * Reads and writes a view's layout-params height. The setter calls requestLayout so the new height
 * takes effect on the next layout pass.
 */
package com.cloud.addressbook.util;

import android.view.View;

/**
 * @description 包装器，提供视图高度的读写
 * 
 */
public class ViewWrapper {

	private View mTaget;

	public ViewWrapper(View taget) {
		mTaget = taget;
	}

	public int getHeight() {
		// Returns the layout parameter, not the measured size, so it can be MATCH_PARENT or
		// WRAP_CONTENT.
		return mTaget.getLayoutParams().height;
	}

	public void setHeight(int height) {
		mTaget.getLayoutParams().height = height;
		mTaget.requestLayout();
	}
}
