package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 定时自动翻页的ViewPager（广告栏）。各设置可在任意线程调用，翻页总在主线程。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	private static final int SCROLL_WHAT = 0;

	private long mInterval = 1500;
	private int mDirection = RIGHT;
	private boolean isCycle;
	private boolean isStopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;
	private boolean isAutoScroll;
	private boolean isStopByTouch;
	private FactorScroller mScroller;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mScroller != null) {
				mScroller.mFactor = mScroller.mAutoFactor;
			}
			scrollOnce();
			if (mScroller != null) {
				mScroller.mFactor = 1;
			}
			sendScrollMessage();
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 换上可放慢动画的Scroller，失败则保持原样
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
			field.set(this, mScroller);
		} catch (Exception e) {
			mScroller = null;
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		mHandler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage() {
		mHandler.removeMessages(SCROLL_WHAT);
		if (isAutoScroll) {
			mHandler.sendEmptyMessageDelayed(SCROLL_WHAT, mInterval);
		}
	}

	/** 向设定的方向翻一页；到头时循环模式回到另一头 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = mDirection == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		if (next < 0) {
			if (isCycle) {
				setCurrentItem(count - 1, isBorderAnimation);
			}
		} else if (next == count) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	/** 手指按下时暂停自动翻页，抬起后继续 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isStopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public void setCycle(boolean cycle) {
		isCycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		isStopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		isBorderAnimation = borderAnimation;
	}

	/** 自动翻页时动画时长的倍数 */
	public void setAutoScrollDurationFactor(double factor) {
		if (mScroller != null) {
			mScroller.mAutoFactor = factor;
		}
	}

	private static class FactorScroller extends Scroller {

		private double mFactor = 1;
		private double mAutoFactor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
