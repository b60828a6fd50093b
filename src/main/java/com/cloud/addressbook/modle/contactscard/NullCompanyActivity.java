/*
 * Shows a fixed page for an unknown company: it loads activity_nullcompany and sets the title
 * "未知公司", and both title buttons do nothing.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;

/**
 * 空公司页
 */
public class NullCompanyActivity extends BaseTitleActivity{

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nullcompany);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle("未知公司");
	}

}
