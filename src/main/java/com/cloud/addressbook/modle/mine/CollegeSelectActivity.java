/*
 * Lets the user pick an education level from the degree string array, shown as a single-choice
 * list. initView loads the array into SelectItemAdapter and preselects position 3. It also sets up
 * a title bar whose right button is labeled save in green. Each tap moves the adapter's highlight
 * to the tapped row and records it in mSelectPosition, the state that the list and the click
 * handler share.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.adapter.SelectItemAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollegeSelectActivity extends BaseTitleActivity {
	protected static final String TAG = CollegeSelectActivity.class
			.getSimpleName();
	private ListView mListView;
	/**
	 * Replaced in initView by the fixed-size list from Arrays.asList, so adding or removing items
	 * throws UnsupportedOperationException.
	 */
	private List<String> mList = new ArrayList<String>();
	private SelectItemAdapter mSelectItemAdapter;
	private int mSelectPosition;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.college_select_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.education);
		setLeftAndRightButtonIsVisibale(true, false);
		mList = Arrays.asList(getResources().getStringArray(R.array.degree));
		setRightButtonName(R.string.save);
		setRightButtonColor(getResources().getColor(R.color.green));
		mListView = (ListView) findViewById(R.id.list);
		mSelectItemAdapter = new SelectItemAdapter(getActivity());
		mSelectItemAdapter.initList(mList);
		// Position 3 is the fourth entry of the degree array, highlighted before any tap.
		mSelectPosition = 3;
		mSelectItemAdapter.setPositonSelect(mSelectPosition);
		mListView.setAdapter(mSelectItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectItemAdapter.setPositonSelect(position);
				// notifyDataSetChanged makes the ListView rebind its rows so the new highlight
				// appears.
				mSelectItemAdapter.notifyDataSetChanged();
				mSelectPosition = position;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls below, so each visit is recorded as one analytics page
		// view named by TAG.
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
