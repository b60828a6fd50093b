/*
 * Runs a repeating scan-line animation on the line_scan_holder view of the given activity. The
 * view is looked up once in the constructor, so the activity's layout must already be set.
 * startScanEffect then shows and animates the view, and stopScanEffect hides it and clears the
 * animation.
 */
package com.cloud.addressbook.widget.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.cloud.addressbook.R;

public class LineScanWidget {

	protected static final String TAG = LineScanWidget.class.getSimpleName();

	private Activity mActivity;

	private RelativeLayout mScanHolder;

	private AnimationSet mAnimeSet;

	private static final long SCAN_DURATION = 2500L;

	public LineScanWidget(Activity ac) {
		this.mActivity = ac;
		init();
	}

	private void init() {
		mScanHolder = (RelativeLayout) mActivity.findViewById(R.id.line_scan_holder);
	}

	/**
	 * 开始扫描特效
	 */
	public void startScanEffect() {
		mScanHolder.setVisibility(View.VISIBLE);
		mAnimeSet = new AnimationSet(true);

		// Height grows from 0 to full size about a pivot at the view's bottom edge, while width
		// stays unchanged; each 2500 ms cycle restarts from zero.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		scale.setDuration(SCAN_DURATION);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setRepeatMode(Animation.RESTART);

		AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.5f);
		alpha.setDuration(SCAN_DURATION);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.RESTART);

		mAnimeSet.addAnimation(scale);
		mAnimeSet.addAnimation(alpha);
		mAnimeSet.setFillAfter(false);

		// Each call builds a new set, and startAnimation replaces whatever animation the holder
		// was running.
		mScanHolder.startAnimation(mAnimeSet);
	}

	/**
	 * 停止扫描特效
	 */
	public void stopScanEffect() {
		mScanHolder.setVisibility(View.INVISIBLE);
		mScanHolder.clearAnimation();
	}
}
