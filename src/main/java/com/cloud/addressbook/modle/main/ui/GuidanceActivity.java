/*
 * Shows a six-page swipeable introduction and hands off to the welcome screen when the user taps
 * start on the last page. initView first starts, when needed, a background copy and unzip of the
 * phone-number location database. It then builds one image view per picture resource, one dot per
 * page and the first caption, and asks DeviceContactUtil to trigger the contacts permission.
 * onPageSelected keeps the dots, caption and start button in step with the current page. The start
 * button stores need_display_guidance as false, opens FirstUseEntranceActivity and finishes this
 * activity.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.FileUtils;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** |---------------------引导界面------------------------| */
public class GuidanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private ArrayList<View> mImageList;
	private LinearLayout mDotsHolder;
	private ArrayList<ImageView> mDotList;
	private ViewPagerAdapter mAdapter;
	private Button mStart_btn;
	/**
	 * Read from the static picture array, which is set up before instance fields, so the dot count
	 * equals the page count, 6.
	 */
	private final int dotArrSize = mPicResArr.length;
	private boolean needGuidance;
	private TextView mDescriptionText;
	protected static final String TAG = "GuidanceActivity";
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.guidance_layout);
	}

	@Override
	protected void initView() {
		initPhoneBelongsDB();
		mPager = (ViewPager) findViewById(R.id.guidance_pg);
		mDotsHolder = (LinearLayout) findViewById(R.id.dot_holder_ll);
		mStart_btn = (Button) findViewById(R.id.start_btn);
		mDescriptionText = (TextView) findViewById(R.id.description_tv);
		initList();
		initDots();
		initDesc();
		bindListener();
		DeviceContactUtil.getInstance().triggerSysContactAuthority(getActivity());
	}

	/**|---------------------初始化控件------------------------| */
	private void initDesc() {
		// Caption for page 0, matching the dot that initDots marks as checked.
		mDescriptionText.setBackgroundResource(descArr[0]);

	}

	private void initDots() {
		mDotsHolder.removeAllViews();
		mDotList = new ArrayList<ImageView>();
		for (int i = 0; i < dotArrSize; i++) {
			// Every dot except the last gets a 10-pixel right margin, so six dots have five gaps.
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != dotArrSize - 1) {
				mParams.setMargins(0, 0, 10, 0);
			}
			ImageView dot = new ImageView(getActivity());
			dot.setLayoutParams(mParams);
			dot.setBackgroundResource(i == 0 ? R.drawable.radio_checked:R.drawable.radio_uncheck);
			mDotsHolder.addView(dot, i);
			mDotList.add(dot);
		}

	}

	private void initList() {
		mImageList = new ArrayList<View>();
		// One LayoutParams object is shared by every page view, and addRule is applied to it again
		// on each pass.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < mPicResArr.length; i++) {
			ImageView iv = new ImageView(this);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// A negative top padding of 100 dp, converted to pixels for the screen density, moves
			// each centered picture upward.
			iv.setPadding(0, -DensityUtil.dip2px(getActivity(), 100), 0, 0);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageResource(mPicResArr[i]);
			iv.setLayoutParams(params);
			iv.setBackgroundColor(getResources().getColor(R.color.white));
			mImageList.add(iv);
		}
		
		// The adapter holds this same list, so it must be fully filled before it is set on the
		// pager.
		mAdapter = new ViewPagerAdapter(mImageList);
		mPager.setAdapter(mAdapter);

	}

	private void bindListener() {
		mPager.setOnPageChangeListener(this);
		mStart_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefrenceUtil.getInstance().setBoolean("need_display_guidance", false);
				Intent intent = new Intent(GuidanceActivity.this.getActivity(),FirstUseEntranceActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Page pictures in display order; their count sets both the page count and the dot count.
	 * descArr must be the same length, since onPageSelected indexes it by position.
	 */
	private static final int[] mPicResArr = { R.drawable.guidance_1,
			R.drawable.guidance_2, R.drawable.guidance_3,
			R.drawable.guidance_4, R.drawable.guidance_5,
			R.drawable.guidance_6 };
	private int[] descArr = { R.drawable.guidance_txt_1,
			R.drawable.guidance_txt_2, R.drawable.guidance_txt_3,
			R.drawable.guidance_txt_4, R.drawable.guidance_txt_5,
			R.drawable.guidance_txt_6 };

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/** |---------------------页面切换监听------------------------| */
	@Override
	public void onPageSelected(int position) {
		// Only the dot at the selected position is checked: selecting page 2 checks dot 2 and
		// unchecks the other five.
		for (int i = 0; i < mDotList.size(); i++) {
			mDotList.get(i).setBackgroundResource(i==position?R.drawable.radio_checked:R.drawable.radio_uncheck);
		}

		mDescriptionText.setBackgroundResource(descArr[position]);

		// The start button appears only on the last page, position 5, and is hidden again when the
		// user swipes back. INVISIBLE keeps its layout space.
		if (position == mPicResArr.length - 1) {
			mStart_btn.setVisibility(View.VISIBLE);
		} else {
			if (mStart_btn.getVisibility() == View.VISIBLE) {
				mStart_btn.setVisibility(View.INVISIBLE);
			}
		}

	}

	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The page view itself is the key object, which lets isViewFromObject match by
			// identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/** |---------------------初始化数据库查询表------------------------| */
	private void initPhoneBelongsDB() {
		// The copy runs only when phone_belong.sqlite is not found. The thread copies the bundled
		// zip into /addressbook/phone_belong on external storage, then unzips it in the same
		// folder, and any exception is swallowed.
		if (!isBelongFileExist()) {
			new Thread() {
				@Override
				public void run() {
					try {
						FileUtils.copyBigDataToSD(getApplicationContext(),"phone_belong.zip", "/addressbook/phone_belong", "phone_belong.zip");
						FileUtils.UnZipFolder(Environment.getExternalStorageDirectory().toString() 
								+ "/addressbook/phone_belong" + "/"+ "phone_belong.zip", Environment.getExternalStorageDirectory().toString()
								+ "/addressbook/phone_belong");
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	private boolean isBelongFileExist() {
		// A file that is found gives true and a missing one gives false. If the lookup throws, the
		// method also returns true, so the copy is skipped.
		try {
			File f = FileUtils.getExistsFile("/addressbook/phone_belong","phone_belong.sqlite");
			if (f == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**|---------------------友盟统计相关------------------------| */
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired with the end calls in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
