// Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/**
	 * Only registerApp is declared. The WeChat SDK's IWXAPI also declares calls such as sendReq
	 * and isWXAppInstalled.
	 */
	boolean registerApp(String appId);
}
