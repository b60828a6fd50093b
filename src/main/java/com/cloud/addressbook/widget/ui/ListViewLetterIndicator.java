package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;

import java.util.List;

/**
 * 列表右侧的字母索引栏：按住某个字母时在提示框里显示它，并把列表滚到该字母的第一项
 */
public class ListViewLetterIndicator extends View {

	/** '#'排在字母前，与ListSort的顺序一致 */
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;
	private List<HeaderNameInter> mList;
	private TextView mAlertView;

	public ListViewLetterIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterIndicator);
		mPaint.setTextSize(a.getDimension(R.styleable.LetterIndicator_letter_size,
				12 * getResources().getDisplayMetrics().scaledDensity));
		a.recycle();
		mPaint.setColor(0xFF666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param list 列表的数据，顺序与列表各行相同（不含列表头部）
	 * @param alertView 按下时显示当前字母的提示框
	 */
	public void setData(ListView listView, List<HeaderNameInter> list, TextView alertView) {
		mListView = listView;
		mList = list;
		mAlertView = alertView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f,
					itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			if (mAlertView != null) {
				mAlertView.setVisibility(View.GONE);
			}
			return true;
		}
		setBackgroundColor(0x22000000);
		int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
		char letter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index)));
		if (mAlertView != null) {
			mAlertView.setText(String.valueOf(letter));
			mAlertView.setVisibility(View.VISIBLE);
		}
		if (mListView != null && mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (Character.toUpperCase(mList.get(i).getHeader()) == letter) {
					mListView.setSelection(i + mListView.getHeaderViewsCount());
					break;
				}
			}
		}
		return true;
	}
}
