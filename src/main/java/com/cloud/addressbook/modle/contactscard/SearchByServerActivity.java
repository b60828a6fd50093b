/*
 * Runs a server search for a keyword, typed or passed in the KEYWORD_VALUE extra, and shows the
 * reply as stacked result blocks. searchService posts the query, and its listener hands the reply
 * to refreshAdapter, which splits the result into contacts, users and friends arrays. parseData
 * turns each non-empty array into one SearchResultLinearLayout of highlighted beans added to
 * mDataContent. The note layout shows while idle, the no-data page shows on an empty or failed
 * reply, and clearContent returns to idle. startActivityForResult records which block opened a
 * card, so onActivityResult can route the result back to it.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.TextHighLightUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.SearchResultLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  网络搜索
 * 
 *
 */
public class SearchByServerActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Also used as the page name for the analytics page start and end calls.
	 */
	protected static final String TAG = SearchByServerActivity.class.getSimpleName();
	private ImageView mBackBtn;
	private ImageView mClearBtn;
	private EditText mIuputBox;
	private LinearLayout mDataContent;
	private View mResultBlock;
	private CommonParser mParser;
	private View mNoteLayout;
	private CommEffectUtil mUtil;
	/**
	 * Intent extra key; a non-empty value is put in the box and searched at once when the view is
	 * set up.
	 */
	public static final String KEYWORD_VALUE = "keyword_value";
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_serarch_by_server);
	}
	
	@Override
	protected void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_iv);
		mClearBtn = (ImageView) findViewById(R.id.clear_content_iv);
		mIuputBox = (EditText) findViewById(R.id.input_box_et);
		mDataContent = (LinearLayout) findViewById(R.id.ll_contacts);
		mNoteLayout = findViewById(R.id.note_layout);
		mNoteLayout.setVisibility(View.VISIBLE);
		// Wraps the no-data layout; it is shown and hidden here and queried on back press.
		mUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		// Listeners are bound before the preset keyword is written, so the text watcher also shows
		// the clear button for it.
		bindListener();
		//获得搜索值
		String keyword = getIntent().getStringExtra(KEYWORD_VALUE);
		if (!TextUtils.isEmpty(keyword)) {
			mIuputBox.setText(keyword);
			searchService(keyword);
		}
	}
	
	private void bindListener() {
		mBackBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mIuputBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				mClearBtn.setVisibility( TextUtils.isEmpty(mIuputBox.getText())?View.GONE:View.VISIBLE);
			}
		});
		mIuputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // IME_NULL arrives for an Enter key press, so Enter searches just like the
		        // keyboard's search action.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
		        	InputUtil.hideKeyBoard(getActivity());
		            String content = mIuputBox.getText().toString();
			        if(!TextUtils.isEmpty(content)){
						searchService(content);
			        }
		            // The action is consumed even for empty text, which only hides the keyboard;
		            // other actions return false and keep default handling.
		            handled = true;
		        }else{
		        	LogUtil.showE("no search key");
		        }
		        return handled;
		    }
		});
	}
	
	private void refreshAdapter(String result){
		// Any reply ends the idle state, so the note is hidden whether or not rows follow.
		mNoteLayout.setVisibility(View.GONE);
		JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
		// An empty result clears old blocks and shows the no-data page instead.
		if(!TextUtils.isEmpty(jsonResultBean.getResult())){
			mUtil.hideNoDataPage();
			try {
				JSONObject jo = new JSONObject(jsonResultBean.getResult());
				// optString gives an empty string for a missing key, and parseData then adds no
				// block for that group.
				String contactsArray = jo.optString("contacts");
				String usersArray = jo.optString("users");
				String friendsArray = jo.optString("friends");
				//移除数据
				mDataContent.removeAllViews();
				// The flag comes from the box's current text, not from the query that was sent,
				// and is passed to every block.
				boolean isSearchByPhoneNum = CheckUtil.isMobileNO(mIuputBox.getText().toString());
				//解析并刷新数据（0：联系人，1：用户，2：好友）
				parseData(contactsArray, 0,isSearchByPhoneNum);
				parseData(usersArray, 1,isSearchByPhoneNum);
				parseData(friendsArray, 2,isSearchByPhoneNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			mDataContent.removeAllViews();
			mUtil.showNoDataPage();
		}
	}
	
	private void parseData(String dataArray, int type, boolean isSearchByPhone) throws JSONException{
		// Empty input adds nothing, so a group with no data leaves no empty block.
		if(TextUtils.isEmpty(dataArray)){
			return;
		}
		ArrayList<HeaderNameInter> dataList = new ArrayList<HeaderNameInter>();
		TextHighLightUtil textHighLightUtil = new TextHighLightUtil();
		JSONArray jsonArray = new JSONArray(dataArray);
		// One block per type; it is filled with the whole list only after the loop.
		SearchResultLinearLayout friendLayout = new SearchResultLinearLayout(getActivity(),type,isSearchByPhone);
		for(int i=0;i<jsonArray.length();i++){
			ContactListBean contactListBean = new ContactListBean();
			contactListBean = CommContactUtil.paserContactWithUid(jsonArray.getJSONObject(i), contactListBean);
			//设置各字段匹配到的颜色标记
			contactListBean.setListIndexCompany(textHighLightUtil.getColorIndex(contactListBean.getCompany()));
			contactListBean.setListIndexNumber(textHighLightUtil.getColorIndex(PhoneUtil.split86(contactListBean.getNumber())));
			contactListBean.setListIndexPosition(textHighLightUtil.getColorIndex(contactListBean.getPosition()));
			if (!TextUtils.isEmpty(contactListBean.getName())) {
				contactListBean.setListIndexName(textHighLightUtil.getColorIndex(contactListBean.getName()));
			}
			if (!TextUtils.isEmpty(contactListBean.getBakname())) {
				contactListBean.setBakenameListIndex(textHighLightUtil.getColorIndex(contactListBean.getBakname()));
			}
			//处理各字段中的标记字符
			contactListBean.setName(textHighLightUtil.replaceString(contactListBean.getName()));
			contactListBean.setUsername(textHighLightUtil.replaceString(contactListBean.getName()));
			contactListBean.setBakname(textHighLightUtil.replaceString(contactListBean.getBakname()));
			contactListBean.setPosition(textHighLightUtil.replaceString(contactListBean.getPosition()));
			contactListBean.setNumber(textHighLightUtil.replaceString(contactListBean.getNumber()));
			contactListBean.setCompany(textHighLightUtil.replaceString(contactListBean.getCompany()));
			
			String name = contactListBean.getName();
			// The end name is the last character of the name after its marker characters were
			// processed.
			contactListBean.setEndName(CheckUtil.getLastChar(name)+"");
			dataList.add(contactListBean);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 20 pixel bottom margin separates this block from the next.
		params.setMargins(0, 0, 0, 20);
		friendLayout.setList(dataList);
		friendLayout.setLayoutParams(params);
		mDataContent.addView(friendLayout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the block whose row opened the card gets the result; nothing is passed on when that
		// block is gone, for example after a new search or after clearing.
		if (mResultBlock instanceof SearchResultLinearLayout && mResultBlock.getParent() == mDataContent) {
			((SearchResultLinearLayout) mResultBlock).onSearchActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A result row opens its card with its position as request code and itself as "entity_key";
	 * the block holding that row is noted so the result goes back to that block alone.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		mResultBlock = null;
		// Every block is checked: its list must have an item at the request code position that is
		// the same object reference as the "entity_key" extra; with several matches the last wins.
		for (int i = 0; mDataContent != null && i < mDataContent.getChildCount(); i++) {
			ListView list = (ListView) mDataContent.getChildAt(i).findViewById(R.id.lv_listview);
			if (list != null && list.getAdapter() != null && requestCode >= 0 && requestCode < list.getAdapter().getCount()
					&& list.getAdapter().getItem(requestCode) == intent.getSerializableExtra("entity_key")) {
				mResultBlock = mDataContent.getChildAt(i);
			}
		}
		// The request code is passed on unchanged, so onActivityResult receives the same position.
		super.startActivityForResult(intent, requestCode);
	}
	
	private void searchService(String value) {
		// A new parser is made for each search, and the listener below is set on that parser.
		mParser = new CommonParser(getActivity());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("query", value);
			// Asks for the first page of at most 50 results.
			jsonObject.put("begin", 0);
			jsonObject.put("count", 50);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_SEARCH_ALL, jsonObject, mParser);
		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// On failure, old blocks are removed and the no-data page replaces the note.
				mDataContent.removeAllViews();
				mUtil.showNoDataPage();
				mNoteLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				refreshAdapter(result);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.clear_content_iv:
			clearContent();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With text entered or the no-data page showing, back resets the page instead of leaving;
		// a later back press goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK 
				&& (!TextUtils.isEmpty(mIuputBox.getText()) 
						|| mUtil.isNoDataPageShowing())){
			clearContent();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 清除内容
	 */
	private void clearContent(){
		// Emptying the box also fires the text watcher, which hides the clear button.
		mIuputBox.setText("");
		mNoteLayout.setVisibility(View.VISIBLE);
		mUtil.hideNoDataPage();
		mDataContent.removeAllViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
}
