package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.util.DeviceInfoUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WellComeActivity extends BaseActivity implements UpdateUtil.UpdateListener {
	
	protected static final String TAG = "WellComeActivity";
	private RelativeLayout mLayout;
	/**
	 * Stays true until the intro delay ends; toNextPage polls it so the next screen never opens
	 * before then.
	 */
	private boolean needWait = true;
	private boolean needGuidance;
	private SharedPrefrenceUtil mPreUtil;

	private UpdateUtil mUpdateUtil;
	private Intent mIntent = new Intent();
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.wellcome_layout);
	}

	@Override
	protected void initView() {
		mPreUtil = SharedPrefrenceUtil.getInstance();
		String introUri = mPreUtil.getString("intro_loading_image");
		String introDelay = mPreUtil.getString("intro_loading_delay");
		boolean showIntro = mPreUtil.getBoolean("show_intro");
		//如果有开机界面，则加载，否则显示默认的界面
		if (!TextUtils.isEmpty(introUri) &&  !TextUtils.isEmpty(introDelay) && showIntro) {
			ImageView introiv = (ImageView) findViewById(R.id.intro_iv);
			introiv.setVisibility(View.VISIBLE);
			FinalBitmap fb = FinalBitmap.create(getActivity());
			BitmapDisplayConfig bdc = new BitmapDisplayConfig(getActivity());
			bdc.setUseDirectURL(true);
			Bitmap b = fb.getBitmapFromCache(introUri, bdc);
			if (b == null) {
				fb.downloadImageToCache(introiv, introUri, bdc);
			} else {
				introiv.setImageBitmap(b);
			}
		} else {
			
			mLayout = (RelativeLayout) findViewById(R.id.wellcome_layout);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
			alphaAnimation.setDuration(1000);
			mLayout.startAnimation(alphaAnimation);
		}
		if(TextUtils.isEmpty(introDelay) ){
			introDelay = "0";
		}
		// The delay is stored in seconds, e.g. "3" gives 3000 ms; a missing value counts as "0".
		// The wait runs only when the intro is enabled, otherwise needWait is cleared at once.
		executeScheduleWait(showIntro,Integer.valueOf(introDelay) * 1000);
		
		
		
		//检查版本
		mUpdateUtil = new UpdateUtil(getActivity());
		mUpdateUtil.setProgressHolder((LinearLayout) findViewById(R.id.download_layout));
		mUpdateUtil.setUpdateListener(this);
		mUpdateUtil.checkAppUpdate(this);
		
		
		
	}
	private void executeScheduleWait(boolean exec, int delayTime) {
		if (exec) {
			// The timer thread writes needWait while the toNextPage thread reads it.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					needWait = false;
				}
			}, delayTime);
		} else {
			needWait = false;
		}
	}
	@Override
	public void onUpdateFinished(String result) {
		String bindedNumber = mPreUtil.getString("binded_phone");
		needGuidance = TextUtils.isEmpty(bindedNumber);
		mPreUtil.setBoolean("need_display_guidance", needGuidance);
		if (needGuidance) {
			//到引导界面去
			toNextPage(GuidanceActivity.class);
		} else {
			String number = mPreUtil.getString("phone_number");
			boolean isExit = mPreUtil.getBoolean("exit");
			if (!isExit) {
				mPreUtil.setBoolean("is_first_use", true);
				if (TextUtils.isEmpty(number)) {
					// With no stored phone number the number-change login is opened and told this
					// is not an account change.
					mIntent.putExtra("account_change_intent", false);
					toNextPage(NumberChangeLoginActivity.class);
				} else {
					toNextPage(LoginActivity.class);
					
				}
			} else {
				// The chat cache and conversations are loaded in the background before the main
				// tab screen is opened.
				postRunable(0, new AsyncTaskInterface() {
					@Override
					public void threadCallBack(int tag, Object result) {
						toNextPage(MainTabActivity.class);
					}

					@Override
					public Object runBackGround() {
						IMCache.initIMCache();
						IMManager.getInstance().getConversation();
						return null;
					}
				});
				PhoneUtil.uploadPhoneRecord(getActivity());
				
			}
		}
		// Runs on every update result, whichever screen is chosen.
		uploadDeviceInfo();
	}
	
	/**
	 * Shares one intent across calls, so extras set earlier, such as account_change_intent, are
	 * carried into the started activity.
	 */
	public void toNextPage(final Class<?> clz) {
		mIntent.setClass(getActivity(), clz);
		
		new Thread(){
		public void run() {
			// Checks every 500 ms until the intro wait is over, then starts the target activity
			// and finishes this one from this thread.
			while (needWait) {
				try {
					Thread.sleep(500);
					LogUtil.showI("WellComeActivity---等待中...");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startActivity(mIntent);
			finish();
		};
		}.start();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	//开机时上传设备信息
	private void uploadDeviceInfo() {
		JSONObject jsonObject = new JSONObject();
		// If building the JSON fails, the request is still sent with whatever fields were set.
		try {
			jsonObject.put("device", DeviceInfoUtil.getDevice()); //设备型号
			jsonObject.put("imei", DeviceInfoUtil.getImei());	  //imei
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FinalHttp fh =getFinalHttp();
		// Encryption is turned off for this request only, on the FinalHttp returned by
		// getFinalHttp.
		fh.setEnableEncrypt(false);
		CommonParser parser = new CommonParser(getActivity());
		parser.setDialogShow(false);
		fh.postJson(Constants.ServiceURL.URL_USER_DEVICE, jsonObject, parser);
    }
}
