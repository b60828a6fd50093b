// Stand-in for TalkingData's TCAgent: accepts every call and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {

	public static void init(Context context) {
	}

	public static void onPageStart(Context context, String page) {
	}

	public static void onPageEnd(Context context, String page) {
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
	}
}
