// Stand-in for TalkingData's TalkingDataAppCpa: accepts every call and sends nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {

	public static void init(Context context, String appId, String channel) {
	}

	public static void onRegister(String accountId) {
	}

	public static void onLogin(String accountId) {
	}
}
