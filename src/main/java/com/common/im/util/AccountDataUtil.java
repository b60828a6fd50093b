package com.common.im.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.im.bean.IMUser;

/**
 * 聊天账号（id、token、服务器 ip、端口）：登录成功后保存，下次启动时重连用
 */
public class AccountDataUtil {
	private static AccountDataUtil mAccountDataUtil;
	private SharedPreferences mPreferences;
	private IMUser mIMUser;

	/**
	 * Lazily created singleton; init must run first, since saveIMUser and clearIMUser use the
	 * preferences without a null check.
	 */
	public static synchronized AccountDataUtil getInstance() {
		if (mAccountDataUtil == null) {
			mAccountDataUtil = new AccountDataUtil();
		}
		return mAccountDataUtil;
	}

	public void init(Application application) {
		mPreferences = application.getSharedPreferences("im_account", Context.MODE_PRIVATE);
	}

	public synchronized IMUser getIMUser() {
		// Loads from preferences once, only if an id was saved; later calls return the cached
		// user.
		if (mIMUser == null && mPreferences != null && mPreferences.contains("id")) {
			mIMUser = new IMUser();
			mIMUser.setId(mPreferences.getString("id", ""));
			mIMUser.setToken(mPreferences.getString("token", ""));
			mIMUser.setIp(mPreferences.getString("ip", ""));
			mIMUser.setPort(mPreferences.getInt("port", 0));
		}
		return mIMUser;
	}

	/**
	 * Only replaces the cached user; saveIMUser persists it.
	 */
	public synchronized void setIMUser(IMUser imUser) {
		mIMUser = imUser;
	}

	public synchronized void saveIMUser() {
		if (mIMUser != null) {
			mPreferences.edit().putString("id", mIMUser.getId()).putString("token", mIMUser.getToken())
					.putString("ip", mIMUser.getIp()).putInt("port", mIMUser.getPort()).commit();
		}
	}

	public synchronized void clearIMUser() {
		mIMUser = null;
		// commit is synchronous, so the cleared account is on disk when this returns.
		mPreferences.edit().clear().commit();
	}
}
