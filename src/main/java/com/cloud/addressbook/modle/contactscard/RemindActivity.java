/*
 * Lets the user pick reminder options and a clock time, then returns both to the caller as an
 * activity result. initView parses the incoming "mask;HH:mm" extra into mCount, mHour and mMinute,
 * binds six option rows and a clock row, and builds a bottom dialog that holds hour and minute
 * wheels. Each row tap first updates the integer mask through getCheckCount and then redraws the
 * check icons from it. The dialog's confirm button writes the wheel values back to the fields.
 * Both the back key and the left title button put the mask and the time into the result intent.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.dialog.BottomStyleDialog;
import com.cloud.addressbook.util.CheckUtil;
import com.umeng.analytics.MobclickAgent;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Description: 提醒
 */
public class RemindActivity extends BaseTitleActivity implements
		View.OnClickListener {

	protected static final String TAG = RemindActivity.class.getSimpleName();

	// 当前使用掩码值
	private int mCount;
	// 选中图标视图
	private ImageView[] mRemindImageView = new ImageView[6];
	// 不提醒
	private LinearLayout mNoRemindLayout;
	// 当日提醒
	private LinearLayout mCurrentLayout;
	// 提醒1天
	private LinearLayout mRemindOneLayout;
	// 提醒2天
	private LinearLayout mRemindTwoLayout;
	// 提醒3天
	private LinearLayout mRemindThreeLayout;
	// 提前一周
	private LinearLayout mRemindSevenLayout;
	// 提醒时间控件
	private LinearLayout mClockLayout;
	// 时间视图
	private TextView mClockTimeView;
	// 底部弹出框
	private BottomStyleDialog mBottomStyleDialog;

	/**
	 * Result-extra keys: SELECT_ITEM carries mCount, and HOUR_TIME and MINUTE_TIME carry mHour and
	 * mMinute.
	 */
	public static final String SELECT_ITEM = "select_rows";
	public static final String HOUR_TIME = "hour_time";
	public static final String MINUTE_TIME = "minute_time";

	// 小时控件
	private WheelView mHourWheelView;
	// 分钟控件
	private WheelView mMinuteWheelView;

	private final int TEXT_SIZE = 16;
	private final int SCROLL_TEXT_SIZE = 28;

	/**
	 * The hour wheel yields 1 to 24 (its index plus one); inside initView, -1 means no time was
	 * passed in.
	 */
	private int mHour;
	private int mMinute;
	private String bdalarm;
	private String mRemindTime = "";
	private MinuteWheelAdapter mMinuteWheelAdapter;
	private HourWheelAdapter mHourWheelAdapter;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.remind_activity);
	}

	@Override
	protected void leftButtonClick() {
		// Builds the same result as the back key: the time goes in only when the clock label has
		// text, and the mask always goes in; finish is not called here.
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(mClockTimeView.getText())) {
			intent.putExtra(HOUR_TIME, mHour);
			intent.putExtra(MINUTE_TIME, mMinute);
		}

		intent.putExtra(SELECT_ITEM, mCount);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.remind_clock);

		bdalarm = getIntent().getStringExtra(getIntentValueTag());

		if (!TextUtils.isEmpty(bdalarm)) {
			// Splits e.g. "6;08:30" into mCount 6 and mRemindTime "08:30"; every segment after the
			// first reads index 1, and a non-numeric mask throws NumberFormatException.
			String mString[] = bdalarm.split(";");
			for (int i = 0; i < mString.length; i++) {
				if (i == 0) {
					mCount = Integer.valueOf(mString[0]);
				} else {
					mRemindTime = mString[1];
				}
			}

		} else {
			// With no extra, the mask defaults to 1, the value of the no-reminder row.
			mCount = 1;
		}

		// -1 marks that no time was given, so the block further down can apply the 09:00 default.
		mHour = -1;
		mMinute = -1;

		if (!TextUtils.isEmpty(mRemindTime)) {
			// For example, "08:30" gives mHour 8 and mMinute 30; the string must contain a colon,
			// or index 1 is out of bounds.
			String mClockTimes[] = mRemindTime.split(":");
			mHour = Integer.valueOf(mClockTimes[0]);
			mMinute = Integer.valueOf(mClockTimes[1]);
		}

		mBottomStyleDialog = new BottomStyleDialog(getActivity());
		mBottomStyleDialog.setCancelable(true);

		mNoRemindLayout = (LinearLayout) findViewById(R.id.no_remind_day);
		mCurrentLayout = (LinearLayout) findViewById(R.id.current_day);

		mRemindOneLayout = (LinearLayout) findViewById(R.id.remind_one_day);
		mRemindTwoLayout = (LinearLayout) findViewById(R.id.remind_two_day);
		mRemindThreeLayout = (LinearLayout) findViewById(R.id.remind_three_day);
		mRemindSevenLayout = (LinearLayout) findViewById(R.id.remind_seven_day);
		mClockTimeView = (TextView) findViewById(R.id.clock_time);
		
		// Index i here must match flag i of CheckUtil.checkDetailMask in setSelectButtonView and
		// the position passed to getCheckCount.
		mRemindImageView[0] = (ImageView) findViewById(R.id.no_image);
		mRemindImageView[1] = (ImageView) findViewById(R.id.current_image);
		mRemindImageView[2] = (ImageView) findViewById(R.id.one_image);
		mRemindImageView[3] = (ImageView) findViewById(R.id.two_image);
		mRemindImageView[4] = (ImageView) findViewById(R.id.three_image);
		mRemindImageView[5] = (ImageView) findViewById(R.id.seven_image);
		mClockLayout = (LinearLayout) findViewById(R.id.remind_clock);

		View view = View.inflate(getActivity(), R.layout.time_layout, null);

		// Shows the parsed time zero-padded, or falls back to 9:00 and sets the fields so the
		// wheels open at that time.
		if (mHour != -1) {
			mClockTimeView.setText(formatTime());
		} else {
			mHour = 9;
			mMinute = 0;
			mClockTimeView.setText("09:00");
		}

		// 添加底部到弹出框中
		mBottomStyleDialog.addBottomView(view);
		// 绑定监听器
		mNoRemindLayout.setOnClickListener(this);
		mCurrentLayout.setOnClickListener(this);
		mRemindOneLayout.setOnClickListener(this);
		mRemindTwoLayout.setOnClickListener(this);
		mRemindThreeLayout.setOnClickListener(this);
		mRemindSevenLayout.setOnClickListener(this);
		mClockLayout.setOnClickListener(this);
		// Runs last because initTimeView reads mHour, mMinute and mCount, all set above, and draws
		// the initial icons.
		initTimeView(view);
	}

	/**
	 * 初始化时间视图
	 * 
	 * @param view
	 */
	private void initTimeView(View view) {

		// Both wheels index from 0; the hour adapter labels each item with index+1, so its 24
		// items read 01 to 24.
		mHourWheelAdapter = new HourWheelAdapter(getActivity(), 0, 23, 0);
		mMinuteWheelAdapter = new MinuteWheelAdapter(getActivity(), 0, 59, 0);

		mHourWheelView = (WheelView) view.findViewById(R.id.hour);
		mMinuteWheelView = (WheelView) view.findViewById(R.id.minute);

		mHourWheelView.setViewAdapter(mHourWheelAdapter);
		mMinuteWheelView.setViewAdapter(mMinuteWheelAdapter);

		view.findViewById(R.id.select_date_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Converts the wheel index back to an hour (index 8 gives 9) and formats
						// HH:mm with the same padding as formatTime, e.g. 9 and 5 give "09:05".
						mHour = mHourWheelView.getCurrentItem() + 1;
						mMinute = mMinuteWheelView.getCurrentItem();
						String timeHour = null;
						String timeMinute = null;
						if (mHour < 10) {
							timeHour = "0" + mHour + ":";
						} else {
							timeHour = mHour + ":";
						}
						if (mMinute < 10) {
							timeMinute = "0" + mMinute;
						} else {
							timeMinute = new StringBuilder().append(mMinute).toString();
						}

						mClockTimeView.setText(new StringBuilder(
								String.valueOf(timeHour)).append(timeMinute).toString());
						mBottomStyleDialog.dismiss();
					}
				});

		// Re-aligns both wheels with mHour/mMinute on every dismiss, so scrolling and then closing
		// without confirming leaves the last confirmed time on the wheels.
		mBottomStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setCurrentItem();

			}
		});

		setCurrentItem();
		setSelectButtonView(mCount);
	}

	private void setCurrentItem() {
		// The hour wheel's index is the hour minus one, matching HourWheelAdapter's index+1
		// labels.
		mHourWheelView.setCurrentItem(mHour - 1);
		mMinuteWheelView.setCurrentItem(mMinute);
	}

	/**
	 * Zero-pads both parts: hour 7 and minute 3 give "07:03"; values of 10 or more are written
	 * unchanged.
	 */
	private String formatTime() {
		String timeHour = null;
		String timeMinute = null;
		if (mHour < 10) {
			timeHour = "0" + mHour + ":";
		} else {
			timeHour = mHour + ":";
		}
		if (mMinute < 10) {
			timeMinute = "0" + mMinute;
		} else {
			timeMinute = new StringBuilder().append(mMinute).toString();
		}
		return new StringBuilder(String.valueOf(timeHour)).append(timeMinute)
				.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the mask and time as RESULT_OK and finishes the activity; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(mClockTimeView.getText())) {
				intent.putExtra(HOUR_TIME, mHour);
				intent.putExtra(MINUTE_TIME, mMinute);
			}
			intent.putExtra(SELECT_ITEM, mCount);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// getCheckCount runs before the redraw because it reads icon visibility as the current
		// state; setSelectButtonView then redraws every icon from the new mask. The no-reminder
		// row sets the mask to 1 directly, and the clock row only opens the dialog.
		switch (v.getId()) {
		case R.id.no_remind_day:
			mCount = 1;
			break;
		case R.id.current_day:
			getCheckCount(1, 2);
			break;

		case R.id.remind_one_day:
			getCheckCount(2, 4);
			break;

		case R.id.remind_two_day:
			getCheckCount(3, 8);
			break;

		case R.id.remind_three_day:
			getCheckCount(4, 16);
			break;

		case R.id.remind_seven_day:
			getCheckCount(5, 32);
			break;

		case R.id.remind_clock:
			mBottomStyleDialog.show();
			break;
		default:
			break;
		}
		setSelectButtonView(mCount);

	}

	/**
	 * Toggles the option at position (mask value count) in mCount. When the no-reminder bit 1 is
	 * set and the option is off, that bit is removed first. An option that is on is subtracted,
	 * and a mask that drops to 0 falls back to 1. An option that is off is added only when
	 * checkPosition does not report three selected; otherwise the mask stays unchanged. For
	 * example, with mask 6 (icons 1 and 2 on), tapping position 2 gives 6−4 = 2.
	 */
	private void getCheckCount(int position, int count) {
		if (CheckUtil.checkDetailMask(mCount)[0]) {
			if (mRemindImageView[position].getVisibility() != View.VISIBLE) {
				mCount -= 1;
			}
		}

		if (checkPosition(mCount) || mRemindImageView[position].getVisibility() == View.VISIBLE) {
			if (mRemindImageView[position].getVisibility() == View.VISIBLE) {
				mCount -= count;
				if (mCount == 0) {
					mCount = 1;
				}
			} else {
				checkPosition(mCount);
			}
		} else {
			if (mRemindImageView[position].getVisibility() != View.VISIBLE) {
				mCount += count;
			}
		}

	}

	/**
	 * Counts set flags, skipping index 0, and is true only for exactly three; getCheckCount uses
	 * this as the selection cap.
	 */
	private boolean checkPosition(int count) {
		boolean[] mBooleans = CheckUtil.checkDetailMask(count);
		int select = 0;
		for (int i = 0; i < mBooleans.length; i++) {
			if (mBooleans[i]) {
				if (i != 0) {
					select++;
				}
			}
		}
		return select == 3 ? true : false;
	}

	/**
	 * 设置视图的状态(选中，未选中)
	 * 
	 * @param position
	 */
	private void setSelectButtonView(int position) {

		// Shows icon i when flag i of the decoded mask is set and hides it otherwise, for all six
		// icons.
		boolean[] booleans = CheckUtil.checkDetailMask(position);

		for (int i = 0; i < mRemindImageView.length; i++) {

			if (booleans[i]) {
				mRemindImageView[i].setVisibility(View.VISIBLE);

			} else {
				mRemindImageView[i].setVisibility(View.GONE);

			}
		}

	}

	/**
	 * 滚轮
	 */
	private class MinuteWheelAdapter extends NumericWheelAdapter {
		public MinuteWheelAdapter(Context context, int minValue,
				int maxValue, int current) {
			super(context, minValue, maxValue);
			this.setTextSize(SCROLL_TEXT_SIZE);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Runs after the base configuration, so each item ends at TEXT_SIZE in sans-serif
			// rather than the adapter's SCROLL_TEXT_SIZE.
			view.setTextSize(TEXT_SIZE);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		/**
		 * Zero-pads minutes and adds the unit suffix, e.g. index 5 becomes "05 分".
		 */
		public CharSequence getItemText(int index) {
			String time = null;
			if (index < 10) {
				time = "0" + index + " 分";
			} else {
				time = index + " 分";
			}
			return time;
		}
	}

	private class HourWheelAdapter extends NumericWheelAdapter {
		public HourWheelAdapter(Context context, int minValue,
				int maxValue, int current) {
			super(context, minValue, maxValue);
			this.setTextSize(SCROLL_TEXT_SIZE);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TEXT_SIZE);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		/**
		 * Shows index+1, so index 0 reads "01 点" and index 23 reads "24 点"; setCurrentItem and the
		 * confirm handler apply the same offset.
		 */
		public CharSequence getItemText(int index) {
			String time = null;
			if (index + 1 < 10) {
				time = "0" + (index + 1) + " 点";
			} else {
				time = (index + 1) + " 点";
			}

			return time;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end to the analytics agent under TAG, paired with onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
