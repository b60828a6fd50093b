package com.cloud.addressbook.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.constant.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用唯一的偏好设置文件的读写；未写过的键：字符串为""，数值为0，布尔为false
 */
public class SharedPrefrenceUtil {
	private static final String FILE_NAME = "address_book";
	private static SharedPrefrenceUtil mInstance;
	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SharedPrefrenceUtil(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 绑定当前的 Application（测试中每次都是新的 Application）
	 */
	public static synchronized SharedPrefrenceUtil getInstance() {
		Context app = AddressBookApplication.getApplication();
		// Rebuilt when the Application instance changes, so a stale Context and its preferences
		// are never reused.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new SharedPrefrenceUtil(app);
		}
		return mInstance;
	}

	public static SharedPreferences getSharedPreference() {
		return getInstance().mPreferences;
	}

	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public void setString(String key, String value) {
		// commit writes to disk before returning, blocking the calling thread.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}

	/**
	 * The int default is widened to long.
	 */
	public long getLong(String key, int defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean containsKey(String key) {
		return mPreferences.contains(key);
	}

	/**
	 * 通讯录同步时间的键，按用户区分
	 */
	public String getSyncContactTimeKey() {
		// Depends on the stored user_id. It is "sync_contact_time_" alone while user_id is unset,
		// and it changes once clearCache removes user_id unless that key is reserved.
		return "sync_contact_time_" + getString("user_id");
	}

	public void updateSyncContactTime(Long time) {
		// The Long is unboxed, so a null time throws NullPointerException.
		setLong(getSyncContactTimeKey(), time);
	}

	/**
	 * 清除当前用户的缓存数据，只留下退出登录后仍要用的值
	 */
	public void clearCache() {
		clearValuesWithOut(Constants.defaultReservationKeys);
	}

	/**
	 * 清除除 keys 以外的所有值
	 */
	public void clearValuesWithOut(String[] keys) {
		// Duplicates in keys are harmless. A null array throws.
		Set<String> keep = new HashSet<String>(Arrays.asList(keys));
		SharedPreferences.Editor editor = mPreferences.edit();
		// Removals are queued on one editor and applied by the single commit after the loop.
		for (String key : mPreferences.getAll().keySet()) {
			if (!keep.contains(key)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
