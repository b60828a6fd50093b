package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.im.bean.CountryCodeBean;
import com.cloud.addressbook.modle.adapter.CountryPhoneCodeAdpter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家和地区：列出 country_code 数组，选中后以 "名称:区号" 的形式放在 country_code 里返回
 */
public class CountryNumberListActivity extends BaseTitleActivity {

	protected static final String TAG = CountryNumberListActivity.class.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.country_code_list_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s2_select_country_code);
		List<HeaderNameInter> list = new ArrayList<HeaderNameInter>();
		// Each array item is kept whole as the name, e.g. "名称:区号". RegistActivity.showRegion
		// splits it on ':', so an item without ':' breaks there.
		for (String country : getResources().getStringArray(R.array.country_code)) {
			CountryCodeBean bean = new CountryCodeBean();
			bean.setName(country);
			list.add(bean);
		}
		final CountryPhoneCodeAdpter adapter = new CountryPhoneCodeAdpter(getActivity());
		adapter.setList(list);
		ListView listView = (ListView) findViewById(R.id.country_code_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The adapter list keeps the array order, so position indexes it directly.
				data.putExtra("country_code", adapter.getListBean(position).getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
