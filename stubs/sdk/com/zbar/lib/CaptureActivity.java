// Stand-in for ZBar's CaptureActivity (camera QR scanner): there is no camera here, so it finishes at once without a result.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
