/*
 * Drives a radar search overlay built from views already in the hosting activity's layout. show()
 * reveals the mask and radar holder, then starts the spinner rotation and a CountDownTimer that
 * reveals and expands one halo per tick. dismiss() hides it all, cancels the timer, clears the
 * animations and calls the dismiss listener. The mask swallows touches while it is shown, and the
 * cancel button dismisses. Sound is driven separately through restartSound() and stopSound(), on
 * one MediaPlayer that show() recreates after dismiss() has released it.
 */
package com.cloud.addressbook.widget.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.addressbook.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 自定义雷达动画搜索层
 */
public class RadarWidget {
	protected static final String TAG = RadarWidget.class.getSimpleName();
	/** 倒计时总时间：三个光圈各亮一次（剩余不足一个间隔时系统仍会再调用一次 onTick） **/
	protected static final int TOTAL_SEC = 3000;
	/** 间隔时间 **/
	protected static final int GAP_SEC = 1000;
	/**
	 * Halo images in the order the timer reveals them; onTick uses its counter as an index into
	 * this list.
	 */
	private ArrayList<ImageView> mViewList = new ArrayList<ImageView>();
	private View mMaskLayout;
	private RelativeLayout mRadarHolder;
	private ImageView mSpinner;
	private Button mCancelBtn;
	private Activity mActivity;
	private CountDownTimer mTimer;
	private OnDismissListener onDismissListener;
	private MediaPlayer mSoundPlayer;
	private boolean enableSound = true;

	/**
	 * Views are looked up by id at once, so the activity's content view must already hold the
	 * radar layout when this is constructed.
	 */
	public RadarWidget(Activity ac) {
		mActivity = ac;
		init();
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.onDismissListener = dismissListener;
	}

	/** 判断是否开启声音，默认开启 **/
	public void setSoundEnabled(boolean isEnable) {
		this.enableSound = isEnable;
	}

	private void init() {
		mRadarHolder = (RelativeLayout) mActivity
				.findViewById(R.id.radar_layout);
		mMaskLayout = mActivity.findViewById(R.id.mask_layout);
		mCancelBtn = (Button) mActivity.findViewById(R.id.cancel_btn);
		// MediaPlayer.create returns an already prepared player, so start() can follow without a
		// prepare() call; volume is 0.1 on both channels.
		mSoundPlayer = MediaPlayer.create(mActivity, R.raw.searching);
		mSoundPlayer.setVolume(0.1f, 0.1f);
		mSpinner = (ImageView) mActivity.findViewById(R.id.spinner);
		mViewList.add((ImageView) mActivity.findViewById(R.id.halo_iv1));
		mViewList.add((ImageView) mActivity.findViewById(R.id.halo_iv2));
		mViewList.add((ImageView) mActivity.findViewById(R.id.halo_iv3));
		bindListener();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindListener() {
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Returning true consumes every touch on the mask, so views beneath it get none while it
		// is visible.
		mMaskLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void stopSound() {
		if (enableSound) {
			if (null != mSoundPlayer) {
				// A stopped MediaPlayer must be prepared again before a later start() can play, so
				// prepare() follows at once.
				mSoundPlayer.stop();
				try {
					mSoundPlayer.prepare();
				} catch (IOException e) {
					Log.e(TAG, "prepare sound failed", e);
				}
			}
		}
	}

	public void restartSound() {
		if (enableSound) {
			if (null != mSoundPlayer) {
				mSoundPlayer.setLooping(true);
				mSoundPlayer.start();
			}
		}
	}

	/**
	 * Calling show() while a timer exists acts as a toggle and dismisses; dismissal clears the
	 * timer, so the next call shows the overlay again.
	 */
	public void show() {
		// The mask is shown first even on the dismiss branch, where dismiss() hides it again.
		mMaskLayout.setVisibility(View.VISIBLE);
		if (mTimer != null) {
			dismiss();
		} else {
			if (mSoundPlayer == null) {
				mSoundPlayer = MediaPlayer.create(mActivity, R.raw.searching);
				mSoundPlayer.setVolume(0.1f, 0.1f);
			}
			mRadarHolder.setVisibility(View.VISIBLE);
			mTimer = new CDTimer();
			mTimer.start();
		}
	}

	public boolean isShowing() {
		// Besides reporting visibility, this call also starts the looping sound when sound is
		// enabled.
		restartSound();
		return mRadarHolder.getVisibility() == View.VISIBLE;
	}

	/**
	 * The player is released and nulled only when sound is enabled; the timer, if any, is cancelled
	 * and cleared.
	 */
	public void dismiss() {
		mMaskLayout.setVisibility(View.INVISIBLE);
		if (enableSound) {
			if (null != mSoundPlayer) {
				mSoundPlayer.stop();
				mSoundPlayer.release();
				mSoundPlayer = null;
			}
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		for (int i = 0; i < mViewList.size(); i++) {
			mViewList.get(i).clearAnimation();
			mViewList.get(i).setVisibility(View.INVISIBLE);
		}
		mSpinner.clearAnimation();
		mRadarHolder.setVisibility(View.GONE);
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}

	/**
	 * The timer runs 3000 ms with 1000 ms ticks. Each tick reveals and expands the halo at
	 * counter, then advances it, so halos appear in list order. The spinner starts rotating as
	 * soon as the timer is constructed, before start() is called.
	 */
	protected class CDTimer extends CountDownTimer {
		private int counter = 0;

		public CDTimer() {
			super(TOTAL_SEC, GAP_SEC);
			// 动画
			Animation rotateAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.rotate_progress);
			mSpinner.startAnimation(rotateAnim);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.e(this.getClass().getSimpleName(), mViewList.get(counter)
					.toString());
			Animation radarAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.radar_expand);
			ImageView iv = mViewList.get(counter);
			iv.setVisibility(View.VISIBLE);
			iv.startAnimation(radarAnim);
			++counter;
		}

		@Override
		public void onFinish() {
			// Resets the halo index; mTimer is not cleared here, so after the countdown ends the
			// next show() still takes the dismiss branch.
			counter = 0;
		}
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

}
