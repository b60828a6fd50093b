/*
 * Lets the user pick a gender from a two-item list. The screen runs in one of two modes, chosen by
 * the "function_mode" extra. In mode 2 a save button appears, and submitUserData posts the choice
 * to the user-info edit endpoint through SexParser. In any other mode, each tap sets RESULT_OK
 * with the choice under "int_value_key" for the caller. Choices are kept as 1-based codes, while
 * the adapter works with 0-based positions.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.SexParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.adapter.SelectItemAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SexyActivity extends BaseTitleActivity {
	protected static final String TAG = SexyActivity.class.getSimpleName();
	private ListView mListView;
	private SelectItemAdapter mSelectItemAdapter;
	/**
	 * 1-based code: tapping position 0 gives 1 and position 1 gives 2. A missing intent extra
	 * leaves -1.
	 */
	private int mSelection;
	private SexParser mSexParser;
	/**
	 * True only when function_mode is 2. It decides whether the save button shows and which path
	 * onItemClick and rightButtonClick take.
	 */
	private boolean isUserGender;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sexy_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		if (isUserGender) {
			submitUserData();
		}
	}

	@Override
	protected void initView() {
		// Must run first, because the button visibility set just below depends on isUserGender.
		readInfo();
		setBaseTitle(R.string.select_gender);
		setLeftAndRightButtonIsVisibale(true, isUserGender);
		setRightButtonColor(getResources().getColor(R.color.green));
		setRightButtonName(R.string.save);
		mListView = (ListView) findViewById(R.id.list);
		dataSet();
		bindListener();
	}
	
	private void dataSet(){
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.men));
		list.add(getResources().getString(R.string.women));
		mSelectItemAdapter = new SelectItemAdapter(getActivity());
		mSelectItemAdapter.initList(list);
		mSexParser = new SexParser(getActivity());
		mSelectItemAdapter.setPositonSelect(getIntent().getIntExtra(getIntentValueTag(), -1));
		mSelection = getIntent().getIntExtra(getIntentValueTag(), -1);
		// The incoming extra is a 1-based code, so 1 is subtracted to get the adapter position. A
		// missing extra gives -1 and thus position -2.
		mSelectItemAdapter.setPositonSelect(mSelection - 1);
		mListView.setAdapter(mSelectItemAdapter);
	}
	
	private void bindListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSelectItemAdapter.setPositonSelect(position);
				mSelection = position+1;
				mSelectItemAdapter.notifyDataSetChanged();
				// In selection mode the result is set on every tap, so the last tap is what the
				// caller receives.
				if(!isUserGender){
					Intent intent = new Intent();
					intent.putExtra("int_value_key", mSelection);
					setResult(RESULT_OK, intent);
				}
			}
		});
	}
	

	
	private void readInfo() {
		Intent intent = getIntent();
		if(intent.hasExtra("function_mode")){
			// If the extra is missing or holds any value other than 2, isUserGender stays false.
			isUserGender = intent.getIntExtra("function_mode", 0) == 2;
		}
	}
	

	public void submitUserData(){
		JSONObject jsonObject = new JSONObject();
		try {
			// The "sex" field carries the same 1-based code shown in the list.
			jsonObject.put("sex", mSelection);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parser is also given the selected code before the post, which it receives as its
		// handler.
		mSexParser.setParams(0, mSelection);
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, mSexParser);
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
