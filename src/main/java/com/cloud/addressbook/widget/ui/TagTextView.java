/*
 * A clickable tag label that toggles between checked and unchecked on each tap, swapping text and
 * background colours. It draws a c1-coloured border only while unchecked, then reports the new
 * state to an optional listener. textId carries a caller-supplied string alongside the text.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;

/**
 * 标签文本框
 * 
 */
public class TagTextView extends TextView implements View.OnClickListener {
	private boolean isCheck = false;
	private String textId;
	/** 画笔 **/
	private Paint mPaint = null;
	/** 字体大小 **/
	private final int SIZE = 16;
	private OnCheckChangeListener mOnClickListener;

	public TagTextView(Context context) {
		super(context);
		mPaint = new Paint();
		// setTextSize(float) takes scaled pixels, so SIZE means 16sp.
		setTextSize(SIZE);
		setPadding(getResources().getDimensionPixelSize(R.dimen.text_pannding), getResources()
				.getDimensionPixelSize(R.dimen.text_pannding), getResources()
				.getDimensionPixelSize(R.dimen.text_pannding), getResources()
				.getDimensionPixelSize(R.dimen.text_pannding));
		// A new tag starts unchecked; the border is drawn only while
		// unchecked.
		setBackgroundColor(getResources().getColor(R.color.white));
		setTextColor(getResources().getColor(R.color.black));
		setOnClickListener(this);
	}

	public String getTextId() {
		return textId;
	}

	public void setTextId(String id) {
		this.textId = id;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setOnCheckedChangeListener(OnCheckChangeListener clickListener) {
		this.mOnClickListener = clickListener;
	}

	/**
	 * This only sets colours and state; unlike a tap, it does not call the listener.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (!isCheck) {
			setTextColor(getResources().getColor(R.color.black));
			setBackgroundColor(getResources().getColor(R.color.white));
		} else {			
			setTextColor(getResources().getColor(R.color.white));
			setBackgroundColor(getResources().getColor(R.color.c1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Four 6 px lines along the view's edges form the border. The border is skipped when
		// checked, where the c1 background takes its place.
		if (!isCheck) {
			// 设置画笔宽度
			mPaint.setStrokeWidth(6f);
			// 设置画笔颜色
			mPaint.setColor(getResources().getColor(R.color.c1));
			// 画上边线
			canvas.drawLine(0, 0, getWidth(), 0, mPaint);
			// 画左边线
			canvas.drawLine(0, 0, 0, getHeight(), mPaint);
			// 画右边线
			canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), mPaint);
			// 画下边线
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
		}
	}

	@Override
	public void onClick(View v) {
		// The state flips before the listener runs, so the listener receives the new value.
		setCheck(!isCheck);
		if (mOnClickListener != null) {
			mOnClickListener.onChangedListener(this, isCheck);
		}
	}
	public interface OnCheckChangeListener{
		public void onChangedListener(View v ,boolean isChecked);
	}
	

}
