/*
 * Animates a view's height, or its width in transverse mode, between two sizes: a background
 * thread times the run and posts each new size to a Handler, which writes it into the view's
 * layout params. A run goes from mStart to mEnd while isExpand is true and back otherwise, then
 * flips isExpand, so successive animationStart calls alternate direction. setView and
 * setStartAndEnd must come before starting, and the instance must be built on a thread with a
 * Looper, because new Handler() binds to the constructing thread.
 */
package com.cloud.addressbook.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

/*************
 * 展开关闭操作工具类
 * 
 */

public class LayoutExpandAnimationUtil {

    protected static final String TAG = LayoutExpandAnimationUtil.class.getSimpleName();
    /** 操作状态 **/
    private static final int START = 2;
    /**
     * Message codes START, PERFORM and FINISH; the end-of-run branch sends mEnd or mStart as the
     * size of a last PERFORM frame.
     */
    private static final int PERFORM = 3;
    private static final int FINISH = 4;
    /** 当前是否在运行动画 **/
    private boolean isRunning;
    /** 当前是否展开显示 **/
    private boolean isExpand;
    /** 当前是否是水平滚动 **/
    private boolean isTransverse;
    /** 移动频率 **/
    private long mFrequency = 20;
    /** 时长 **/
    private long mDurning;
    /** 操作view **/
    private View mAnimationView;
    /** 互斥view **/
    private View mReverseView;

    private int mExpendResId;
    private int mShrinkResId;
    /**
     * 开始大小 结束大小
     */
    private int mStart;
    private int mEnd;

    private AnimationHandler mAnimationHandler = new AnimationHandler();

    /**
     * At the start of each run the reverse view gets expendResId when isExpand is true,
     * shrinkResId otherwise.
     */
    public void setReverseView(View v, int expendResId, int shrinkResId) {
        mReverseView = v;
        mExpendResId = expendResId;
        mShrinkResId = shrinkResId;
    }

    public LayoutExpandAnimationUtil() {
        setExpand(true);
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setView(View view) {
        mAnimationView = view;
    }

    /**
     * 设置是否是水平滚动
     * 
     * @param istransever
     */
    public void setIsTranseverse(boolean istransever) {
        this.isTransverse = istransever;
    }

    /**
     * 设置动画时间
     * 
     * @param durning
     */
    public void setDurning(long durning) {
        mDurning = durning;
    }

    /**
     * 设置频率
     * 
     * @param frequency
     */
    public void setFrequecy(long frequency) {
        this.mFrequency = frequency;
    }

    public void animationStart() {
        // A call during an active run does nothing; the worker clears isRunning once it reaches
        // the target size.
        if (!isRunning) {
            isRunning = true;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    mAnimationHandler.sendEmptyMessage(START);
                    int mMoveDistance = 0;
                    if (isExpand()) {
                        // Signed distance, so one formula serves both directions: negative when
                        // returning from mEnd to mStart.
                        mMoveDistance = mEnd - mStart;
                    } else {
                        mMoveDistance = mStart - mEnd;
                    }
                    while (isRunning) {
                        long during = System.currentTimeMillis() - startTime;
                        if (during < mDurning) {
                            int position = 0;
                            if (isExpand()) {
                                // Integer percent first, then scaled: with start 0, end 300,
                                // duration 200 and 50 ms elapsed, 50*100/200 = 25 and 25*300/100 =
                                // 75.
                                position = (int) ((during * 100 / mDurning * mMoveDistance / 100) + mStart);
                            } else {
                                // Returning with the same numbers gives 25*(-300)/100 + 300 = 225,
                                // moving toward mStart.
                                position = (int) ((during * 100 / mDurning * mMoveDistance / 100) + mEnd);
                            }
                            Message msg = mAnimationHandler.obtainMessage();
                            msg.what = PERFORM;
                            msg.arg1 = position;
                            mAnimationHandler.sendMessage(msg);

                            try {
                                Thread.sleep(mFrequency);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (isExpand()) {
                                // The final frame posts the exact target, since truncated percent
                                // steps leave the last timed frame short of it.
                                mAnimationHandler.obtainMessage(PERFORM, mEnd, 0).sendToTarget();
                            } else {
                                mAnimationHandler.obtainMessage(PERFORM, mStart, 0).sendToTarget();
                            }
                            // isExpand flips before isRunning clears, so the next run goes the
                            // other way.
                            setExpand(!isExpand());
                            isRunning = false;
                        }
                    }
                    mAnimationHandler.sendEmptyMessage(FINISH);
                }
            });
            thread.start();
        }
    }

    /**
     * 设置初始大小和结束大小
     * 
     * @param start
     * @param end
     */
    public void setStartAndEnd(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    // 改变操作处的样式
    private class AnimationHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // Runs on the handler's Looper thread, which is where the view changes below are made.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case START:
                    if (mReverseView != null) {
                        mReverseView
                                .setBackgroundResource(isExpand() == true ? mExpendResId
                                        : mShrinkResId);
                    }
                    break;
                case PERFORM:
                    ViewGroup.LayoutParams linearParams = null;
                    if (isTransverse) {
                        // Requires the view to have layout params already; the new size is written
                        // into them and set back to trigger layout.
                        linearParams = mAnimationView.getLayoutParams();
                        linearParams.width = msg.arg1;
                    } else {
                        linearParams = mAnimationView.getLayoutParams();
                        linearParams.height = msg.arg1;
                    }
                    mAnimationView.setLayoutParams(linearParams);
                    break;
            }
        }
    }
    
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
    
    public interface ExpandListener {
        
        public void onEffectStart(boolean isExpand);
        
        public void onEffectEnd(boolean isExpand);
        
    }

}
