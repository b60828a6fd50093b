// Stand-in for AndroidSwipeLayout's SwipeLayout: the top (last) child slides left by touch to show the bottom (first) child.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	/**
	 * Only Right exists in this stub. The library's DragEdge also has Left, Top and Bottom.
	 */
	public enum DragEdge {
		Right
	}

	/**
	 * Only LayDown exists in this stub. The library also offers PullOut, where the bottom view
	 * slides in with the surface.
	 */
	public enum ShowMode {
		LayDown
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;
	private boolean mSwipeEnabled = true;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX, mDownY, mStartX;
	private long mDownTime;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	/** 只有 LayDown：底层不动，表层滑开 */
	public void setShowMode(ShowMode mode) {
	}

	/** 只有 Right：表层左滑，露出靠右的底层 */
	public void setDragEdge(DragEdge edge) {
	}

	public View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private List<SwipeListener> listeners() {
		return new ArrayList<SwipeListener>(mListeners);
	}

	/** 打开时表层的位移：底层宽度的负值 */
	private int openOffset() {
		return getChildCount() < 2 ? 0 : -getChildAt(0).getWidth();
	}

	public void open(boolean smooth) {
		slide(openOffset(), smooth, true);
	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		slide(0, smooth, true);
	}

	private void slide(float to, boolean smooth, boolean notifyStart) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		final boolean open = to != 0;
		surface.animate().cancel();
		if (notifyStart) {
			if (open == mOpen && surface.getTranslationX() == to) {
				return;
			}
			for (SwipeListener l : listeners()) {
				if (open) {
					l.onStartOpen(this);
				} else {
					l.onStartClose(this);
				}
			}
		}
		Runnable end = new Runnable() {
			@Override
			public void run() {
				mOpen = open;
				update();
				for (SwipeListener l : listeners()) {
					if (open) {
						l.onOpen(SwipeLayout.this);
					} else {
						l.onClose(SwipeLayout.this);
					}
				}
			}
		};
		if (smooth) {
			surface.animate().translationX(to).setDuration(200).withEndAction(end);
		} else {
			surface.setTranslationX(to);
			end.run();
		}
	}

	private void update() {
		View surface = getSurfaceView();
		for (SwipeListener l : listeners()) {
			l.onUpdate(this, (int) (surface.getLeft() + surface.getTranslationX()), surface.getTop());
		}
	}

	/** 横向拖动表层；返回 true 表示这次触摸属于拖动 */
	private boolean drag(MotionEvent ev) {
		View surface = getSurfaceView();
		if (!mSwipeEnabled || surface == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTime = ev.getEventTime();
			mStartX = surface.getTranslationX();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging) {
				if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
					return false;
				}
				mDragging = true;
				surface.animate().cancel();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				for (SwipeListener l : listeners()) {
					if (mOpen) {
						l.onStartClose(this);
					} else {
						l.onStartOpen(this);
					}
				}
			}
			surface.setTranslationX(Math.max(openOffset(), Math.min(0, mStartX + dx)));
			update();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			float xvel = (ev.getX() - mDownX) * 1000 / Math.max(1, ev.getEventTime() - mDownTime);
			for (SwipeListener l : listeners()) {
				l.onHandRelease(this, xvel, 0);
			}
			// 过半则打开，否则收回
			slide(surface.getTranslationX() < openOffset() / 2f ? openOffset() : 0, true, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (drag(ev)) {
			// 拖动不算点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev) || mSwipeEnabled;
	}
}
