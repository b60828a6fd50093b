package com.cloud.addressbook.afinal.async.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.dialog.LoadingDialog;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.util.CommonUtils;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.main.service.ContactsBackGroundService;
import com.cloud.addressbook.modle.main.service.EMChatService;
import com.cloud.addressbook.modle.main.ui.LogoutActivity;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.zenranex.transtools.EncDecUtils;

import net.tsz.afinal.FinalDb;

/**
 * 通讯名片提供的解析数据 该类方便快速的进行数据解析 检测网络是否成功 用户是否在其他地方登陆
 * 主要用法 setOnAsyncEndListener setDialogShow 前者为解析结果回调接口，后者
 * 为普通的 网络请求大转页框设置。 新建该类传入Activity 方便操作页面属性
 */
public abstract class BaseAsyncParser<Progress, Result, Params> extends
		AsyncAjax<Progress, Result, Params, Object> {
	private LoadingDialog mLoadingDialog;
	private Activity mBaseActivity;
	private boolean isShowTimeOut;
	private boolean isShowDialog;
	private NotifyDialog mNotifyDialog;
	private String url;
	/**
	 * The dialogs are built here, so the parser must be created on the UI thread with a live
	 * Activity.
	 */
	public BaseAsyncParser(Activity activity) {
		super();
		mBaseActivity = activity;
		mLoadingDialog = new LoadingDialog(mBaseActivity);
		mLoadingDialog.setCancelable(false);
		isShowDialog = true;
		mNotifyDialog = new NotifyDialog(mBaseActivity);
		mNotifyDialog.setDialogContent(R.string.change_merchine_info);
		mNotifyDialog.setOneButtonDialog(true);
		mNotifyDialog.setCancelable(false);
		mNotifyDialog.setCanceledOnTouchOutside(false);
		isShowTimeOut = true;
	}
	public abstract void onErrorCallBack(Integer errorCode);
	
	public boolean isShowTimeOut() {
		return isShowTimeOut;
	}
	public void setShowTimeOutInfo(boolean isShowTimeOut) {
		this.isShowTimeOut = isShowTimeOut;
	}

	public void setDialogContent(String str) {
		mNotifyDialog.setDialogContent(str);
	}

	public void setDialogContent(int res) {
		mNotifyDialog.setDialogContent(res);
	}

	/**
	 * 获取数据库
	 */
	public FinalDb getDataBase() {
		return DBHelper.getInstance(mBaseActivity).getFinalDb();
	}
	
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	protected Intent getIntent()
	{
		return mBaseActivity.getIntent();
	}
	
	protected Activity getActivity()
	{
		return mBaseActivity;
	}
	
	public void setDialogShow(boolean isShow)
	{
		isShowDialog = isShow;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showDialog();
	}
	/**
	 * 返回Error_code = 0的情况下进行下一步的操作。
	 */
	@Override
	public String onSuccessAction(String t) {
		
		JsonResultBean jsonResult = ResultUtil.parserJson(t);

		// Error 0 is success. When encoded is 1 and a secret key is stored, the result field is
		// decrypted and wrapped back into an {"error":..,"result":..} string, so later parsing
		// sees a plain response.
		if (jsonResult.getError() == 0) {
			try {
			 if(jsonResult.getEncoded() == 1&& !TextUtils.isEmpty(AddressBookApplication.getApplication().getSecretkey())){
					String decode = EncDecUtils.decode(jsonResult.getResult(),AddressBookApplication.getApplication().getSecretkey());
					t= "{\"error\":"+jsonResult.getError()+",\"result\":"+decode+"}";
				}
			}catch (Exception e){
				e.printStackTrace();
				// If decryption fails, the raw response is passed on unchanged.
				return t;
			}
			LogUtil.SystemPrint("result:"+t);
		}
		else
		{
			// 服务器错误的话toast错误内容
			if(jsonResult.getError()==100)
				handlerSend(jsonResult.getError(), jsonResult.getEmsg());
			else
				handlerSend(jsonResult.getError());
			System.out.println(" t:"+t);
			LogUtil.SystemPrint("Error:"+jsonResult.getError());
			dismissDialog();
			// Returning null stops AsyncAjax from starting the background stage.
			return null;
		}
		return t;
	}

	/**
	 * 网络连接成功 但是返回错误码的处理。 默认处理 动态密码为空强制签退 用户在其他地方登陆强制签退。 其余的进行toast
	 */
	@Override
	public void onErrorBack(int ecode, Object error) {
		LogUtil.showE("error---"+error);
		// Code 2 means a forced sign-out. The order clears the session and stops the services
		// before the logout screen opens.
		if(Integer.valueOf(ecode)==2)
		{
			SharedPrefrenceUtil.getInstance().setBoolean("exit", false);
			AddressBookApplication application = AddressBookApplication
					.getApplication();
			application.getActivityManager().exitAllActivity();
			application.setCookieID("");
			application.clearSecretKey();
			mBaseActivity.stopService(new Intent(getActivity(),
					ContactsBackGroundService.class));
			mBaseActivity.stopService(new Intent(getActivity(), EMChatService.class));
			SharedPrefrenceUtil.getInstance().setBoolean("async_im_group", false);
			// 转向签退页面
			Intent intent = new Intent(getActivity(), LogoutActivity.class);
			// NEW_TASK is needed because exitAllActivity has just been called and the current
			// activity may already be finishing.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} 
		// 后台返回错误
		else if (ecode==100)
		{
			// error is the emsg sent for code 100 and must not be null here.
			ToastUtil.showMsg(error.toString());
		} else {
			ToastUtil.showMessage(mBaseActivity, ecode, true);
			onErrorCallBack(ecode);
		}
	}

	@Override
	public void onLoadEnd() {
		dismissDialog();
	}

	@Override
	public void onException(Exception e) {

		super.onException(e);
		dismissDialog();
	}
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		dismissDialog();
		System.out.println("errorNo:"+errorNo);
		// No timeout toast is shown while ContactInfoActivity is on top.
		if(!CommonUtils.getTopActivity(getActivity()).equals("com.cloud.addressbook.modle.contactscard.ContactInfoActivity"))
		{
			if(!TextUtils.isEmpty(strMsg)&&strMsg.indexOf("timed out")!= -1)
			{
				ToastUtil.showMsg("连接超时，请检查您的网络");
			}else
			if(errorNo== 408){
				ToastUtil.showMsg("连接超时，请检查您的网络");
			} else if (errorNo == 504){
				ToastUtil.showMsg("连接超时，请检查您的网络");
			} else if (errorNo == 8897 && isShowTimeOut){
				ToastUtil.showMsg("连接超时，请检查您的网络");
			}
		}

	}

	/** 显示加载对话框 可能需要重写 */
	protected void showDialog() {
		// The loading dialog is shown only for BaseActivity hosts; dismissDialog checks the same
		// thing, so show and dismiss stay paired.
		if (isShowDialog && mBaseActivity != null
				&& mBaseActivity instanceof BaseActivity) { 
			showBaseDialog();
		}
	}

	/** 显示加载对话框 可能需要重写 */
	protected void showBaseDialog() {
		// show and dismiss can throw if the activity has already gone away; the error is ignored
		// so that a request outliving its screen does not crash.
		try {
			mLoadingDialog.show();
		} catch (Exception e) {
		}
	}

	/** 隐藏加载对话框 可能需要重写 */
	protected void dismissBaseDialog() {
		try {
			mLoadingDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/** 隐藏加载对话框 可能需要重写 */
	protected void dismissDialog() {
		if (isShowDialog && mBaseActivity != null
				&& mBaseActivity instanceof BaseActivity) { 
			dismissBaseDialog();
		}
	}

	public void sendUpdate(final Progress... progress){
		// Lets onAsyncBackground report progress from the worker thread, because
		// AsyncTask.publishProgress cannot be reached from outside DataAsync.
		mBaseActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onProgressUpdate(progress);
			}
		});
	}
	protected void startActivity(Intent intent)
	{
		mBaseActivity.startActivity(intent);
	}
	protected void startActivityForResult(Intent intent,int requestCode)
	{
		mBaseActivity.startActivityForResult(intent, requestCode);
	}
	
	protected void finish()
	{
		mBaseActivity.finish();
	}
	
	public void setLoadingDialogContent(String content)
	{
		mLoadingDialog.setDialogContent(content);
	}
	
	public void setLoadingDialogContent(int content)
	{
		mLoadingDialog.setDialogContent(content);
	}
}
