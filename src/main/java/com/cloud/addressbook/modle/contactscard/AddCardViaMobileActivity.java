/*
 * A form that adds a card from a name and a phone number with a country code, then routes the
 * outcome by the tag the server response arrives with. The default region comes from a "name:code"
 * string, and the region picker returns the same format through onActivityResult. The done button
 * is enabled only while both fields are non-empty. On submit, numbers CheckUtil reports as
 * registered are refused. Otherwise the region code plus the number and the name are posted. A
 * TYPE_USER or TYPE_CONFLICT reply opens the merge screen. A TYPE_CONTACT reply saves a local
 * contact. When started with a "new_number" extra, the number is prefilled and the activity
 * registers itself with the call history detail screen.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddCardViaNumberParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.modle.main.ui.CountryNumberListActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.InteractiveButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddCardViaMobileActivity extends BaseTitleActivity implements InteractiveButton {

	protected static final String TAG = AddCardViaMobileActivity.class
			.getSimpleName();
	/**
	 * Request code for the region picker, matched in onActivityResult.
	 */
	private static final int SELECT_REGION = 4;
	private RelativeLayout mRegionLayout;
	private TextView mRegionNumText;
	private TextView mRegionSelectText;
	private EditText mNumberInput_et;
	private EditText mName_et;
	private Button mDone_btn;
	private String mNumber;
	private String mName;
	private AddCardViaNumberParser mAddParser;
	/**
	 * The three tags the add parser reports results with; TYPE_USER and TYPE_CONFLICT are also
	 * forwarded to the merge screen as the extra under getIntentTag().
	 */
	public static final int TYPE_USER = 8;
	public static final int TYPE_CONFLICT = 9;
	public static final int TYPE_CONTACT = 10;
	/**
	 * Number passed in through the "new_number" extra, or "" when that extra is null or empty.
	 */
	private String pNum;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_via_mobile_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.input_number_to_add));
		setLeftAndRightButtonIsVisibale(true, false);
		mName_et = (EditText) findViewById(R.id.name_et);
		mNumberInput_et = (EditText) findViewById(R.id.number_input_et);
		mRegionSelectText = (TextView) findViewById(R.id.region_tv);
		mRegionNumText = (TextView) findViewById(R.id.region_code_tv);
		mRegionLayout = (RelativeLayout) findViewById(R.id.region_layout);
		mDone_btn = (Button) findViewById(R.id.done_btn);
		initData();
		bindListener();
	}

	private void initData() {
		mAddParser = new AddCardViaNumberParser(getActivity());
		// Index 0 of the split is the region name and index 1 is its dialing code. The default
		// code goes through formatCountryCode, while a picked code just gets a "+" added.
		String[] regionArr = CheckUtil.getDefaultCountryCode(
				getActivity()).split(":");
		mRegionNumText.setText(CheckUtil.formatCountryCode(regionArr[1]));
		mRegionSelectText.setText(regionArr[0]);
		pNum = TextUtils.isEmpty(getIntent().getStringExtra("new_number")) ? "" : getIntent().getStringExtra("new_number");
		mNumberInput_et.setText(pNum);
		// With a prefilled number, this activity is added to the detail screen's close list, and
		// the title changes to the add-to-address-book text.
		if (!TextUtils.isEmpty(pNum)) {
			CallHistoryRecordDetailActivity.activityToClose.add(this);
			setBaseTitle(getString(R.string.add_to_addressbook));
		}
	}

	private void bindListener() {
		mName_et.addTextChangedListener(new TextWatcher() {
			
			// Byte limit passed to CheckUtil.checkByte for the name.
			int maxlength = 10;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = CheckUtil.checkByte(s.toString(), maxlength);
				// A return of 0 keeps the text, moves the cursor to the end and rechecks the
				// button. Any other return is used as the cut-off index for the text.
				if (length == 0 || maxlength == 0) {
					mName_et.setSelection(s.length());
					mDone_btn.setEnabled(needUnlock());
				} else {
					String text = s.subSequence(0, length).toString() ;
					// setText fires this watcher again with the cut text, and that pass updates
					// the button once the text is accepted.
					mName_et.setText(text);

				}
			}
		});
		mNumberInput_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the button state is recomputed here; number length is not limited.
				mDone_btn.setEnabled(needUnlock());
			}
		});
		mRegionSelectText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the region label and the whole region row open the picker with the same
				// request code.
				startIntent(CountryNumberListActivity.class, SELECT_REGION, 0);
			}
		});
		mDone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in fields because the result handler later reads mNumber and mName for
				// the merge screen and the local contact.
				mName = mName_et.getText().toString();
				mNumber = mNumberInput_et.getText().toString();
				if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mNumber)) {
					// 检测此手机号是否是注册用户
					if (CheckUtil.isUserRegisteredNumber(mNumber)) {
						// Clearing the number also disables the button through the number watcher.
						mNumberInput_et.setText("");
						// 输入号码已经被别人注册
						ToastUtil.showMsg(
								getString(R.string.input_number_match_registered));
						return;
					} else {
						// 上传数据
						uploadData(mName, mNumber);
					}

				} else {
					ToastUtil.showMsg(
							getString(R.string.input_empty_alert));
				}
			}

			private void uploadData(String name, String number) {
				JSONObject obj = new JSONObject();
				try {
					// The region label text is prefixed as it stands, so "+44" and "2071234" are
					// posted as "+442071234".
					obj.put("mobile", new StringBuilder(mRegionNumText.getText()
							.toString()).append(number).toString());
					obj.put("username", name);
					getFinalHttp().postJson(Constants.ServiceURL.URL_ADD_CARD_VIA_NUMBER, obj,
							mAddParser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mAddParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {
					// Reused for whichever screen the reply opens.
					Intent intent;

					@Override
					public void onAsyncEnd(ContactListBean result,
							Object[] results, int tag) {
						switch (tag) {
						case TYPE_USER:
							intent = new Intent(getApplicationContext(),
									MergeMatchedCardActivity.class);
							intent.putExtra(getIntentTag(),
									AddCardViaMobileActivity.TYPE_USER);
							intent.putExtra("entity_key", result);
							startActivity(intent);
							finish();
							break;
						case TYPE_CONFLICT:
							if (results != null) {
								@SuppressWarnings("unchecked")
								ArrayList<ContactListBean> resultList = (ArrayList<ContactListBean>) results[0];
								intent = new Intent(getApplicationContext(),
										MergeMatchedCardActivity.class);
								intent.putExtra(getIntentTag(),
										AddCardViaMobileActivity.TYPE_CONFLICT);
								intent.putExtra("str_value_key", mNumber);
								intent.putExtra("type_name",mName);
								intent.putExtra("entity_key", (ArrayList<ContactListBean>) resultList);
								startActivity(intent);
								finish();
							} else {
								// A conflict with no extra results is only logged, and the user
								// stays on this screen.
								LogUtil.showE("返回不应该为空");
							}
							break;
						case TYPE_CONTACT:
							if (result == null) {
								LogUtil.showE("返回不应该为空");
								return;
							}
							// Saves the local contact under the number typed.
							result.setMobile(mNumber);
							ContactManager.getInstance().addContact(result,
									getActivity());
							ToastUtil.showMsg(
									getString(R.string.add_new_contact_successed));
							// Call history entries for the typed number are updated, and the new
							// contact's id is handed to the detail screen through its static field
							// before closing.
							CallRecordManager.getInstance().updateHistoryCallListWithPhoneNum("newContact", mNumber);
							CallHistoryRecordDetailActivity.choosedBeanId = result.getId();
							finish();
							break;
						default:
							break;
						}
					}

					// Failures are ignored, so the form stays open with its input.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
					}
				});

		mRegionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(CountryNumberListActivity.class, SELECT_REGION, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as from a cancelled pick, is ignored, as is any result without a
		// "country_code" extra.
		if (data != null) {
			if (requestCode == SELECT_REGION && data.hasExtra("country_code")) {
				String[] arr = data.getStringExtra("country_code").split(":");
				// A returned value of "X:44" sets the code to "+44" and the name to "X".
				mRegionNumText.setText("+" + arr[1]);
				mRegionSelectText.setText(arr[0]);
			} 
		}
	}

	@Override
	public boolean needUnlock() {
		return !TextUtils.isEmpty(mNumberInput_et.getText())
				&& !TextUtils.isEmpty(mName_et.getText());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end under TAG, paired with onPause.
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
