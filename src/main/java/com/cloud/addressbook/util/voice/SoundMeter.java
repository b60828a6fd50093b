/*
 * Wraps one MediaRecorder that writes AMR-NB audio in a 3GPP container under the external storage
 * directory. A private flag records whether start() succeeded, so that stop() only stops a running
 * recorder. The amplitude is read as the recorder's peak divided by a fixed scale, and can
 * optionally be smoothed with an exponential moving average.
 */
package com.cloud.addressbook.util.voice;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

public class SoundMeter {
	/**
	 * Weight of the newest sample in getAmplitudeEMA(): starting from 0, two readings of 1.0 give
	 * 0.6 and then 0.6 + 0.4 × 0.6 = 0.84.
	 */
	private static final double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;

	public SoundMeter() {
		mRecorder = new MediaRecorder();
	}

	private String mFilePath;

	private boolean start;

	public synchronized void start(String name) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		mRecorder.reset();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mFilePath = Environment.getExternalStorageDirectory() + "/" + name;

		mRecorder.setOutputFile(mFilePath);
		mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				// On a recorder error, the failed instance is released and replaced, so the next
				// start(name) configures a fresh recorder.
				mr.release();
				start = false;
				mRecorder = new MediaRecorder();
			}
		});
		try {
			mRecorder.prepare();
			mRecorder.start();
			// Set only after start() succeeds, so stop() is called only on a started recorder.
			start = true;
			mEMA = 0.0;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getRecordFilePath() {
		return mFilePath;
	}

	public void stop() {
		if (mRecorder != null && start) {
			try {
				// MediaRecorder.stop() throws a RuntimeException in some cases, for example when
				// no audio data was captured; the exception is logged and the flag is cleared
				// either way.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			start = false;
		}
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.stop();
		}
	}

	/**
	 * Unlike start(name), neither this method nor pause() checks or updates the start flag.
	 */
	public void start() {
		if (mRecorder != null) {
			mRecorder.start();
		}
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			return (mRecorder.getMaxAmplitude() / 2700.0);

		} else {
			return 0;
		}

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
