// Stand-in for android-wheel's NumericWheelAdapter: items min..max as centred TextViews.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context mContext;
	private final int mMin;
	private final int mMax;
	private int mTextSize = 24;
	/** 最后一项显示为"至今" */
	private boolean mShowCurrentChar;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		mContext = context;
		mMin = minValue;
		mMax = maxValue;
	}

	public void setTextSize(int size) {
		mTextSize = size;
	}

	public void setShowCurrentChar(boolean show) {
		mShowCurrentChar = show;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	public CharSequence getItemText(int index) {
		if (mShowCurrentChar && index == getItemsCount() - 1) {
			return "至今";
		}
		return String.valueOf(mMin + index);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Any index gets a view here, while android-wheel's text adapter returns null outside the
		// item range.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(mTextSize);
		view.setLines(1);
	}
}
