package com.cloud.addressbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.R;

/**
 * 带进度条的加载对话框，同时显示百分比
 */
public class LoadingProgressDialog extends Dialog {

	private ProgressBar mProgressBar;
	private TextView mPercentView;

	public LoadingProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_progress_layout);
		// Back cannot dismiss it; the caller must dismiss it when the work ends.
		setCancelable(false);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_pb);
		mPercentView = (TextView) findViewById(R.id.percent_text);
	}

	public void setMaxProgressBar(int max) {
		mProgressBar.setMax(max);
	}

	/**
	 * 进度按setMaxProgressBar给的刻度计，文字显示为百分比
	 */
	public void showPercent(int progress) {
		mProgressBar.setProgress(progress);
		// A max of at least 1 avoids dividing by zero; integer division truncates, so 59 of 120
		// shows 49%.
		mPercentView.setText(progress * 100 / Math.max(mProgressBar.getMax(), 1) + "%");
	}
}
