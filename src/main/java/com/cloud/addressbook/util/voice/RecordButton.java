/*
 * Records microphone audio while the button is held and reports its result to a status listener. A
 * press asks the listener for a file name, then starts SoundMeter after a short delay. While
 * recording, a polling task sends the amplitude to the volume listener. A release inside the
 * button reports the file and its length in whole seconds, or flags it as too short. A release
 * outside the button, or a cancelled gesture, deletes any file already started and calls cannel().
 */
package com.cloud.addressbook.util.voice;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class RecordButton extends Button {
	/**
	 * Milliseconds between amplitude reports, and also the delay before the first report after
	 * recording starts.
	 */
	private static final int POLL_INTERVAL = 300;

	private Handler mHandler = new Handler();
	private Context mContext;

	private long mStartVoiceTime;
	private long mEndVoiceTime;

	private SoundMeter mSensor;

	private VolumeLinstener mVolumeLinstener;

	private RecordStatusLinstener mRecordStatusLinstener;

	private PrepareSaveRun mPrepareSave;

	/**
	 * Reset on each press and set true only when the delayed start actually runs, so release and
	 * cancel delete a file only if recording began.
	 */
	private boolean mRecordStarted;

	public RecordButton(Context context) {
		super(context);
		mContext = context;
		mPrepareSave = new PrepareSaveRun();
		mSensor = new SoundMeter();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSensor = new SoundMeter();
		mPrepareSave = new PrepareSaveRun();
	}

	public void setVolumeLinstener(VolumeLinstener volumeLinstener) {
		mVolumeLinstener = volumeLinstener;
	}

	public void setRecordStatusLinstener(RecordStatusLinstener recordStatusLinstener) {
		mRecordStatusLinstener = recordStatusLinstener;
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each report, so reports repeat every POLL_INTERVAL until stop() removes
	 * it from the handler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			if (mVolumeLinstener != null) {
				mVolumeLinstener.volumeCallbackd(amp);
			}

			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an external storage directory, a toast is shown and false is returned, so the
		// button receives no further events of this gesture.
		if (Environment.getExternalStorageDirectory().exists()) {
			boolean ret = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mStartVoiceTime = System.currentTimeMillis();

				String fileName = null;
				if (mRecordStatusLinstener != null) {
					fileName = mRecordStatusLinstener.startRecord();
				}

				// An empty or missing listener name falls back to the press time in milliseconds;
				// in either case ".amr" is then appended, so "abc" becomes "abc.amr".
				if (TextUtils.isEmpty(fileName)) {
					fileName = mStartVoiceTime + "";
				}

				fileName += ".amr";
				mPrepareSave.filePath = fileName;
				mRecordStarted = false;
				// Recording begins 100 ms after the press; a release before then reaches stop(),
				// which removes the pending start, so a quick tap records nothing.
				mHandler.postDelayed(mPrepareSave, 100);

				break;
			case MotionEvent.ACTION_UP:
				stop();
				// A release outside the button's bounds is treated as a cancel rather than a
				// finished recording.
				if (event.getY() < 0 || event.getY() > getHeight() || event.getX() < 0 || event.getX() > getWidth()) {
					// recording has not started yet when released too quickly
					if (mRecordStarted && mSensor.getRecordFilePath() != null) {
						File file = new File(mSensor.getRecordFilePath());
						if (file.exists()) {
							file.delete();
						}
					}
					if (mRecordStatusLinstener != null) {
						mRecordStatusLinstener.cannel();
					}
				} else// 可以成功录制声音
				{
					mEndVoiceTime = System.currentTimeMillis();
					// Whole seconds, truncated: 1999 ms gives 1 and is reported as too short,
					// while 2000 ms gives 2 and is reported with the file path.
					int intervalTime = (int) ((mEndVoiceTime - mStartVoiceTime) / 1000);
					if (intervalTime > 1) {
						if (mRecordStatusLinstener != null) {
							mRecordStatusLinstener.stop(false, mSensor.getRecordFilePath(), intervalTime);
						}
					} else {
						if (mRecordStatusLinstener != null) {
							mRecordStatusLinstener.stop(true, null, 0);
						}
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				stop();
				if (mRecordStarted && mSensor.getRecordFilePath() != null) {
					File file = new File(mSensor.getRecordFilePath());
					if (file.exists()) {
						file.delete();
					}
				}

				if (mRecordStatusLinstener != null) {
					mRecordStatusLinstener.cannel();
				}

				break;
			}
			// Passing the event on keeps the Button's own pressed-state and click handling.
			ret = super.onTouchEvent(event);

			return ret;
		} else {
			Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private class PrepareSaveRun implements Runnable {
		public String filePath;

		public void run() {
			start(filePath);
		}
	}

	private void start(String name) {
		mRecordStarted = true;
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes any pending delayed start before stopping the recorder, so it can be called at any
	 * stage; SoundMeter.stop() does nothing unless its recorder actually started.
	 */
	private void stop() {
		mHandler.removeCallbacks(mPrepareSave);
		mSensor.stop();
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
	}

	public static interface VolumeLinstener {
		/**
		 * 录音音量的回调
		 * 
		 * @param doubleVolume
		 *            录音音量
		 */
		public void volumeCallbackd(double doubleVolume);
	}

	public static interface RecordStatusLinstener {
		/**
		 * 开始录音
		 * 
		 * @return 返回文件名，不包含后缀名
		 */
		public String startRecord();

		/**
		 * 停止录音或发生错误
		 * 
		 * @param isTooShort
		 *            录音时间过短
		 * @param filename
		 *            完整的文件路成
		 * @param duringTime
		 *            单位秒
		 */
		public void stop(boolean isTooShort, String filename, long duringTime);

		/**
		 * 取消录制声音
		 */
		public void cannel();
	}

}
