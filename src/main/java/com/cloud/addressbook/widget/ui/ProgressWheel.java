package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cloud.addressbook.R;

/**
 * 圆环进度：底环（rim）上画出progress度（0~360）的进度弧，可带中心文字和轮廓线
 */
public class ProgressWheel extends View {

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private String mText;
	private int mProgress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		initStroke(mBarPaint, a.getColor(R.styleable.ProgressWheel_pwBarColor, 0xAA000000),
				a.getDimension(R.styleable.ProgressWheel_pwBarWidth, 20));
		initStroke(mRimPaint, a.getColor(R.styleable.ProgressWheel_pwRimColor, 0xAADDDDDD),
				a.getDimension(R.styleable.ProgressWheel_pwRimWidth, 20));
		initStroke(mContourPaint, a.getColor(R.styleable.ProgressWheel_pwContourColor, 0xAA000000),
				a.getDimension(R.styleable.ProgressWheel_pwContourSize, 0));
		mCirclePaint.setColor(a.getColor(R.styleable.ProgressWheel_pwCircleColor, 0x00000000));
		mTextPaint.setColor(a.getColor(R.styleable.ProgressWheel_pwTextColor, 0xFF000000));
		mTextPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_pwTextSize, 20));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mText = a.getString(R.styleable.ProgressWheel_pwText);
		a.recycle();
	}

	private static void initStroke(Paint paint, int color, float width) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
	}

	/** @param progress 进度弧的度数，0~360 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setRimAlpha(int alpha) {
		mRimPaint.setAlpha(alpha);
		invalidate();
	}

	public void setContourAlpha(int alpha) {
		mContourPaint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(mBarPaint.getStrokeWidth(), mRimPaint.getStrokeWidth());
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float radius = size / 2;
		mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		canvas.drawCircle(cx, cy, radius, mRimPaint);
		if (mContourPaint.getStrokeWidth() > 0) {
			float half = mRimPaint.getStrokeWidth() / 2;
			canvas.drawCircle(cx, cy, radius + half, mContourPaint);
			canvas.drawCircle(cx, cy, radius - half, mContourPaint);
		}
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		if (!TextUtils.isEmpty(mText)) {
			canvas.drawText(mText, cx, cy + mTextPaint.getTextSize() / 3, mTextPaint);
		}
	}
}
