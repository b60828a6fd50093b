/*
 * Adds a swipe-to-reveal delete button to each row. One ViewOnGestureListener and one
 * GestureDetector are shared by all rows, and both the list and every row feed touches to them.
 * When a row is pressed it becomes the listener's tag and target view. onLeftFiling marks that row
 * as open, onRightFiling closes it, and onAnimationEnd refreshes the list so fillingView scrolls
 * every row to match mDeletePosition. Tapping a row's delete button reports that row's position to
 * the OnDeleteButtonClickListener.
 */
package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.util.FilingViewOnListener;
import com.cloud.addressbook.util.ViewOnGestureListener;

/**
 * <p>删除动作</p>
 * <p>
 * ClassName: BaseDeleteAdapter.java <br/>
 * </p>
 */
public abstract class BaseDeleteAdapter<T> extends BaseFilingAdapter<T> {

    /**
     * -1 means no row is open; otherwise it holds the single position whose delete button is
     * shown.
     */
    private int mDeletePosition = -1;
    private int mMoveX;
    protected ViewOnGestureListener mViewOnGestureListener;
    protected GestureDetector mGestureDetector;
    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

    public BaseDeleteAdapter(Activity context, final ListView listView) {
        super(context);
        // Width of the delete button in pixels, also used as the scroll distance that reveals it.
        mMoveX = getActivity().getResources().getDimensionPixelSize(R.dimen.delete_button_w);
        mViewOnGestureListener = new ViewOnGestureListener(0, mMoveX);
        mViewOnGestureListener.setOnFilingListener(new FilingViewOnListener() {

            @Override
            public void onSingleTapUp(Object tag) {
            }

            @Override
            public boolean onRightFiling(Object tag) {
                // The tag is the position stored by the row touch handler. Only a right fling on
                // the open row closes it: if row 3 is open, a right fling on row 5 leaves row 3
                // open.
                if (mDeletePosition == (Integer) tag) {
                    mDeletePosition = -1;
                }
                return true;
            }

            @Override
            public boolean onLeftFiling(Object tag) {
                mDeletePosition = (Integer) tag;
                return true;
            }

            @Override
            public void onAnimationStart(Object tag) {
            }

            @Override
            public void onAnimationRepeat(Object tag) {
            }

            @Override
            public void onAnimationEnd(Object tag) {
                // Rebinding every row lets fillingView snap each one open or closed from
                // mDeletePosition.
                notifyDataSetChanged();
            }
        });

        mGestureDetector = new GestureDetector(getActivity(), mViewOnGestureListener);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // A new press on the list clears any row view held from an earlier
                        // gesture.
                        mViewOnGestureListener.setView(null);
                        break;

                    default:
                        break;
                }
                mGestureDetector.onTouchEvent(event);
                // Returning false lets the list handle the event itself, so it can still scroll.
                return false;
            }


        });
    }

    @Override
    protected View getFilingView() {
        // The holder goes into the view tag, which BaseFilingAdapter copies to the filing
        // container and later passes back to deleteTag.
        View view = View.inflate(getActivity(), R.layout.delete_item_layout, null);
        DeleteHolder deleteHolder = new DeleteHolder();
        deleteHolder.deleteButton = (Button) view.findViewById(R.id.delete_button);
        view.setTag(deleteHolder);
        return view;
    }

    @Override
    protected void deleteTag(Object deleteTag, final int position) {
        DeleteHolder deleteHolder = (DeleteHolder) deleteTag;
        // The click listener is set again on every bind, so after a row is recycled it reports the
        // current position, not the old one.
        deleteHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnDeleteButtonClickListener) {
                    mOnDeleteButtonClickListener.deleteAction(position);
                }
            }
        });
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener listener) {
        this.mOnDeleteButtonClickListener = listener;
    }

    /**
     * Closes any open row without refreshing the list, for example after the data has changed and
     * the old position no longer fits.
     */
    public void initDeletePosition() {
        mDeletePosition = -1;
    }

    @Override
    protected void fillingView(final View view, final int position) {
        // Recycled rows keep their scroll offset, so each bind sets it again. With mDeletePosition
        // 2, row 2 scrolls by mMoveX and every other row returns to 0.
        if (mDeletePosition == position) {
            view.scrollTo(mMoveX, 0);
        } else {
            view.scrollTo(0, 0);
        }
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // On press, the listener learns which row and view the coming gesture
                        // applies to, before the detector sees the event.
                        mViewOnGestureListener.setTag(position);
                        mViewOnGestureListener.setView(view);
                        break;

                    default:
                        break;
                }
                mGestureDetector.onTouchEvent(event);
                // Returning true keeps the rest of the gesture on this row.
                return true;
            }
        });
    }

    /**
     * Not called anywhere in this class.
     */
    protected abstract void editAction(int position);


    private class DeleteHolder {
        private Button deleteButton;
    }


    public interface OnDeleteButtonClickListener {
        public void deleteAction(int position);
    }
}
