package com.cloud.addressbook.widget.ui.swipemenulistview;

import android.content.Context;

/**
 * 菜单项：背景、文字、文字颜色和大小(sp)、宽度(px)
 */
public class SwipeMenuItem {

	int mBackground;
	String mTitle;
	int mTitleColor;
	int mTitleSize;
	int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
