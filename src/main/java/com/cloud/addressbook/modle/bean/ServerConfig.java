/*
 * Keeps the app's server addresses in one shared instance, built from JSON saved in shared
 * preferences under SERVER_CONFIG_KEY, or left empty when nothing is saved. getInstance loads it
 * once, reFreshInstanceParams reloads it, and setConfigValue replaces it with new JSON and saves
 * that JSON. The app, manage, https and pic getters fall back to fixed AppServers addresses when
 * their field is empty, and most of them add a missing scheme or suffix. The txl and connect
 * getters return the raw field, which may be null.
 */
package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.server.AppServers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 接口地址链接
 */
public class ServerConfig {
	public static final String SERVER_CONFIG_KEY = "server_config_key";
	/**
	 * Replaced, not updated, on each reload, so references taken earlier keep the old values.
	 */
	private static ServerConfig mInstance;
	private String app_server;
	private String manage_server;// 运营服务器
	private String https_server;
	private String pic_server;// 图片服务器
	private String txl_server1;
	private String txl_server2;
	private String txl_server3;
	private String connect_server;
	private final String resSurffix = "/resweb/res/get?resid=";

	public static ServerConfig getInstance() {
		if (mInstance == null) {
			initConfig();
		}
		return mInstance;
	}

	/**
	 * Rereads the saved JSON even when an instance already exists, so preference changes made
	 * elsewhere take effect.
	 */
	public static ServerConfig reFreshInstanceParams() {
		initConfig();
		return mInstance;
	}

	private static synchronized void initConfig() {
		// An empty or missing saved string gives an empty config, so every getter with a fallback
		// returns its AppServers default.
		String config = SharedPrefrenceUtil.getInstance().getString(SERVER_CONFIG_KEY);
		if (!TextUtils.isEmpty(config)) {
			mInstance = new Gson().fromJson(config, new TypeToken<ServerConfig>() {
			}.getType());
		} else {
			mInstance = new ServerConfig();
		}
	}

	/**
	 * Parses first, then stores, so bad JSON throws before it is saved and initConfig keeps
	 * reading the last good value. This object is not updated; mInstance is replaced.
	 */
	public void setConfigValue(String configValue) {
		mInstance = new Gson().fromJson(configValue, new TypeToken<ServerConfig>() {
		}.getType());
		SharedPrefrenceUtil.getInstance().setString(SERVER_CONFIG_KEY, configValue);
	}

	public String getApp_server() {
		return (TextUtils.isEmpty(app_server)) ? AppServers.CCLOUD_FORMAL_SERVER.address() : checkHttp(app_server);
	}

	public void setApp_server(String app_server) {
		this.app_server = app_server;
	}

	public String getManage_server() {
		// Returned as stored, with no scheme added.
		return (TextUtils.isEmpty(manage_server)) ? AppServers.OPERATION_FORMAL_SERVER.address() : manage_server;
	}

	public void setManage_server(String manage_server) {
		this.manage_server = manage_server;
	}

	public String getHttps_server() {
		return (TextUtils.isEmpty(https_server)) ? AppServers.CCLOUD_FORMAL_SERVER_S.address() : checkHttps(https_server);
	}

	public void setHttps_server(String https_server) {
		this.https_server = https_server;
	}

	public String getPic_server() {
		return (TextUtils.isEmpty(pic_server)) ? AppServers.CCLOUD_RESOUCE_SERVER.address() : checkResSurffix(checkHttp(pic_server));
	}
	/**
	 * 检查服务器地址是否Http开头
	 */
	public String checkHttp(String serverAddres) {
		if (!TextUtils.isEmpty(serverAddres) && !serverAddres.startsWith("http://") && !serverAddres.startsWith("https://")) {
			serverAddres = new StringBuffer().append("http://").append(serverAddres).toString();
		}
		return serverAddres;
	}
	/**
	 * 检查服务器地址是否Https开头
	 */
	public String checkHttps(String serverAddres) {
		if (!TextUtils.isEmpty(serverAddres) && !serverAddres.startsWith("https://") && !serverAddres.startsWith("http://")) {
			serverAddres = new StringBuffer().append("https://").append(serverAddres).toString();
		}
		return serverAddres;
	}
	public String getConnect_server() {
		return connect_server;
	}

	public void setConnect_server(String connect_server) {
		this.connect_server = connect_server;
	}

	/**
	 * 检查服务器地址是否以资源后缀结尾，否则补上
	 */
	public String checkResSurffix(String serverAddres) {
		// Leaves alone any address that already ends in resid=, even if it lacks the rest of the
		// resource path.
		if (!TextUtils.isEmpty(serverAddres) && !serverAddres.endsWith("resid=")) {
			serverAddres = new StringBuffer().append(serverAddres).append(resSurffix).toString();
		}
		return serverAddres;
	}

	public void setPic_server(String pic_server) {
		this.pic_server = pic_server;
	}

	public String getTxl_server1() {
		return txl_server1;
	}

	public void setTxl_server1(String txl_server1) {
		this.txl_server1 = txl_server1;
	}

	public String getTxl_server2() {
		return txl_server2;
	}

	public void setTxl_server2(String txl_server2) {
		this.txl_server2 = txl_server2;
	}

	public String getTxl_server3() {
		return txl_server3;
	}

	public void setTxl_server3(String txl_server3) {
		this.txl_server3 = txl_server3;
	}

	@Override
	public String toString() {
		return "ServerConfig [app_server=" + app_server + ", manage_server=" + manage_server + ", https_server=" + https_server + ", pic_server=" + pic_server
				+ ", txl_server1=" + txl_server1 + ", txl_server2=" + txl_server2 + ", txl_server3=" + txl_server3 + ", connect_server=" + connect_server
				+ ", resSurffix=" + resSurffix + "]";
	}

}
