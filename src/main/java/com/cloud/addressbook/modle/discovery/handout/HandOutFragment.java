/*
 * Presents a card that the user drags upward to hand it out, with a looping hint animation on a
 * gesture icon. Touching the card hides the hint and records its start position and movement
 * borders. Dragging moves it within those borders, and releasing snaps it back and restarts the
 * hint. A release with the card pushed to the top border plays a sound. When the sound finishes
 * while the fragment is still attached, the frame is replaced by CardListFragment, which also
 * becomes the activity's back-press handler.
 */
package com.cloud.addressbook.modle.discovery.handout;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.modle.discovery.HandoutCardActivity;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class HandOutFragment extends BaseTitleFragment {
    protected static final String TAG = HandOutFragment.class.getSimpleName();
    private ImageView mUpArrow_iv, mGesture_iv, mCardBox_iv;
    private ImageView mCard_iv;
    private TextView mHandoutStatus_tv;
    /**
     * Moves the gesture icon 400 pixels up from its place. The one instance is reused each time
     * the hint restarts.
     */
    private TranslateAnimation defaultAnime = new TranslateAnimation(0, 0, 0,
            -400f);

    @Override
    public int setCurrentView() {
        return R.layout.handout_fragment_layout;
    }

    @Override
    public void onFragmentCreate() {
        mHandoutStatus_tv = (TextView) findViewById(R.id.handout_status_tv);
        mUpArrow_iv =  (ImageView) findViewById(R.id.swipe_up_iv);
        mCardBox_iv = (ImageView) findViewById(R.id.card_box_front_iv);
        mGesture_iv = (ImageView) findViewById(R.id.handout_gesture_iv);
        mCard_iv =  (ImageView) findViewById(R.id.card_icon_iv);
        initData();
        bindListener();
    }

    private void initData() {
        playDefaultAnime();
    }

    /**
     * Resets duration, fill and repeat on every call before starting, so the hint always loops
     * every two seconds from its start, however often it restarts.
     */
    private void playDefaultAnime() {
        mGesture_iv.setVisibility(View.VISIBLE);
        defaultAnime.setDuration(2000);
        defaultAnime.setFillAfter(false);
        defaultAnime.setRepeatCount(Animation.INFINITE);
        defaultAnime.setRepeatMode(Animation.RESTART);
        mGesture_iv.startAnimation(defaultAnime);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListener() {
        mCard_iv.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in the listener and persist between events of one gesture. They
            // are reset on each ACTION_DOWN.
            private int lastX;
            private int lastY;
            private int bottomBorder;
            private int topBorder;
            private int leftBorder;
            private int rightBorder;
            private int oLeft , oRight, oTop, oBottom;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        initBorder(v);
                        onStartHandout();
                        recordPosition(v);
                    }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // The deltas are measured from the previous event, not from the touch
                        // start, because lastX and lastY are updated after each layout.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Left and right borders equal the card's own starting edges, so
                        // horizontal movement cancels out. Starting at left 100, right 300 with
                        // width 200, a dx of +20 gives right 320, which is clamped to 300 with
                        // left back at 100.
                        if (left < leftBorder) {
                            left = leftBorder;
                            right = left + v.getWidth();
                        }
                        if (right > rightBorder) {
                            right = rightBorder;
                            left = right - v.getWidth();
                        }
                        // Top may not pass the up arrow's top, and bottom may not pass the card
                        // box's bottom. Height is kept in each case.
                        if (top <= topBorder) {
                            top = topBorder;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > bottomBorder) {
                            bottom = bottomBorder;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Because top is clamped to at least topBorder, this holds only when the
                        // card sits exactly on the border. For example, with a topBorder of 100, a
                        // top of 100 passes since 100 <= 100 and 100 >= 50.
                        if(v.getTop() <= topBorder && v.getTop() >= (topBorder / 2)){
                            playSoundEffect();
                        }
                        // The card returns to its recorded position on every release, whether or
                        // not the hand-out was triggered.
                        resetCardPosition(v);
                        playDefaultAnime();
                    }
                    break;
                }
                return true;
            }
            private void resetCardPosition(View v) {
                v.layout(oLeft, oTop, oRight, oBottom);
            }
            private void recordPosition(View v) {
                oLeft = v.getLeft();
                oRight = v.getRight();
                oTop = v.getTop();
                oBottom = v.getBottom();
            }
            private void onStartHandout() {
                mGesture_iv.clearAnimation();
                mGesture_iv.setVisibility(View.GONE);
            }
            // Borders are read on each touch from the card itself and the two reference views, so
            // they follow the current layout.
            private void initBorder(View v) {
                leftBorder = v.getLeft();
                rightBorder = v.getRight();
                topBorder = mUpArrow_iv.getTop();
                bottomBorder = mCardBox_iv.getBottom();
            }
        });

    }
    /**
     * The switch happens only after the sound ends. State loss is allowed on commit because this
     * runs from a media callback, not from a user event. No back-stack entry is added, so back
     * does not return here.
     */
    private void handoutCard() {
        mHandoutStatus_tv.setText(getActivity().getString(R.string.handout_card_searching));
        mGesture_iv.clearAnimation();
        mGesture_iv.setVisibility(View.GONE);
        mCard_iv.setVisibility(View.GONE);
        CardListFragment fragment = new CardListFragment();
        ((HandoutCardActivity) getActivity()).setBackPressedCall(fragment);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment)
                .commitAllowingStateLoss();
    }

    private void playSoundEffect() {
        // A new player is created for each qualifying release. Completion of the sound is what
        // moves the screen on.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.after_upload_voice);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播完前已离开界面时不再切换
                if (isAdded()) {
                    handoutCard();
                }
            }
        });
        // Both channels are given the same volume.
        mp.setVolume(2f,2f);
        mp.start();
    }

    @Override
    public boolean handleBackPressed() {
        LogUtil.showE(getClass().getSimpleName() + "-handleBackPressed");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period counts as one page view.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
