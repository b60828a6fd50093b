package com.cloud.addressbook.util;

/**
 * 左右滑动视图的回调，tag 为视图的标识
 */
public interface FilingViewOnListener {
	void onSingleTapUp(Object tag);

	boolean onLeftFiling(Object tag);

	boolean onRightFiling(Object tag);

	void onAnimationStart(Object tag);

	void onAnimationRepeat(Object tag);

	void onAnimationEnd(Object tag);
}
