package com.cloud.addressbook.util.lunarsolar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.cloud.addressbook.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 生日选择（time_select_layout）：年、月、日三个滚轮，可切换公历/农历、忽略年份，点确定回调OnDateSelect。
 * 日期的写法与生日字段相同：有年份时总是公历 yyyy-MM-dd（选的农历先换成公历），
 * 忽略年份时为所选历法的 MM-dd。
 */
public class LunarView {

	private static final int MIN_YEAR = 1901;
	private static final int YEAR = 0;
	private static final int MONTH = 1;
	private static final int DAY = 2;

	private final Activity mActivity;
	private final WheelView mYearWheel;
	private final WheelView mMonthWheel;
	private final WheelView mDayWheel;
	private final RadioGroup mCalendarGroup;
	private final CheckBox mHideYearBox;
	private final int mMaxYear;
	private boolean isLunar;
	private OnDateSelect mDateSelect;

	/**
	 * @param view 已inflate的time_select_layout
	 * @param isLunar 开始时是否为农历
	 * @param isHideYear 开始时是否忽略年份
	 */
	public LunarView(Activity activity, View view, boolean isLunar, boolean isHideYear) {
		mActivity = activity;
		mMaxYear = Calendar.getInstance().get(Calendar.YEAR);
		mYearWheel = (WheelView) view.findViewById(R.id.year);
		mMonthWheel = (WheelView) view.findViewById(R.id.month);
		mDayWheel = (WheelView) view.findViewById(R.id.day);
		mCalendarGroup = (RadioGroup) view.findViewById(R.id.calendar_type_rg);
		mHideYearBox = (CheckBox) view.findViewById(R.id.hide_year_cb);
		mYearWheel.setViewAdapter(new DateAdapter(MIN_YEAR, mMaxYear, YEAR));
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		mYearWheel.addChangingListener(daysListener);
		mMonthWheel.addChangingListener(daysListener);
		mCalendarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchCalendar(checkedId == R.id.lunar_rb);
			}
		});
		mHideYearBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mYearWheel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				updateDays();
			}
		});
		view.findViewById(R.id.select_date_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDateSelect != null) {
					mDateSelect.onSelect(getDate(), LunarView.this.isLunar);
				}
			}
		});
		setDefaultDate(null, (isLunar ? 1 : 0) + (isHideYear ? 2 : 0));
	}

	public void setDateSelect(OnDateSelect dateSelect) {
		this.mDateSelect = dateSelect;
	}

	public boolean isHideYear() {
		return mHideYearBox.isChecked();
	}

	/**
	 * 把滚轮放到给定的生日上；日期为空时放到今天
	 *
	 * @param birthflag 1位为农历，2位为忽略年份
	 */
	public void setDefaultDate(String date, int birthflag) {
		boolean lunar = (birthflag & 1) != 0;
		if (TextUtils.isEmpty(date)) {
			Calendar c = Calendar.getInstance();
			date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		}
		Solar solar = LunarSolarConverter.getSolar(date);
		int year = solar.solarYear > 0 ? solar.solarYear : mMaxYear;
		int month = solar.solarMonth;
		int day = solar.solarDay;
		if (lunar && solar.solarYear > 0) {
			Lunar l = LunarSolarConverter.solarToLunar(date);
			year = l.lunarYear;
			month = l.lunarMonth;
			day = l.lunarDay;
		}
		setDate(year, month, day, lunar, (birthflag & 2) != 0);
	}

	private void setDate(int year, int month, int day, boolean lunar, boolean hideYear) {
		// 先记下历法，单选框的回调因而不再换算
		isLunar = lunar;
		mCalendarGroup.check(lunar ? R.id.lunar_rb : R.id.solar_rb);
		mHideYearBox.setChecked(hideYear);
		mMonthWheel.setViewAdapter(new DateAdapter(1, 12, MONTH));
		mYearWheel.setCurrentItem(Math.max(MIN_YEAR, Math.min(mMaxYear, year)) - MIN_YEAR);
		mMonthWheel.setCurrentItem(month - 1);
		mDayWheel.setCurrentItem(Math.min(day, updateDays()) - 1);
	}

	/** 公历、农历互换时把所选日期换算过去；忽略年份时只换名称 */
	private void switchCalendar(boolean lunar) {
		if (lunar == isLunar) {
			return;
		}
		int year = MIN_YEAR + mYearWheel.getCurrentItem();
		int month = mMonthWheel.getCurrentItem() + 1;
		int day = mDayWheel.getCurrentItem() + 1;
		if (!isHideYear()) {
			if (lunar) {
				Lunar l = LunarSolarConverter.solarToLunar(year + "-" + month + "-" + day);
				year = l.lunarYear;
				month = l.lunarMonth;
				day = l.lunarDay;
			} else {
				Solar s = LunarSolarConverter.LunarToSolar(toLunar(year, month, day));
				year = s.solarYear;
				month = s.solarMonth;
				day = s.solarDay;
			}
		}
		setDate(year, month, day, lunar, isHideYear());
	}

	/** 日滚轮：公历按当月天数（忽略年份时二月按29天），农历按30天；返回天数 */
	private int updateDays() {
		int count = 30;
		if (!isLunar) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(isHideYear() ? 2000 : MIN_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
			count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		int current = mDayWheel.getCurrentItem();
		mDayWheel.setViewAdapter(new DateAdapter(1, count, DAY));
		if (current >= count) {
			mDayWheel.setCurrentItem(count - 1);
		}
		return count;
	}

	private String getDate() {
		int year = MIN_YEAR + mYearWheel.getCurrentItem();
		int month = mMonthWheel.getCurrentItem() + 1;
		int day = mDayWheel.getCurrentItem() + 1;
		if (isHideYear()) {
			return pad(month) + "-" + pad(day);
		}
		if (isLunar) {
			Solar s = LunarSolarConverter.LunarToSolar(toLunar(year, month, day));
			year = s.solarYear;
			month = s.solarMonth;
			day = s.solarDay;
		}
		return year + "-" + pad(month) + "-" + pad(day);
	}

	private static Lunar toLunar(int year, int month, int day) {
		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		lunar.lunarMonth = month;
		lunar.lunarDay = day;
		return lunar;
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** 年、月、日滚轮的文字；农历的月、日用中文写法 */
	private class DateAdapter extends NumericWheelAdapter {

		private final int mMin;
		private final int mType;

		DateAdapter(int min, int max, int type) {
			super(mActivity, min, max);
			mMin = min;
			mType = type;
		}

		@Override
		public CharSequence getItemText(int index) {
			int value = mMin + index;
			if (mType == YEAR) {
				return value + "年";
			} else if (isLunar) {
				return mType == MONTH ? LunarSolarStringUtil.getMonth(value) : LunarSolarStringUtil.getDay(value);
			}
			return value + (mType == MONTH ? "月" : "日");
		}
	}

	public interface OnDateSelect {
		/**
		 * @param date 有年份时为公历 yyyy-MM-dd，忽略年份时为所选历法的 MM-dd
		 */
		void onSelect(String date, boolean isLunar);
	}
}
