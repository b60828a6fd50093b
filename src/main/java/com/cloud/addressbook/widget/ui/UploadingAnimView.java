/*
 * Animates five line images as a wave for a contact-sync screen. startAnim() sets busy backgrounds
 * and schedules a first step on a java.util.Timer. Each TimerTask posts its step number to a
 * Handler, and handleMessage() starts a pulsing scale on the matching line and schedules the next
 * step a quarter of scaleTime later. dataDirection picks the order: left to right for upload,
 * right to left for merge or cover. isRuning gates every step, and stopAnim() cancels the timer,
 * drops queued messages, clears animations and restores idle backgrounds chosen by the
 * isUploadPage attribute.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UploadingAnimView extends LinearLayout implements Handler.Callback {

	private Context mContext;
	/**
	 * Set by startAnim and stopAnim; handleMessage ignores steps while it is false, so a message
	 * that arrives after stopping changes nothing.
	 */
	private boolean isRuning;
	private boolean isUploadPage;
	private ImageView mLineOne, mLineTwo, mLineThree, mLinefour, mLineFive;
	private Handler mHandler;
	/**
	 * This is the pulse duration, and divided by four it is also the delay between steps.
	 */
	private int scaleTime = 1000;
	private Timer timer;
	private final int SYNC_UPLOAD_CONTACT = 0x00;
	private final int SYNC_MERGE_CONTACT = 0x01;
	private final int SYNC_COVER_CONTACT = 0x02;
	/**
	 * Defaults to 0, which selects the upload order; 1 and 2 select the reverse order; any other
	 * value schedules no step.
	 */
	private int dataDirection;

	public UploadingAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.viewAnimType);
		// Reads index 0 of the viewAnimType styleable; when the attribute is absent the view acts
		// as the upload page.
		isUploadPage = a.getBoolean(0, true);
		a.recycle();
		initView();
	}

	public UploadingAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.viewAnimType);
		isUploadPage = a.getBoolean(0, true);
		a.recycle();
		initView();
	}

	public UploadingAnimView(Context context, AttributeSet attrs, int defStyle,
			int res) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.viewAnimType);
		isUploadPage = a.getBoolean(0, true);
		a.recycle();
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_upload_anim, this, true);

		mLineOne = (ImageView) findViewById(R.id.iv_line_one);
		mLineTwo = (ImageView) findViewById(R.id.iv_line_two);
		mLineThree = (ImageView) findViewById(R.id.iv_line_three);
		mLinefour = (ImageView) findViewById(R.id.iv_line_four);
		mLineFive = (ImageView) findViewById(R.id.iv_line_five);

	}

	/**
	 * 开始动画
	 */
	public void startAnim() {
		requestFocus();
		mLineOne.setBackgroundResource(R.drawable.uploading_line3);
		mLineTwo.setBackgroundResource(R.drawable.uploading_line3);
		mLinefour.setBackgroundResource(R.drawable.uploading_line3);
		mLineFive.setBackgroundResource(R.drawable.uploading_line3);
		setRuning(true);
		// The Handler binds to the looper of the calling thread, so startAnim must run on a thread
		// with a looper for handleMessage to run there.
		mHandler = new Handler(this);
		// Cancelling any previous timer first means a second startAnim does not leave an older
		// chain of steps running.
		if (null != timer) {
			timer.cancel();
		}
		timer = new Timer();
		switch (dataDirection) {
		case SYNC_UPLOAD_CONTACT:
			// Upload example with scaleTime 1000: steps 0, 1, 2, 3 and 4 run at about 0, 250, 500,
			// 750 and 1000 ms, and step 4 schedules nothing more.
			timer.schedule(new MyTimerTask(0), 0);
			break;
		case SYNC_MERGE_CONTACT:
		case SYNC_COVER_CONTACT:
			// Merge or cover start at step 5, which pulses line five, then count down 4, 3, 2, 1,
			// 0. Step 4 pulses line five again, and step 0 schedules nothing.
			timer.schedule(new MyTimerTask(5), 0);
			break;
		}
	}

	/**
	 * 停止动画
	 */
	public void stopAnim() {
		// isRuning is cleared and the timer cancelled, so no further steps are scheduled.
		setRuning(false);
		if (null != timer) {
			timer.cancel();
		}
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mLineOne.clearAnimation();
		mLineTwo.clearAnimation();
		mLineThree.clearAnimation();
		mLinefour.clearAnimation();
		mLineFive.clearAnimation();
		if (!isUploadPage) {
			mLineOne.setBackgroundResource(R.drawable.import_line_1);
			mLineTwo.setBackgroundResource(R.drawable.import_line_2);
			mLinefour.setBackgroundResource(R.drawable.import_line_2);
			mLineFive.setBackgroundResource(R.drawable.import_line_1);
		} else {
			mLineOne.setBackgroundResource(R.drawable.uploading_line1);
			mLineTwo.setBackgroundResource(R.drawable.uploading_line2);
			mLinefour.setBackgroundResource(R.drawable.uploading_line2);
			mLineFive.setBackgroundResource(R.drawable.uploading_line1);
		}
	}

	/**
	 * 放大动画
	 * 
	 * @param v
	 */
	private void scaleImageLine(View v) {
		v.requestFocus();
		// Stretches height from 1x to 2x about the centre; with reverse repeat it pulses until
		// stopAnim clears it.
		ScaleAnimation sa = new ScaleAnimation(1f, 1f, 1f, 2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setRepeatCount(Integer.MAX_VALUE);
		sa.setRepeatMode(Animation.REVERSE);
		sa.setStartOffset(0);
		sa.setDuration(scaleTime);
		v.startAnimation(sa);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!isRuning) {
			return false;
		}
		switch (msg.what) {
		case 0:
			scaleImageLine(mLineOne);
			if (dataDirection == 0) {
				// Integer division: scaleTime 1000 gives 250 ms, and any value below 4 gives no
				// delay.
				timer.schedule(new MyTimerTask(msg.what + 1), scaleTime / 4);
			}
			LogUtil.showE("line 1");
			break;
		case 1:
			scaleImageLine(mLineTwo);
			if (dataDirection == 0) {
				timer.schedule(new MyTimerTask(msg.what + 1), scaleTime / 4);
			} else {
				timer.schedule(new MyTimerTask(msg.what - 1), scaleTime / 4);
			}
			LogUtil.showE("line 2");
			break;
		case 2:
			scaleImageLine(mLineThree);
			if (dataDirection == 0) {
				timer.schedule(new MyTimerTask(msg.what + 1), scaleTime / 4);
			} else {
				timer.schedule(new MyTimerTask(msg.what - 1), scaleTime / 4);
			}
			LogUtil.showE("line 3");
			break;
		case 3:
			scaleImageLine(mLinefour);
			if (dataDirection == 0) {
				timer.schedule(new MyTimerTask(msg.what + 1), scaleTime / 4);
			} else {
				timer.schedule(new MyTimerTask(msg.what - 1), scaleTime / 4);
			}
			LogUtil.showE("line 4");
			break;
		case 4:
			scaleImageLine(mLineFive);
			if (dataDirection != 0) {
				timer.schedule(new MyTimerTask(msg.what - 1), scaleTime / 4);
			}
			LogUtil.showE("line 5");
			break;
		case 5:
			scaleImageLine(mLineFive);
			timer.schedule(new MyTimerTask(msg.what - 1), scaleTime / 4);
			LogUtil.showE("line import");
			break;
		}
		return false;
	}

	public boolean isRuning() {
		return isRuning;
	}

	public void setRuning(boolean isRuning) {
		this.isRuning = isRuning;
	}

	/**
	 * 设置单个动画渲染时间
	 * 
	 * @param scaleTime
	 */
	public void setScaleTime(int scaleTime) {
		this.scaleTime = scaleTime;
	}

	public int getDataDirection() {
		return dataDirection;
	}

	/**
	 * 设置数据同步方向(上传到服务器、覆盖联系人、合并联系人)
	 * 
	 * @param dataDirection
	 */
	public void setDataDirection(int dataDirection) {
		this.dataDirection = dataDirection;
	}

	class MyTimerTask extends TimerTask {
		private int step = 0;

		public MyTimerTask(int step) {
			this.step = step;
		}

		@Override
		public void run() {
			// Runs on the timer thread and hands the step to mHandler, so handleMessage and the
			// views are touched on the handler's thread.
			Message msg = mHandler.obtainMessage();
			msg.what = step;
			mHandler.sendMessage(msg);
		}

	}

}
