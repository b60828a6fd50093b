/*
 * A contact health screen: pressing start scores the contacts from 100, using stored preferences
 * for bound email, cloud conflict count and device duplicate count. An AsyncTask then counts the
 * shown value up to that score while a pointer image rotates in proportion. Scoring sets three
 * flags. After counting, the task reads them to switch each check's icon to alert or clear, and
 * only alert rows become clickable. Clicking a row opens the matching screen and finishes this
 * one. A broadcast receiver, registered from initView and unregistered in onDestroy, marks the
 * conflict icon when a comparison broadcast arrives.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.mine.BindEmailActivity;
import com.cloud.addressbook.modle.mine.MergeDeviceContactListActivity;
import com.cloud.addressbook.modle.mine.ServerConflictedListActivity;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class ContactDocterActivity extends BaseTitleActivity{
	
	protected static final String TAG = ContactDocterActivity.class.getSimpleName();
	/**最大度数*/
	protected static final float MAX_DEGREE = 263;
	/**默认动画执行时间*/
	protected static final long DEFUAL_DURATION = 1500;
	/**最大健康值*/
	private static final int MAX_POINT = 100;
	/**邮箱未绑定减分值*/
	private static final int MAIL_POINT = 20;
	/**单个联系人冲突减分值*/
	private static final int SINGLE_CONFLICT_POINT = 5;
	/**最多只能减40*/
	/**动画与动画之间的间隙***/
	private static final int REST_GAP = 30;
	private ImageView mPointer;
	private Button mStartButton;
	private LinearLayout mTitleBar; 
	private TextView mHealthValue_tv;
	private LinearLayout mSafeMailHolder;
	private LinearLayout mConflictedHolder;
	private LinearLayout mDuplicatedHolder;
	private ImageView mInfoIcon;
	private BroadcastReceiver mInfoBookActionBroadcastReceiver;
	private RelativeLayout mTopLayout;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.phone_doctor_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		this.findViewById(R.id.view_top_line).setVisibility(View.GONE);
		this.findViewById(R.id.titlebar_layout).setBackgroundResource(ColorUtil.getHeaderColor(-1));
		Drawable leftDrawable = getResources().getDrawable(R.drawable.white_left_icon);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		mLeftButton.setTextColor(getResources().getColor(R.color.white));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		setBaseTitle(R.string.doctor_of_contacts);
		setLeftAndRightButtonIsVisibale(true, false);
		mPointer = (ImageView) this.findViewById(R.id.health_pointer_iv);
		mStartButton = (Button) this.findViewById(R.id.start_scan_btn);
		mTitleBar = (LinearLayout) this.findViewById(R.id.title_bar);
		mHealthValue_tv = (TextView) this.findViewById(R.id.health_value_tv);
        mSafeMailHolder = (LinearLayout) this.findViewById(R.id.safe_mail_holder);
        mConflictedHolder = (LinearLayout) this.findViewById(R.id.conflict_contact_holder);
        mDuplicatedHolder = (LinearLayout) this.findViewById(R.id.duplicate_contact_holder);
        
        // When the comparison flag is already stored, the conflict row shows its alert icon as
        // soon as the screen opens, before any scan.
        if(SharedPrefrenceUtil.getInstance().getBoolean("compare_contacts_action")){
        	ImageView iconIv = (ImageView) mConflictedHolder.getChildAt(0);
        	iconIv.setImageResource(R.drawable.alert_conflicted_icon);
        }
		bindListener();
	}
	
	/**
	 * 状态检查异步任务
	 *
	 */
	class LevelCheckTask extends AsyncTask<Integer, Integer, Object>{

		private static final int PERFECT_LV = 100;
		private static final int GOOD_LV = 99;
		private static final int UNSAFE_LV = 79;
		private static final int DANGER_LV = 59;
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the loop index published by doInBackground, so the text counts 0, 1, …,
			// score.
			int curPoint = values[0];
			mHealthValue_tv.setText(String.valueOf(curPoint));
		}

		/**
		 * 根据分数调整顶部背景色
		 * @param curPoint
		 */
		private void adjustBGColor(int curPoint) {
			// Bands: 1–59 red, 60–79 yellow, 80–99 the normal colour; 0 and 100 match no branch
			// and leave the colour unchanged.
			if(curPoint>0 && curPoint<=DANGER_LV){
				mTopLayout.setBackgroundColor(getResources().getColor(R.color.alert_red));
				mTitleBar.setBackgroundColor(getResources().getColor(R.color.alert_red));
			}else if(DANGER_LV<curPoint && curPoint<=UNSAFE_LV){
				mTopLayout.setBackgroundColor(getResources().getColor(R.color.alert_yellow));
				mTitleBar.setBackgroundColor(getResources().getColor(R.color.alert_yellow));
			}else if(UNSAFE_LV<curPoint && curPoint<=GOOD_LV){
				mTopLayout.setBackgroundColor(getResources().getColor(R.color.c1));
				mTitleBar.setBackgroundColor(getResources().getColor(R.color.c1));
			}
		}

		@Override
		protected void onPreExecute() {
			// Resets all three rows to their neutral icons, so a repeated scan does not show the
			// previous result while counting.
			ImageView iconIv = (ImageView) mSafeMailHolder.getChildAt(0);
			iconIv.setImageResource(R.drawable.safe_mail_icon);
			iconIv = (ImageView) mConflictedHolder.getChildAt(0);
			iconIv.setImageResource(R.drawable.conflict_contact_icon);
			iconIv = (ImageView) mDuplicatedHolder.getChildAt(0);
			iconIv.setImageResource(R.drawable.duplicate_contact_icon);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs score + 1 steps, 0 through score inclusive, about 30 ms each; a score of 80
			// publishes 81 updates over roughly 2.4 s. The score is at least 0, so one step always
			// runs.
			int curPoint = params[0];
			for(int i=0;i<=curPoint;i++){
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after counting ends, so the result icons appear only once the
			// number has reached the score.
			refreshIcons();
			super.onPostExecute(result);
		}

		private void refreshIcons() {
			// These flags are filled by calculateHealthPoint before the task starts. Rows that
			// stay clear keep the non-clickable state set in bindListener.
			if(unBinded){
				ImageView iconIv = (ImageView) mSafeMailHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.alert_safe_mail_icon);
				mSafeMailHolder.setClickable(true);
			}else{
				ImageView iconIv = (ImageView) mSafeMailHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.clear_safe_mail_icon);
			}
			
			if(hasCloudConflict){
				ImageView iconIv = (ImageView) mConflictedHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.alert_conflicted_icon);
				mConflictedHolder.setClickable(true);
			}else{
				ImageView iconIv = (ImageView) mConflictedHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.clear_conflicted_icon);
			}
			
			if(hasDeviceConflict){
				ImageView iconIv = (ImageView) mDuplicatedHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.alert_duplicated_icon);
				mDuplicatedHolder.setClickable(true);
			}else{
				ImageView iconIv = (ImageView) mDuplicatedHolder.getChildAt(0);
				iconIv.setImageResource(R.drawable.clear_duplicated_icon);
			}
			
		}
		
	}
	
	/**
	 * Written only by calculateHealthPoint and read by refreshIcons. They are only ever set to
	 * true, so once set they remain true for later scans in the same activity.
	 */
	private boolean hasDeviceConflict;
	private boolean unBinded;
	private boolean hasCloudConflict;
	
	private void startHealthEffect() {
		AsyncTask<Integer, Integer, Object> levelTask = new LevelCheckTask();
		// The score is computed before execute, so the flags refreshIcons reads are already set.
		// The counter and the pointer both run for about score × 30 ms.
		int curPoint = calculateHealthPoint();
		levelTask.execute(curPoint);
		startRotateAnime(curPoint);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in bindListener.
		unregisterReceiver(mInfoBookActionBroadcastReceiver);
	}

	private void bindListener() {
		
		//通讯录动作监听
		IntentFilter infoBookActionIntentFilter = new IntentFilter();infoBookActionIntentFilter.addAction("compare_contacts_action");
		// Uses the same key as the preference checked in initView and onActivityResult, so a live
		// broadcast and a stored flag give the same icon.
		this.mInfoBookActionBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("compare_contacts_action")){
					((ImageView) mConflictedHolder.getChildAt(0)).setImageResource(R.drawable.alert_conflicted_icon);
				}
			}
		};
		this.registerReceiver(mInfoBookActionBroadcastReceiver, infoBookActionIntentFilter);
		
		mStartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startHealthEffect();
			}
		});
		
		mSafeMailHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startIntent(BindEmailActivity.class);
				finish();
			}
		});
		
		mConflictedHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request code is MAIL_POINT, i.e. 20; onActivityResult does not look at the
				// code.
				startActivityForResult(new Intent(getActivity(),ServerConflictedListActivity.class), MAIL_POINT);
				finish();
			}
		});
		
		mDuplicatedHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),MergeDeviceContactListActivity.class));
				finish();
			}
		});
		
		// setOnClickListener makes a view clickable, so this must come after the listeners are
		// set. A row becomes tappable only when refreshIcons finds an alert for it.
		mSafeMailHolder.setClickable(false);
		mConflictedHolder.setClickable(false);
		mDuplicatedHolder.setClickable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// On any returned result, the conflict icon is re-derived from the stored flag, alert if
		// set and clear otherwise.
		if(SharedPrefrenceUtil.getInstance().getBoolean("compare_contacts_action")){
        	ImageView iconIv = (ImageView) mConflictedHolder.getChildAt(0);
        	iconIv.setImageResource(R.drawable.alert_conflicted_icon);
        }else{
			ImageView iconIv = (ImageView) mConflictedHolder.getChildAt(0);
			iconIv.setImageResource(R.drawable.clear_conflicted_icon);
        }
	}

	/**
	 * 健康分数计算
	 * @return
	 */
	public int calculateHealthPoint() {
		// Example: no email, 3 cloud conflicts and 10 duplicates gives 100 − 20 − 15 − min(50, 40)
		// = 25. The worst case, 100 − 20 − 40 − 40, is 0, so the result stays within 0–100.
		int curPoint = MAX_POINT;
		//根据是否绑定邮箱、联系人冲突及重复减分
		String bindedEmail = SharedPrefrenceUtil.getInstance().getString("user_bind_email");
		if(TextUtils.isEmpty(bindedEmail)){
			unBinded = true;
			curPoint -= MAIL_POINT;
		}
		
		LogUtil.showI(TAG+"--bindedEmail:"+curPoint);
		
		// Only a count above 0 deducts points and sets the flag; 0 or a negative stored value
		// leaves the score unchanged.
		int cloudConflictNum = SharedPrefrenceUtil.getInstance().getInt("cloud_conflict_num");
		if(cloudConflictNum>0){
			hasCloudConflict = true;
			curPoint -= ((cloudConflictNum*SINGLE_CONFLICT_POINT) > 40 ? 40 : (cloudConflictNum*SINGLE_CONFLICT_POINT));
		}
		LogUtil.showI(TAG+"--cloudConflictNum:"+curPoint);
		
		int deviceConflictNum = SharedPrefrenceUtil.getInstance().getInt("app_duplicate_num");
		if(deviceConflictNum>0){
			hasDeviceConflict = true;
			curPoint -= ((deviceConflictNum*SINGLE_CONFLICT_POINT) > 40 ? 40 : (deviceConflictNum*SINGLE_CONFLICT_POINT));
		}
		LogUtil.showI(TAG+"--deviceConflictNum:"+curPoint);
		
		return curPoint;
	}

	/***
	 * 开始旋转动画
	 * @param curPoint
	 */
	public void startRotateAnime(int curPoint) {
		float fromDegree = 0f;
		// The cast applies to curPoint before dividing, so this is float division; 25 points gives
		// 0.25 × 263 = 65.75 degrees. Both pivots at 0.5 of the view rotate the pointer about its
		// own centre.
		float toDegree = (float)curPoint/100 * MAX_DEGREE;
		RotateAnimation rotateAnim = new RotateAnimation(fromDegree, toDegree, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(curPoint * REST_GAP);
		// Keeps the pointer at its final angle instead of snapping back to 0.
		rotateAnim.setFillAfter(true);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The start button is disabled for the length of the animation, so overlapping
				// scans cannot be started; it is enabled again at the end.
				mStartButton.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mStartButton.setEnabled(true);
			}
		});
		mPointer.startAnimation(rotateAnim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking under the class name, paired with onPageEnd in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
}
