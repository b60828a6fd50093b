/*
 * Registers the app with the WeChat SDK whenever this receiver gets any broadcast, passing the ID
 * string given to registerApp; the intent's contents are ignored.
 */
package com.cloud.addressbook.modle.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 将该app注册到微信
		IWXAPI mApi = WXAPIFactory.createWXAPI(context, null);
		mApi.registerApp("WECHAT_APP_ID");		
	}
}
