package com.cloud.addressbook.modle.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cloud.addressbook.modle.bean.ServerConfig;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

/**
 * 后台通讯录服务：登录后与推送服务器（ServerConfig 的 connect_server）保持长连接，
 * 由 Connection 把推送来的新好友、通讯录比对、好友动态、访客等状态存入偏好并广播；服务停止时断开
 */
public class ContactsBackGroundService extends Service {

	/**
	 * Null when onCreate returned early without connecting.
	 */
	private Connection mConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		String uid = SharedPrefrenceUtil.getInstance().getString("user_id");
		// 配置里没有推送服务器或还未登录时不连接
		if (TextUtils.isEmpty(ServerConfig.getInstance().getConnect_server()) || TextUtils.isEmpty(uid)) {
			return;
		}
		// Connection 的 Handler 要建在主线程，读取循环放到子线程
		mConnection = new Connection(getApplication(), uid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mConnection.startConnect();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no connection was started.
		if (mConnection != null) {
			mConnection.closeConnecttion();
		}
	}
}
