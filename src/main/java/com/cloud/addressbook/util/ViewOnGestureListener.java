/*
 * Turns horizontal flings into an animated horizontal scroll of one view between mStartX and
 * mEndX. It forwards taps, flings and animation start and end to a FilingViewOnListener, always
 * with the tag. isScrollLeft records whether the view was moved to mEndX. mRun is shared with the
 * AsyncTask and marks a running animation, which blocks any new move. Every callback returns
 * false, so no event is consumed.
 */
package com.cloud.addressbook.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
	//视图
	private View mView;
	//标识
	private Object mTag;
	//起始坐标
	private int mStartX;
	//结束坐标
	private int mEndX;
	//是否向左滑动过
	private boolean isScrollLeft;
	//是否在滑动中
	private boolean mRun;
	//监听事件
	private FilingViewOnListener mFilingViewOnListener;
	
	/**
	 * Minimum horizontal travel in pixels and minimum speed in pixels per second for a fling to
	 * count.
	 */
	private float FILING_DISTANCE = 50;
	private float FILINE_VELOCITY = 50;
	
	/**
	 * With no view set, onFling does nothing until setView supplies one.
	 */
	public ViewOnGestureListener(int startX,int endX) {
		mStartX = startX;
		mEndX = endX;
		isScrollLeft = false;
		mRun = false;
	}
	

	public ViewOnGestureListener(View view,Activity _activity,Object tag,int startX,int endX) {
		mTag = tag;
		mView = view;
		mStartX = startX;
		mEndX = endX;
		isScrollLeft = false;
		mRun = false;
	}

	public void setIsScrollLeft(boolean isScrollLeft) {
		this.isScrollLeft = isScrollLeft;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}

	public boolean isScrollLeft() {
		return isScrollLeft;
	}

	public View getView() {
		return mView;
	}
	
	/**
	 * Switching to a different non-null view resets the state. Clearing mRun also ends the loop of
	 * any animation task still running. Passing null or the same view changes nothing.
	 */
	public void setView(View view){
		if (mView != view && view != null) {
			isScrollLeft = false;
			mRun = false;
			mView = view;
		}
	}

	/**
	 * 设置监听事件
	 * 
	 * @param filingViewOnListener
	 */
	public void setOnFilingListener(
			FilingViewOnListener filingViewOnListener) {
		this.mFilingViewOnListener = filingViewOnListener;
	}

	// 点击
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (null != mFilingViewOnListener) {
			mFilingViewOnListener.onSingleTapUp(mTag);
		}
		return false;
	}

	// 长按
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 滑动事件
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// 滑动 滚动
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (null == mView || null == mFilingViewOnListener) {
			return false;
		}
		// 左滑，如果首次左滑，并且Animation未启动，防重复点击
		if (e2.getX() - e1.getX() <= 1 - FILING_DISTANCE
				&&  Math.abs(velocityX) >= FILINE_VELOCITY) {
			// A left fling needs a travel of dx ≤ 1 − 50 = −49 px and a speed of at least 50. The
			// listener's return value decides whether the view may slide, and it moves only if it
			// is not already left and no animation is running.
			if (mFilingViewOnListener.onLeftFiling(mTag)) {
				if (!isScrollLeft && !mRun) {
					isScrollLeft = true;
					moveTo(mStartX, mEndX);
				}
			}
		} else if (e2.getX() - e1.getX() >= FILING_DISTANCE
				&&  Math.abs(velocityX) >= FILINE_VELOCITY) {
			// onRightFiling is called for every right fling, but the view slides back only if it
			// was moved left earlier.
			mFilingViewOnListener.onRightFiling(mTag);
			if (isScrollLeft && !mRun) {
				isScrollLeft = false;
				moveTo(mEndX, mStartX);
			}
		}
		return false;
	}

	//滚动动画
	public void moveTo(int startX, int endx) {
		AnimationTask animationTask = new AnimationTask(startX, endx) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (mFilingViewOnListener != null) {
					mFilingViewOnListener.onAnimationStart(mTag);
				}
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mFilingViewOnListener != null) {
					mFilingViewOnListener.onAnimationEnd(mTag);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				mView.scrollTo(values[0], 0);
			}
		};
		animationTask.execute("");
	}

	/**
	 * Moves linearly from start to end over 200 ms, publishing a position about every 5 ms. The
	 * last position published is always the end value, because of the clamp below.
	 */
	private class AnimationTask extends AsyncTask<String, Integer, String> {
		private int mStartX;
		private int mX;
		private int mEndX;
		private final int TRANSLATION_TIMER = 200;

		public AnimationTask(int startX, int endX) {
			this.mStartX = startX;
			this.mStartX = startX;
			this.mX = endX - startX;
			this.mEndX = endX;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			long startTime = System.currentTimeMillis();
			mRun = true;
			int x = 0;

			while (mRun) {

				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long currentTime = System.currentTimeMillis();
				long time = currentTime - startTime;
				if (time >= TRANSLATION_TIMER) {
					mRun = false;
				}
				// Integer math with start 0 and end 300: at 100 ms, 100*100/200 = 50, then
				// 50*300/100 = 150. At 210 ms the result is 315, which the clamp brings back to
				// 300.
				x = (int) (time * 100 / TRANSLATION_TIMER * mX / 100 + mStartX);
				// Clamps any overshoot past the end to mEndX. The check compares the distance
				// travelled from mStartX against the total distance.
				if (Math.abs(x - mStartX) > Math.abs(mX)) {
						x = mEndX;
					}
				// 滚动需在主线程执行
				publishProgress(x);
			}
			return "";
		}

		
	}

}
