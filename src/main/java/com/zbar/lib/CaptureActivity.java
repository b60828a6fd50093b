package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.addressbook.modle.contactscard.SearchByServerActivity;

/**
 * 扫一扫：镜头读到的用户号或号码交给网络搜索，找到的人可以打开名片、申请加好友；扫过即关闭本界面
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scan result is handled right in onCreate; no layout is ever set.
		handleDecode(Scanner.scan());
	}

	/**
	 * 处理读到的文字，没读到时为 null
	 */
	public void handleDecode(String result) {
		if (!TextUtils.isEmpty(result)) {
			Intent intent = new Intent(this, SearchByServerActivity.class);
			intent.putExtra(SearchByServerActivity.KEYWORD_VALUE, result);
			startActivity(intent);
		}
		// Runs whether or not text was read, so an empty scan also closes the screen.
		finish();
	}
}
