/*
 * Handles third-party sign-in and account binding for QQ, WeChat and Sina Weibo through ShareSDK,
 * and reports each outcome to one of three optional listeners. One shared instance keeps the
 * latest Context and a current Platform, mPlatform. getPlatform or setPlatform sets mPlatform, and
 * checkPlatformHasUsed and unbindThirdPlatformAccount read it, so one of the setters must run
 * first. The usual path is authPlatform to authorize, then checkPlatformHasUsed to ask the server
 * whether the account id is taken, then bindThirdAccount to post the id and user name and cache
 * them in shared preferences. Platforms are told apart by object identity against
 * ShareSDK.getPlatform results.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyUtil {
	
	/**
	 * Static and replaced on every getInstance call, so each ShareSDK lookup below uses the
	 * Context passed most recently.
	 */
	private static Context mContext;
	protected static final String TAG = "ThirdPartyUtil";
	//保存上次操作的平台
	public static final String LAST_USED_PLATFORM = "last_used";
	//第三方认证操作监听器
	private AuthenticateListener authenticateListener;
	
	/**
	 * Receives the result of checkPlatformHasUsed: unbound, already bound with a server code, or
	 * request failure.
	 */
	private CheckUsedListener checkUsedListener;
	
	/**
	 * Notified only when bindThirdAccount gets error 0 or a transport failure; a nonzero server
	 * error calls neither method.
	 */
	private BindAccountListener bindAccountListener;
	
	public BindAccountListener getBindAccountListener() {
		return bindAccountListener;
	}


	public void setBindAccountListener(BindAccountListener bindAccountListener) {
		this.bindAccountListener = bindAccountListener;
	}

	//保存上次操作的平台
	private Platform mPlatform ;

	public AuthenticateListener getAuthenticateListener() {
		return authenticateListener;
	}


	public void setAuthenticateListener(AuthenticateListener authenticateListener) {
		this.authenticateListener = authenticateListener;
	}


	public CheckUsedListener getCheckUsedListener() {
		return checkUsedListener;
	}


	public void setCheckUsedListener(CheckUsedListener checkBindListener) {
		this.checkUsedListener = checkBindListener;
	}

	/**
	 * Empty or null names return null and leave mPlatform alone. LAST_USED_PLATFORM returns the
	 * stored mPlatform, which may still be null. Any other name is looked up and stored; if the
	 * lookup throws, the previous mPlatform is returned.
	 */
	public Platform getPlatform(String platformName) {
		if (TextUtils.isEmpty(platformName)) {
			LogUtil.showE(TAG+"---获取平台标识不能为空!");
			return null;
		}else {
			if (platformName.equals(LAST_USED_PLATFORM)) {
			}else {
				try {
					mPlatform = ShareSDK.getPlatform(mContext, platformName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mPlatform;
	}

	
	public void setPlatform(Platform platform) {
		this.mPlatform = platform;
	}
	
	/**
	 * Creates the single instance on first use, but overwrites mContext on every call, including
	 * later ones.
	 */
	public static ThirdPartyUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new ThirdPartyUtil();
		}
		mContext = ctx ;
		return instance;
	}
	
    private static ThirdPartyUtil instance = null;

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private ThirdPartyUtil() {
    	
    }
    
	/** 第三方平台授权 */
	public void authPlatform(Platform platform) {
		// Replaces any listener already on this platform. An authorization error on WeChat is
		// reported as appNotExist plus a toast, other errors as authError, a cancel as authCancel.
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
				if (action == Platform.ACTION_AUTHORIZING) {
					// The == test depends on ShareSDK returning the same Platform object for a
					// name, which every platform comparison in this class also assumes.
					if (platform == ShareSDK.getPlatform(mContext,Wechat.NAME)) {
						if (authenticateListener != null) {
							authenticateListener.appNotExist();
						}
						ToastUtil.showMsg(R.string.no_wechat_app);
						return;
					}
				}
				if (authenticateListener != null) {
					authenticateListener.authError(action);
				}
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				LogUtil.showE("action:" + action);
				LogUtil.showE("Platform.ACTION_USER_INFOR:" + Platform.ACTION_USER_INFOR);
				LogUtil.showE(" " + platform.getName() 
						+ "\n USER IMG : " + platform.getDb().getUserIcon()
						+ "\n USER NAME : " + platform.getDb().getUserName()
						+ "\n USER GENDER:" + "man"
						+ "\n USER ID : " + platform.getDb().getUserId()
						+ "\n USER TOKEN : " + platform.getDb().getToken());

				// The raw result map from ShareSDK is handed on unchanged.
				if (authenticateListener != null) {
					authenticateListener.authComplete(platform,res);
				}
			};

			@Override
			public void onCancel(Platform arg0, int arg1) {
				if (authenticateListener != null) {
					authenticateListener.authCancel();
				}
			}
		});
		// Starts the flow; its results arrive only through the listener installed just above, so
		// that listener must be set first.
		platform.authorize();
	}

	/**
	 * The JSON body gets one key chosen from mPlatform: "sqq", "sweixin" or "sweibo". If mPlatform
	 * matches none of them, an empty object is posted. The name is not sent; it is only passed
	 * back to accountUnBind.
	 */
	public void checkPlatformHasUsed(final String id,final String name) {
		LogUtil.showI(TAG + "---checkPlatformHasUsed--id:"+id+"---name:"+name);
		JSONObject jsonObject = new JSONObject();  
		try {
			if (mPlatform == ShareSDK.getPlatform(mContext, QQ.NAME)) {
				jsonObject.put("sqq", id);
			}else if (mPlatform == ShareSDK.getPlatform(mContext, Wechat.NAME)) {
				jsonObject.put("sweixin", id);
			}else if (mPlatform == ShareSDK.getPlatform(mContext, SinaWeibo.NAME)) {
				jsonObject.put("sweibo", id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FinalHttp http = new FinalHttp(mContext);
		http.setEnableEncrypt(false);
		http.postJson(Constants.ServiceURL.URL_THIRD_CHECK, jsonObject, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JsonResultBean jsonResult = ResultUtil.parserJson(t.toString());
				LogUtil.showE(t.toString());
				
				// Error 0 means no user holds this id yet. Any other code is passed to
				// accountHasBinded as it is.
				if (jsonResult.getError() == 0) {
					if (checkUsedListener != null) {
						checkUsedListener.accountUnBind(mPlatform,id,name);
					}
				}else {
					if (checkUsedListener != null) {
						checkUsedListener.accountHasBinded(jsonResult.getError());
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (checkUsedListener != null) {
					checkUsedListener.checkAccountBindFialed();
				}
			}
		});
	}
	
	/**
	 * Returns the request key for the platform's account id, or an empty string for null or any
	 * other platform.
	 */
	public String getBindPlatformIdKey(Platform p){
		String key = "";
		if (p == ShareSDK.getPlatform(mContext, QQ.NAME)) {
			key = "sqq";
		}else if (p == ShareSDK.getPlatform(mContext, Wechat.NAME)) {
			key = "sweixin";
		}else if (p == ShareSDK.getPlatform(mContext, SinaWeibo.NAME)) {
			key = "sweibo";
		}
		return key;
	}
	
	/**
	 * Same mapping as getBindPlatformIdKey but for the user-name field, e.g. WeChat gives
	 * "swxname".
	 */
	public String getBindPlatformUsernameKey(Platform p){
		String key = "";
		if (p == ShareSDK.getPlatform(mContext, QQ.NAME)) {
			key = "sqqname";
		}else if (p == ShareSDK.getPlatform(mContext, Wechat.NAME)) {
			key = "swxname";
		}else if (p == ShareSDK.getPlatform(mContext, SinaWeibo.NAME)) {
			key = "swbname";
		}
		return key;
	}
	
	/**
	 * Posts the id and user name under the platform's keys to the user-edit endpoint, with the
	 * activity's progress dialog shown for the duration. unbindThirdPlatformAccount reuses this
	 * same post with whatever values its caller supplies.
	 */
	public void bindThirdAccount(final Platform platform,final BaseActivity activity,final String idV,final String usernameV){
		JSONObject jsonObject = new JSONObject();  
		CommonParser commonParser = new CommonParser(activity);
		try {
			jsonObject.put(this.getBindPlatformIdKey(platform), idV);
			jsonObject.put(this.getBindPlatformUsernameKey(platform), usernameV);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both callbacks below dismiss this dialog, so it closes on success, server error and
		// network failure alike.
		activity.showBaseDialog();
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				// Only error 0 updates the cached binding and calls bindAccoutSuccess. For
				// example, a QQ platform stores idV under "user_bind_qq" and usernameV under
				// "user_bind_qq_value".
				if (jsonResultBean.getError() == 0) {
					if ("sqq".equals(getBindPlatformIdKey(platform))) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_qq", idV);
						SharedPrefrenceUtil.getInstance().setString("user_bind_qq_value", usernameV);
					}
					if ("sweixin".equals(getBindPlatformIdKey(platform))) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_wechat", idV);
						SharedPrefrenceUtil.getInstance().setString("user_bind_wechat_value", usernameV);
					}
					if ("sweibo".equals(getBindPlatformIdKey(platform))) {
						SharedPrefrenceUtil.getInstance().setString("user_bind_weibo", idV);
						SharedPrefrenceUtil.getInstance().setString("user_bind_weibo_value", usernameV);
					}
					if (bindAccountListener != null) {
						bindAccountListener.bindAccoutSuccess();
					}
					
				}
				activity.dismissBaseDialog();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				if (bindAccountListener != null) {
					bindAccountListener.bindAccountFailed();
				}
				activity.dismissBaseDialog();
			}
		});
		FinalHttp http = new FinalHttp(activity);
		http.postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, commonParser);
	}
	
	/**
	 * Returns the user-facing name, e.g. "QQ" for the QQ platform, or an empty string for null or
	 * any other platform.
	 */
	public String getPlatformHintName(Platform p){
		String result = "";
		if (p == ShareSDK.getPlatform(mContext, QQ.NAME)) {
			result = "QQ";
		}else if (p == ShareSDK.getPlatform(mContext, Wechat.NAME)) {
			result = "微信";
		}else if (p == ShareSDK.getPlatform(mContext, SinaWeibo.NAME)) {
			result = "新浪微博";
		}
		return result;
	}
	
	/**
	 * Builds a confirmation text by putting the platform's name into the format string, with QQ as
	 * the default when mPlatform matches none. Only the right button acts: it posts idV and
	 * usernameV through bindThirdAccount for mPlatform.
	 */
	public void unbindThirdPlatformAccount(final BaseActivity ac,final String idV,final String usernameV){
		String ubindNoteStr = ac.getString(R.string.sure_to_unbind_third_plat);
		String ubindNote = String.format(ubindNoteStr, ac.getString(R.string.platform_qq));
		if ("sqq".equals(getBindPlatformIdKey(mPlatform))) {
			ubindNote = String.format(ubindNoteStr, ac.getString(R.string.platform_qq));
		}
		if ("sweixin".equals(getBindPlatformIdKey(mPlatform))) {
			ubindNote = String.format(ubindNoteStr, ac.getString(R.string.platform_weixin));
		}
		if ("sweibo".equals(getBindPlatformIdKey(mPlatform))) {
			ubindNote = String.format(ubindNoteStr, ac.getString(R.string.platform_weibo));
		}
		
		NotifyDialog dialog = new NotifyDialog(ac);
		dialog.setDialogContent(ubindNote);
		dialog.setContentTextColor(ac.getResources().getColor(R.color.black));
		dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
			
			@Override
			public void onRightDialogButtonClick() {
				bindThirdAccount(mPlatform,ac,idV,usernameV);
			}
			
			// The left button runs no action here.
			@Override
			public void onLeftDialogButtonClick() {
			}
		});
		
		dialog.show();
	}
	
	//第三方认证操作监听器
    public interface AuthenticateListener {
        void authComplete(Platform platform, HashMap<String, Object> res);
        void authError(int error);
        void authCancel();
        void appNotExist();
    }
	
    /**
     * Callbacks for checkPlatformHasUsed, matching its three outcomes.
     */
    public interface CheckUsedListener {
        void accountUnBind(Platform platform,String id,String name);
        void accountHasBinded(int errorCode);
        void checkAccountBindFialed();
    }

    /**
     * Callbacks for bindThirdAccount; a nonzero server error triggers neither.
     */
    public interface BindAccountListener {
        void bindAccoutSuccess();
        void bindAccountFailed();
    }
}
