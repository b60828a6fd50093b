/*
 * Lets the user edit a contact's company and position and save them to the server. initView reads
 * the contact id and any earlier values from the launching intent, then makes the two rows open
 * picker screens; each picker's result is written back into its row by resetItemEffect. The save
 * button first checks that both fields are filled, then posts id, company and position as JSON. In
 * the parser's onAsyncBackground callback it returns the two values to the caller with RESULT_OK
 * and finishes.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.mine.background.InputCompanyActivity;
import com.cloud.addressbook.modle.mine.background.SelectPositionActivity;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 工作经历
 * 
 */
public class ContactWorkHistoryActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * Page name given to the Umeng page start and end calls in onResume and onPause.
	 */
	protected static final String TAG = ContactWorkHistoryActivity.class.getSimpleName();
	
	/**
	 * 请求编辑用户所在公司
	 */
	public static final int REQUEST_COMPANY = 90;
	
	/**
	 * 请求编辑用户职位
	 */
	public static final int REQUEST_POSITION = 91;
	
	/**
	 * 选择单位名称
	 */
	private LinearLayout mCompanyHolder;
	
	/**
	 * 选择职务名称
	 */
	private LinearLayout mPositionHolder;
	
	/**
	 * 单位标题文本
	 */
	private TextView mCompanyTitleText;
	
	/**
	 * 职位标题文本
	 */
	private TextView mPositionTitleText;
	
	/**
	 * 单位文本
	 */
	private TextView mCompanyText;
	
	/**
	 * 职位文本
	 */
	private TextView mPositionText;
	
	/**
	 * 单位（）红色*提示
	 */
	private TextView mWMustInput1;
	
	/**
	 * 职位（）红色*提示
	 */
	private TextView mWMustInput2;
	
	/**
	 * 联系人ID
	 */
	private String mContactId;
	
	/**
	 * Reassigned on every row click, so it only ever holds the last picker intent launched.
	 */
	private Intent intent;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_work_history_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		// Nothing is sent unless both texts are non-empty; otherwise the validator has already
		// shown a toast and coloured the matching star.
		if(workHistoryValuesValidatated()){
			ToastUtil.showMsg(mCompanyText.getText() + "\n" + mPositionText.getText());
			
			JSONObject obj = new JSONObject();
			try {
				// If the launching intent had no "contact_id", mContactId is null, and org.json's
				// put with a null value drops the "id" key from the object.
				obj.put("id", mContactId);
				obj.put("company", mCompanyText.getText().toString());
				obj.put("position", mPositionText.getText().toString());
			} catch (Exception e) {
				// A failure here is only printed, and the object built so far is still posted
				// below.
				e.printStackTrace();
			}
			getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, new CommonParser(getActivity()) {

				@Override
				public String onAsyncBackground(String t) {
					// The result uses the same extra keys that initOldContent reads, so the caller
					// can pass them back on the next launch.
					Intent intent = new Intent();
					intent.putExtra("str_value_key", mCompanyText.getText().toString());
					intent.putExtra("str_sec_value_key", mPositionText.getText().toString());
					// setResult has to come before finish, or the caller will not receive the
					// values.
					ContactWorkHistoryActivity.this.setResult(RESULT_OK, intent);
					finish();
					return super.onAsyncBackground(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
			
		}
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.work_info_memo);
		// The shared layout also has a time row and divider, which this screen hides because it
		// edits only company and position.
		findViewById(R.id.work_time_layout).setVisibility(View.GONE);
		findViewById(R.id.time_divider).setVisibility(View.GONE);
		
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.save);
		
		mCompanyHolder = (LinearLayout)findViewById(R.id.company_holder);
		mPositionHolder = (LinearLayout)findViewById(R.id.position_holder);
		mCompanyTitleText = (TextView)findViewById(R.id.company_title_text);
		mPositionTitleText = (TextView)findViewById(R.id.position_title_text);
		mCompanyTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mPositionTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		
		mCompanyText = (TextView)findViewById(R.id.company_content_text);
		mPositionText = (TextView)findViewById(R.id.position_content_text);
		
		mWMustInput1 = (TextView)findViewById(R.id.w_must_input_1);
		mWMustInput2 = (TextView)findViewById(R.id.w_must_input_2);
		
		// initId and initOldContent need the text views found above to exist; the listeners are
		// bound last.
		initId();
		
		initOldContent();
		
		bindListener();
	}
	
	/**
	 * 初始化旧内容数据
	 */
	private void initOldContent() {
		// A missing extra leaves the layout's default text in place.
		if (getIntent().hasExtra("str_value_key")) {
			String company = getIntent().getStringExtra("str_value_key");
			mCompanyText.setText(company);
		}
		
		if (getIntent().hasExtra("str_sec_value_key")) {
			String position = getIntent().getStringExtra("str_sec_value_key");
			mPositionText.setText(position);
		}
	}

	/**
	 * 初始化ID
	 */
	private void initId() {
		if (getIntent().hasExtra("contact_id"))
			mContactId = getIntent().getStringExtra("contact_id");
	}

	/**
	 * 绑定监听事件处理器
	 */
	private void bindListener() {
		mCompanyHolder.setOnClickListener(this);
		mPositionHolder.setOnClickListener(this);
	}
	
	/**
	 * 检查工作经历的各个选项输入信息有效性
	 * 
	 * @return true 验证通过; false 验证未通过
	 */
	private boolean workHistoryValuesValidatated() {
		boolean validateResult = false;
		// Company is checked first, so when both fields are empty only the company toast and star
		// appear, and the position is not checked.
		if (TextUtils.isEmpty(mCompanyText.getText())) {
			ToastUtil.showMsg(R.string.input_company_name);
			mWMustInput1.setTextColor(getResources().getColor(R.color.j0));
		} else if (TextUtils.isEmpty(mPositionText.getText())) {
			ToastUtil.showMsg(R.string.input_position_name);
			mWMustInput2.setTextColor(getResources().getColor(R.color.j0));
		} else {
			validateResult = true;
		}
		return validateResult;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_holder:
			intent = new Intent(getActivity(), InputCompanyActivity.class);
			// type_name is 0 for the company picker and 1 for the position picker; only the
			// position picker also gets the current value under "str_value_key".
			intent.putExtra("type_name", 0);
			startActivityForResult(intent, REQUEST_COMPANY);
			break;
		case R.id.position_holder:
			intent = new Intent(getActivity(), SelectPositionActivity.class);
			intent.putExtra("type_name", 1);
			intent.putExtra("str_value_key", mPositionText.getText().toString());
			startActivityForResult(intent, REQUEST_POSITION);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers return their value under "str_value_key". Any result other than RESULT_OK
		// is ignored, and data is read only in the OK case.
		if(RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_COMPANY:
				if (data.hasExtra("str_value_key")) {
					String company = data.getStringExtra("str_value_key");
					resetItemEffect(company, mCompanyHolder);
				}
				break;
			case REQUEST_POSITION:
				if (data.hasExtra("str_value_key")) {
					String position = data.getStringExtra("str_value_key");
					resetItemEffect(position, mPositionHolder);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 重置选项控件效果显示
	 * 
	 * @param selValue 选择的新值
	 * @param holder 选择项所在视图组
	 */
	private void resetItemEffect(String selValue, ViewGroup holder) {
		// The holder's first three children must be the title, content and label views; with fewer
		// than three children nothing changes, and each child is checked for TextView before the
		// cast.
		if (null != holder && holder.getChildCount() >= 3) {
			if (holder.getChildAt(0) instanceof TextView) {
				TextView titleTxt = (TextView)holder.getChildAt(0);
				// The title goes back to black, which undoes any highlight added during
				// validation.
				titleTxt.setTextColor(getResources().getColor(R.color.black));
			}
			
			if (holder.getChildAt(1) instanceof TextView) {
				TextView contentTxt = (TextView)holder.getChildAt(1);
				contentTxt.setText(selValue);
			}
			
			if (holder.getChildAt(2) instanceof TextView) {
				TextView labelTxt = (TextView)holder.getChildAt(2);
				// The label is cleared once a value has been chosen.
				labelTxt.setText("");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens Umeng session and page timing, which onPause closes.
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
