package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.adapter.PhoneTypeAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 号码类型选择：返回所选类型名 type_name 及其在 phone_type 中的位置，调用者传入的 int_value_key 原样带回
 */
public class PhoneTypeActivity extends BaseTitleActivity {

	protected static final String TAG = PhoneTypeActivity.class.getSimpleName();

	private ListView mListView;
	private PhoneTypeAdapter mAdapter;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.phone_type_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.s1_phone_type);
		setLeftAndRightButtonIsVisibale(true, false);
		mListView = (ListView) findViewById(R.id.phone_type_lv);
		mAdapter = new PhoneTypeAdapter(getActivity());
		mAdapter.setArray(getResources().getStringArray(R.array.phone_type));
		mListView.setAdapter(mAdapter);
		// 标出当前类型，行绑定之后才能设置
		final int checked = getIntent().getIntExtra(getIntentValueTag(), -1);
		// Without the extra, checked is -1 and no row is marked. The bounds check also skips
		// values outside the phone_type list.
		if (checked >= 0 && checked < mAdapter.getCount()) {
			mListView.post(new Runnable() {

				@Override
				public void run() {
					mAdapter.setItemChecked(checked);
				}
			});
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setItemChecked(position);
				Intent data = new Intent();
				data.putExtra("type_name", (String) mAdapter.getItem(position));
				// position is the index in the phone_type array, so the caller can map the result
				// back to its own type list.
				data.putExtra(getIntentTag(), position);
				// The extra is copied only when the caller sent it, so a caller that sent none
				// gets none back rather than -1.
				if (getIntent().hasExtra("int_value_key")) {
					data.putExtra("int_value_key", getIntent().getIntExtra("int_value_key", -1));
				}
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
