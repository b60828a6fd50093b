package com.cloud.addressbook;

import android.app.Application;
import android.text.TextUtils;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.manager.ActivityManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CustomCrashHandler;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.common.link.manager.IMLinkManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds app-wide state and a static handle to itself; most values are cached in memory and backed
 * by SharedPrefrenceUtil so they survive a restart.
 */
public class AddressBookApplication extends Application {

	/**
	 * 数据库版本号
	 */
	public static final int DBVERSION = 9;
	
	public boolean[] messageStats;
	private String secretkey;
	private String mCookieID;
	private HashMap<String, UserGroupBean> mGroupBeansHashMap;
	private ActivityManager activityManager = null;
	private static AddressBookApplication mAddressBookApplication;
	private String[] mCountryCode;
	private IWXAPI mWeiChatAPI;
	public TextView logMsg;
	public TextView mLocationResult;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CustomCrashHandler mCustomCrashHandler = CustomCrashHandler.getInstance();
		// Set before the SDK inits below, so getApplication() is not null if any of them calls
		// back into app code.
		mAddressBookApplication = this;
		activityManager = ActivityManager.getScreenManager();
		MobclickAgent.setDebugMode(false);
		// 关闭activity 之间的统计
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		IMLinkManager.getInstance(this).init();
		IMManager.getInstance();
		//初始化ShareSdk
		ShareSDK.initSDK(this);
		LogUtil.setShowLog(false);
		TalkingDataAppCpa.init(this.getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "GooglePlay");
		initWeiChat();
		mCustomCrashHandler.setCustomCrashHanler(this.getApplicationContext());
		TCAgent.init(this);
	}
	
	public IWXAPI getWeiChatAPI()
	{
		return mWeiChatAPI;
	}
	
	public void setWeiChatAPI(IWXAPI api)
	{
		mWeiChatAPI = api;
	}
	
	private void initWeiChat()
	{
		mWeiChatAPI = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		mWeiChatAPI.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	public boolean[] getMessageStats() {
		return messageStats;
	}
	
	

	public void setMessageStats(boolean[] messageStats) {
		this.messageStats = messageStats;
	}

	public String getSecretkey() {
		// An empty cached key counts as unset, so an empty value is re-read from preferences on
		// every call.
		if(TextUtils.isEmpty(secretkey)){
			secretkey =  SharedPrefrenceUtil.getInstance().getString("secretkey");
		}
		return secretkey;
	}
	/**
	 * 签退清除密钥
	 */
	public synchronized void clearSecretKey() {
		// Stored as empty rather than removed; getSecretkey treats empty as no key, so no
		// decryption happens after sign-out.
		secretkey = "";		
		SharedPrefrenceUtil.getInstance().setString("secretkey", secretkey);
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
		SharedPrefrenceUtil.getInstance().setString("secretkey", secretkey);
	}

	public void haveTest()
	{
		
	}
	public void clearGroupBean()
	{
		if(mGroupBeansHashMap!=null)
			mGroupBeansHashMap.clear();
	}
	
	/**
	 * Loads from the database only when the map is first built; after that, the cached map is
	 * returned as is, even if clearGroupBean has emptied it.
	 */
	public HashMap<String,UserGroupBean> getGroupBeans()
	{
		List<UserGroupBean> beans = null;
		if(mGroupBeansHashMap==null)
		{
			mGroupBeansHashMap = new HashMap<String,UserGroupBean>();
			beans = DBHelper.getInstance(this).getFinalDb().findAll(UserGroupBean.class);
		}
		if(beans==null)
			beans=new ArrayList<UserGroupBean>();
		for(int i = 0;i<beans.size();i++)
		{
			// Beans are keyed by id, so a later bean with a duplicate id replaces the earlier one.
			mGroupBeansHashMap.put(beans.get(i).getId(), beans.get(i));
			LogUtil.showE(i+"---"+beans.get(i).getId());
		}
		return mGroupBeansHashMap;
	}
	
	/**
	 * Merges into the cache without clearing it; a null list is ignored and leaves the cache as it
	 * was.
	 */
	public void setGroupBeans(List<UserGroupBean> beans)
	{
		if(beans==null)
		{
			return;
		}
		
		if(mGroupBeansHashMap==null)
		{
			mGroupBeansHashMap = new HashMap<String, UserGroupBean>();
		}
		for(int i= 0;i<beans.size();i++)
		{
			mGroupBeansHashMap.put(beans.get(i).getId(), beans.get(i));
		}
	}
	
	public void removeGroupBean(String id)
	{
		if(mGroupBeansHashMap==null)
		{
			mGroupBeansHashMap = new HashMap<String, UserGroupBean>();
		}
		mGroupBeansHashMap.remove(id);
	}
	
	public void addGroupBeans(UserGroupBean bean)
	{
		if(bean==null)
		{
			return ;
		}
		
		if(mGroupBeansHashMap==null)
		{
			mGroupBeansHashMap =new HashMap<String, UserGroupBean>();
		}
		
		mGroupBeansHashMap.put(bean.getId(), bean);
		
	}
	
	/**
	 * 获取cookieid
	 */
	public String getCookieID() {
		// Same lazy read as getSecretkey: an empty value is fetched from preferences again.
		if(TextUtils.isEmpty(mCookieID)){
			mCookieID = SharedPrefrenceUtil.getInstance().getString("cookie_id");
		}
		return mCookieID;
	}

	/**
	 * 添加cookieid
	 */
	public void setCookieID(String cookieID) {
		this.mCookieID = cookieID;
		SharedPrefrenceUtil.getInstance().setString("cookie_id",mCookieID);
	}
	
	public String[] getCountryCode()
	{
		if(mCountryCode==null)
		{
			// Read once from resources and then shared; callers get the same array instance.
			mCountryCode = getResources().getStringArray(R.array.country_code);
		}
		return mCountryCode;
	}
	
	public ActivityManager getActivityManager()
	{
		return activityManager;
	}
	
	public void setActivityManager(ActivityManager manager)
	{
		activityManager = manager;
	}
	
	public static AddressBookApplication getApplication()
	{
		return mAddressBookApplication;
	}
}
