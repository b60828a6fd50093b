/*
 * Plays show and hide animations on one view. Pop-in scales from 0 to 1.1, then an end listener
 * settles it to 1.0; dismiss scales to 0 and then sets the view GONE. The slide animations scale
 * only vertically from the top edge and fade at the same time. init builds every animation once,
 * and bindinListener then attaches the end listeners to them.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class CustomAnimUtil   {
	/**
	 * Stored but not read by any code in this class.
	 */
	private Context mContext;
	private View mView;
	private ScaleAnimation enlarge;
	private ScaleAnimation shrink;
	private ScaleAnimation resize;
	/**
	 * init must run before bindinListener, because the listeners are set on the fields that init
	 * creates.
	 */
	public CustomAnimUtil(Context context,View v) {
		super();
		mContext=context;
		mView=v;
		init();
		bindinListener();
	}
	private void bindinListener(){
		enlarge.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// resize takes the view from 1.1 to 1.0 in 100 ms, so the pop overshoots and then
				// settles after 400 ms in all.
				mView.startAnimation(resize);
			}
		});
		
		slideout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mView.setAnimation(slide_resize);
			}
		});
		shrink.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override	
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// shrink doesn't keep its end state, so without GONE the view would snap back to
				// full size.
				mView.setVisibility(View.GONE);
			}
		});
		
		slideback.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override	
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mView.setVisibility(View.GONE);
			}
		});
	}
	//--回弹动画
	private ScaleAnimation slide_resize;
	/**
	 * Scale only on Y, with the pivot at the top edge (pivot y 0). slideout and slideback also run
	 * inside the two AnimationSets.
	 */
	private ScaleAnimation slideout;
	private ScaleAnimation slideback;
	/**
	 * The out set pairs slideout with a fade-in and the back set pairs slideback with a fade-out;
	 * each part lasts 150 ms.
	 */
	private AnimationSet mOutAnimeSet;
	private AnimationSet mBackAnimeSet;
	
	/**
	 * 初始化
	 */
	private void init() {
		// The pivot (0,0) is the view's top-left corner, so the pop grows from that corner.
		enlarge = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		shrink = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		resize = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		enlarge.setDuration(300);//设置动画持续时间  
		shrink.setDuration(300);
		resize.setDuration(100);
		enlarge.setFillAfter(true);//动画执行完后是否停留在执行完的状态
		shrink.setFillAfter(false);//设置成false，当弹窗小时后可以用mView.setVisibility(View.GONE);或者mView.clearAnimation();
		resize.setFillAfter(true);
		
		//回弹动画初始化
		slideout = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.1f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		// Shrinks the height from full to 0, toward the top edge.
		slideback = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		slide_resize = new ScaleAnimation(1.0f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		slideout.setDuration(150);
		slideback.setDuration(150);
		slide_resize.setDuration(50);
		slideout.setFillAfter(true);
		slideback.setFillAfter(false);
		slide_resize.setFillAfter(true);
		
		AlphaAnimation outTrans=new AlphaAnimation(0.0f, 1.0f);
		outTrans.setDuration(150);
		// true makes the set's interpolator apply to both child animations.
		mOutAnimeSet=new AnimationSet(true);
		mOutAnimeSet.addAnimation(slideout);
		mOutAnimeSet.addAnimation(outTrans);
		
		AlphaAnimation backTrans=new AlphaAnimation(1.0f, 0.0f);
		backTrans.setDuration(150);
		mBackAnimeSet=new AnimationSet(true);
		mBackAnimeSet.addAnimation(slideback);
		mBackAnimeSet.addAnimation(backTrans);
	}


	/**
	 * 上滑并回弹动画
	 */
	public void showSlideOut() {
		// A GONE view isn't drawn, so it is made visible before the animation starts.
		if(mView.getVisibility() == View.GONE){
			mView.setVisibility(View.VISIBLE);
		}
        mView.startAnimation(mOutAnimeSet);  
	}

	
	/**
	 * 下滑并回弹动画
	 */
	public void showSlideBack() {
		if(mView.getVisibility() == View.GONE){
			mView.setVisibility(View.VISIBLE);
		}
        mView.startAnimation(mBackAnimeSet);  
	}
	
	/**
	 * 显示弹窗
	 */
	public void showPop() {
		if(mView.getVisibility() == View.GONE){
			mView.setVisibility(View.VISIBLE);
		}
        mView.startAnimation(enlarge);  
	}

	/**
	 * 隐藏弹窗
	 */
	public void dismissPop() {
		// A GONE view is made visible so the shrink can play; the shrink listener sets it GONE
		// again at the end.
		if(mView.getVisibility() == View.GONE){
			mView.setVisibility(View.VISIBLE);
		}
		mView.startAnimation(shrink);  
	}

}
