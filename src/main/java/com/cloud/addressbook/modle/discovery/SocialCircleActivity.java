/*
 * Shows the user's social circles as up to eight labelled buttons that jiggle without end, and
 * opens a detail screen for a tapped circle. initView finds the buttons, fixes their display order
 * in mAllCircleView and posts the circle request; onRestart posts it again. The async callback
 * parses the "circles" array into mCircleList, sorts it and writes each circle's count and name
 * onto the button at the same position in mAllCircleView. An empty result or a parse error shows
 * the no-data page instead. onClick sends each button the sorted-list index that initCircleBg gave
 * it, so those two mappings must stay in step.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.CircleBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 *
 * My Social Circle list
 *
 */

public class SocialCircleActivity extends BaseTitleActivity implements
		View.OnClickListener {

	protected static final String TAG = SocialCircleActivity.class
			.getSimpleName();

	private Button mCenterCircleOne, mCenterCircleTwo, mCenterCircleThree,
			mCenterCircleFour, mCenterCircleFive, mRightTopTwo, mBottomCircleL,
			mBottomCircleR;

	private View mCircleLayout;
	private List<Button> mAllCircleView;
	private List<CircleBean> mCircleList;
	private CommEffectUtil mEffectUtil;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_socialcircle);

		// Wraps the no-data layout; initView and the request callback use it to show or hide that
		// page.
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
	}

	@Override
	protected void initView() {
		setBaseTitle(getResources().getString(R.string.my_circle));

		mCenterCircleOne = (Button) findViewById(R.id.btn_center_circle_1);
		mCenterCircleTwo = (Button) findViewById(R.id.btn_center_circle_2);
		mCenterCircleThree = (Button) findViewById(R.id.btn_center_circle_3);
		mCenterCircleFour = (Button) findViewById(R.id.btn_center_circle_4);
		mCenterCircleFive = (Button) findViewById(R.id.btn_center_circle_5);
		mRightTopTwo = (Button) findViewById(R.id.btn_right_top_circle_2);

		mBottomCircleL = (Button) findViewById(R.id.btn_left_button);
		mBottomCircleR = (Button) findViewById(R.id.btn_right_button);

		mCircleLayout = findViewById(R.id.circle_layout);
		// Stays hidden until a non-empty result has been parsed and sorted.
		mCircleLayout.setVisibility(View.GONE);

		// initialize empty layout
		mEffectUtil.hideNoDataPage();

		// These calls need the buttons found above, and initCircleBg fills mAllCircleView before
		// the request is even posted, because displayCircleName and shakeAllBtn read that list.
		setClickListener();
		initCircleBg();
		getAllCircleInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from the stopped state fetches the list again and replaces mCircleList.
		getAllCircleInfo();
	}

	private void getAllCircleInfo() {

		CommonParser parser = new CommonParser(this);

		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_CIRCLE, null,
				parser);

		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String val, Object[] vals, int tag) {

				Gson gson = new Gson();
				JsonResultBean resultBean = ResultUtil.parserJson(val);
				// TextUtils.isEmpty treats both null and "" as empty, so either one leads to the
				// no-data page.
				if (!TextUtils.isEmpty(resultBean.getResult())) {
					try {
						JSONObject jsonObj = new JSONObject(resultBean
								.getResult());
						// If "circles" is absent, optString gives "" and Gson returns null for it,
						// so the sort below throws; the catch then shows the no-data page and
						// hides the layout again.
						String circleList = jsonObj.optString("circles");

						// after get the data from server, then unmarshal the
						// circle list
						Type circleListType = new TypeToken<List<CircleBean>>() {
						}.getType();
						mCircleList = gson.fromJson(circleList, circleListType);

						// set the visibility OK, after get the data
						mCircleLayout.setVisibility(View.VISIBLE);

						// CircleBean's own ordering decides placement: sorted element i goes to
						// mAllCircleView.get(i).
						Collections.sort(mCircleList);

						// An empty array still makes the layout visible and starts the shaking,
						// but no button gets text.
						displayCircleName(mAllCircleView);

					} catch (Exception e) {
						e.printStackTrace();
						mEffectUtil.showNoDataPageWithMsg(R.string.no_cicle_note);
						mEffectUtil
								.enableCompletePersonProfileBtn(getActivity());
						mCircleLayout.setVisibility(View.GONE);
					}
				} else {
					mEffectUtil.showNoDataPageWithMsg(R.string.no_cicle_note);
					mEffectUtil.enableCompletePersonProfileBtn(getActivity());
					mCircleLayout.setVisibility(View.GONE);
				}
			}

			// On failure nothing changes, so on a first load the circle layout stays hidden and no
			// no-data page appears.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Each index matches the button's position in mAllCircleView. For example,
		// btn_center_circle_5 is first there, so it shows mCircleList.get(0) and passes 0 here.
		switch (v.getId()) {
		case R.id.btn_center_circle_1:
			startNextPage(2);
			break;
		case R.id.btn_center_circle_2:
			startNextPage(4);
			break;
		case R.id.btn_center_circle_3:
			startNextPage(1);
			break;
		case R.id.btn_center_circle_4:
			startNextPage(3);
			break;
		case R.id.btn_center_circle_5:
			startNextPage(0);
			break;
		case R.id.btn_right_top_circle_2:
			startNextPage(6);
			break;
		case R.id.btn_left_button:
			startNextPage(7);
			break;
		case R.id.btn_right_button:
			startNextPage(5);
			break;

		default:
			break;
		}
	}

	
	private void startNextPage(int index) {
		
		Intent intent = new Intent();
		intent.setClass(this, CircleDetailActivity.class);
		
		// Does nothing before data arrives. It also does nothing for a button with no circle: with
		// 3 circles, tapping the button mapped to 5 opens nothing.
		if (mCircleList != null && index < mCircleList.size()) {
			intent.putExtra("name", mCircleList.get(index).getName());
			intent.putExtra("logo", mCircleList.get(index).getLogo());
			intent.putExtra("type", mCircleList.get(index).getType());
			intent.putExtra("degree", mCircleList.get(index).getDegree());
			startActivity(intent);
		}
		
	}
	
	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	/**
	 * Collects the circle buttons in the order the sorted circles are shown.
	 */
	private void initCircleBg() {

		// Position in this list is the sorted-circle index shown on that button; onClick must use
		// the same order.
		mAllCircleView = new ArrayList<Button>();
		mAllCircleView.add(mCenterCircleFive);
		mAllCircleView.add(mCenterCircleThree);
		mAllCircleView.add(mCenterCircleOne);
		mAllCircleView.add(mCenterCircleFour);
		mAllCircleView.add(mCenterCircleTwo);
		mAllCircleView.add(mBottomCircleR);
		mAllCircleView.add(mRightTopTwo);
		mAllCircleView.add(mBottomCircleL);

	}

	private void setClickListener() {

		mCenterCircleOne.setOnClickListener(this);
		mCenterCircleTwo.setOnClickListener(this);
		mCenterCircleThree.setOnClickListener(this);
		mCenterCircleFour.setOnClickListener(this);
		mCenterCircleFive.setOnClickListener(this);

		mRightTopTwo.setOnClickListener(this);
		mBottomCircleL.setOnClickListener(this);
		mBottomCircleR.setOnClickListener(this);

	}

	private void displayCircleName(List<Button> mCenterCircleList) {
		
		// There are eight buttons, so with 10 circles the last two sorted circles are not shown.
		int maxSize = 8;
		
		if (mCircleList.size() < 8) {
			maxSize = mCircleList.size();
		}
		
		for (int i = 0; i < maxSize; i++) {
			CircleBean bean = mCircleList.get(i);
			
			String name = bean.getName();
			
			// Names over six characters are cut: "Photography" (11) becomes "Photog...".
			if (bean.getName().length() > 6) {
				name = name.substring(0, 6) + "...";
			}
			mCenterCircleList.get(i).setText(
					bean.getCount() + "\n" + name);
		}

		// after init, shake all the circle button
		shakeAllBtn();
	}

	/**
	 * circle button shake animation
	 */
	private void shakeAllBtn() {
		// Every one of the eight buttons shakes, including those with no circle on them.
		for (Button btn : mAllCircleView) {
			shakeCircle(btn, getRandomAnimTime());
		}
	}

	/** 
	 * Random animation duration of 1 to 5 seconds
	 */
	private int getRandomAnimTime() {
		// nextInt(5) yields 0 to 4, so t is 1 to 5 and the duration is 1000 to 5000 ms.
		int t = new Random().nextInt(5) + 1;
		return t * 1000;
	}

	/**
	 * Shake animation, then shakes back when finished
	 */
	private void shakeCircle(final Button hideBtn, final int t) {

		// Moves the button diagonally from (-5,-5) to (5,5) pixels over t ms. shakeCircleBack runs
		// the reverse, and each one's end handler starts the other, so a button keeps the same
		// duration for as long as the loop runs.
		TranslateAnimation translAnim = new TranslateAnimation(-5, 5, -5, 5);
		translAnim.setDuration(t);
		hideBtn.startAnimation(translAnim);
		translAnim.start();

		translAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hands the same button and duration to the reverse half, keeping the loop going.
				shakeCircleBack(hideBtn, t);
			}
		});
	}

	/**
	 * Shake-back animation, then shakes again when finished
	 */
	private void shakeCircleBack(final Button hideBtn, final int t) {
		TranslateAnimation translAnim = new TranslateAnimation(5, -5, 5, -5);
		translAnim.setDuration(t);
		hideBtn.startAnimation(translAnim);

		translAnim.start();

		translAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarts the forward half, closing the loop with shakeCircle.
				shakeCircle(hideBtn, t);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 在onResume中调用
		MobclickAgent.onResume(this);
		// Page tracking is keyed by TAG, the class's simple name, and is paired with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在onPause中调用
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

}
