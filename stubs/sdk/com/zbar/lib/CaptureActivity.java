// Stand-in for ZBar's CaptureActivity (camera QR scanner): there is no camera here. It finishes at once: with the
// text a test handed in through deliver(...) as its result (RESULT_OK, extra "result"), otherwise without a result.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	private static String sDelivered;

	/** 下一次扫描读到的文字（像镜头前放了这个二维码） */
	public static synchronized void deliver(String text) {
		sDelivered = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text;
		synchronized (CaptureActivity.class) {
			text = sDelivered;
			sDelivered = null;
		}
		if (text != null) setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
