// Stand-in for android-wheel's WheelView: draws the adapter's rows around the current one and drags between them.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	/** 当前项上下各显示两项 */
	private static final int HALF = 2;
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private final View[] mRows = new View[HALF * 2 + 3];
	private final Paint mPaint = new Paint();
	private int mItemHeight;
	private int mItemWidth;
	/** 拖动中的像素偏移 */
	private int mOffset;
	private float mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemHeight = 0;
		Arrays.fill(mRows, null);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 超出范围的位置被忽略 */
	public void setCurrentItem(int index, boolean animated) {
		// The animated flag is ignored and the change is immediate, while android-wheel scrolls to
		// the item when it is true.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private int itemHeight() {
		if (mItemHeight == 0 && mAdapter != null && mAdapter.getItemsCount() > 0) {
			for (int index : new int[] { 0, mAdapter.getItemsCount() - 1 }) {
				View v = mAdapter.getItem(index, null, null);
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				mItemHeight = Math.max(mItemHeight, v.getMeasuredHeight() * 3 / 2);
				mItemWidth = Math.max(mItemWidth, v.getMeasuredWidth() * 3 / 2);
			}
		}
		return Math.max(mItemHeight, 1);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int h = itemHeight();
		setMeasuredDimension(resolveSize(Math.max(mItemWidth, getSuggestedMinimumWidth()), widthSpec),
				resolveSize(h * (HALF * 2 + 1), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		int w = getWidth(), ih = itemHeight(), top = (getHeight() - ih) / 2;
		// 当前项的高亮底色和上下分隔线
		mPaint.setColor(0x1A000000);
		canvas.drawRect(0, top, w, top + ih, mPaint);
		mPaint.setColor(0x40000000);
		canvas.drawLine(0, top, w, top, mPaint);
		canvas.drawLine(0, top + ih, w, top + ih, mPaint);
		int count = mAdapter.getItemsCount();
		for (int i = -HALF - 1; i <= HALF + 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View v = mAdapter.getItem(index, mRows[i + HALF + 1], null);
			mRows[i + HALF + 1] = v;
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, ih);
			int y = top + i * ih + mOffset;
			int save = canvas.saveLayerAlpha(0, y, w, y + ih, i == 0 ? 255 : 255 - 70 * Math.abs(i));
			canvas.translate(0, y);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	/** 上下拖动：每拖过半行，当前项前后移一项 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int ih = itemHeight();
			mOffset += (int) (event.getY() - mLastY);
			mLastY = event.getY();
			while (mOffset > ih / 2 && mCurrentItem > 0) {
				mOffset -= ih;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -ih / 2 && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mOffset += ih;
				setCurrentItem(mCurrentItem + 1);
			}
			mOffset = Math.max(-ih / 2, Math.min(ih / 2, mOffset));
			invalidate();
			break;
		// On release the offset snaps back to zero with no fling, unlike android-wheel, which
		// keeps scrolling and then settles on an item.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
