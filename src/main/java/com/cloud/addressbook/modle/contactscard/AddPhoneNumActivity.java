/*
 * Lets the user add a phone number, or edit one, on their own card or on a contact's card, and
 * saves it by posting the whole phone list to the server. initView fills the form from the
 * launching intent and then wires the listeners. The save button builds the list from cached
 * PhoneBean rows plus the form values and posts it through AddPhoneParser. When that call ends,
 * the returned list replaces the matching cached rows and the screen closes. Type and region are
 * picked in child screens whose results come back through onActivityResult. Leaving, by the left
 * button or Back, goes through a dialog given the first-shown and current number.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddPhoneParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.main.ui.CountryNumberListActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.InteractiveButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPhoneNumActivity extends BaseTitleActivity implements
		InteractiveButton {

	protected static final String TAG = "AddPhoneNumActivity";

	/**
	 * Error numbers that onFailure reacts to; each shows its own message and clears the number
	 * field. Any other number is ignored there.
	 */
	public static final int ERROR_PHONES_DUP = 35;

	public static final int ERROR_PHONES_USED = 40;

	private EditText mPhoneNumText;

	private TextView mPhoneTypeText;

	private TextView mRegionSelectText;

	private RelativeLayout mRegionLayout;

	/**
	 * Set only from the "function_mode" extra; it stays false when that extra is missing, and the
	 * screen then adds a new number.
	 */
	private boolean isEditMode;

	/**
	 * The entry being edited, taken from the "entity_key" extra; it is set only in edit mode.
	 */
	private PhoneBean mOldBean;

	private AddPhoneParser mAddPhoneParser;

	private String[] mResourceArr = null;

	/**
	 * Id whose phones are changed: the contact's id when a "contact_id" extra is present,
	 * otherwise the signed-in user's id.
	 */
	private String mTargetId;

	private boolean isToContact;

	private String mRegisteredUserId;

	private FinalDb mFinalDb;

	/**
	 * The user's bound phone, read only for their own card; rows with this number are left out of
	 * the upload and kept in the cache on refresh.
	 */
	private String mBindNum;

	/**
	 * Request codes for the type and region pickers, matched again in onActivityResult.
	 */
	private static final int SELECT_TYPE = 3;

	private static final int SELECT_REGION = 4;

	private TextView mRegionNumText;

	private Button mSaveChange_btn;
	/**
	 * Number text right after the form is filled; the leave dialog gets it along with the current
	 * text.
	 */
	String orignalStr;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_phone_layout);

	}

	@Override
	protected void leftButtonClick() {
		DialogUtil.whetherShowDialog(this,orignalStr,mPhoneNumText.getText().toString().trim());
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.add_phone_title);
		setLeftAndRightButtonIsVisibale(true,false);
		mAddPhoneParser = new AddPhoneParser(getActivity());
		mRegionLayout = (RelativeLayout) findViewById(R.id.region_layout);
		mRegionNumText = (TextView) findViewById(R.id.region_num_tv);

		mPhoneTypeText = (TextView) findViewById(R.id.phone_type_tv);
		mRegionSelectText = (TextView) findViewById(R.id.region_select_tv);
		mSaveChange_btn = (Button) findViewById(R.id.save_change_btn);
		mPhoneNumText = (EditText) findViewById(R.id.phone_num_text);
		mAddPhoneParser.setDialogShow(true);

		initData();
		bindListener();
		// Stops the base class from finishing on the left button, so leftButtonClick's dialog runs
		// instead.
		setEnableLeftFinish(false);
		// Must run after initData has filled the number so it records the starting value, which is
		// empty when adding.
		orignalStr =mPhoneNumText.getText().toString().trim();
	}

	private void initData() {
		Intent intent = getIntent();
		// Runs first because isToContact and isEditMode, set there, choose every branch below.
		initCurrentMode(intent);

		if (!isToContact) {
			mBindNum = SharedPrefrenceUtil.getInstance().getString(
					"binded_phone");
		}

		mFinalDb = DBHelper.getInstance(this).getFinalDb();

		mResourceArr = getResources().getStringArray(R.array.phone_type);
		if (isEditMode) {
			if (intent.hasExtra("entity_key")) {
				mOldBean = (PhoneBean) intent
						.getSerializableExtra("entity_key");
				// A stored phone with a space is read as region code then local number, e.g. "C N"
				// gives code C and number N. With no space, the default region is shown and the
				// whole string becomes the number.
				String[] phoneDataArr = mOldBean.getPhone().split(" ");
				if (phoneDataArr !=null && phoneDataArr.length>1) {
					mRegionNumText
					.setText(CheckUtil.formatCountryCode(phoneDataArr[0]));
              
					mPhoneNumText.setText(phoneDataArr[1]);
					mRegionSelectText.setText(CheckUtil.getCountryName(
							phoneDataArr[0], getActivity()));
				}else {
					// The default country string is split at ':' into a display name (index 0) and
					// a code (index 1).
					String[] regionArr = CheckUtil.getDefaultCountryCode(getActivity()).split(":");
					mRegionSelectText.setText(regionArr[0]);
					mRegionNumText.setText(CheckUtil
							.formatCountryCode(regionArr[1]));
					mPhoneNumText.setText(mOldBean.getPhone());
				}

				// An empty stored type shows the normal_number label instead.
				mPhoneTypeText
						.setText(TextUtils.isEmpty(mOldBean.getType()) ? getResources()
								.getString(R.string.normal_number) : mOldBean
								.getType());
			} else {
				LogUtil.showE("传参错误！");
			}
		} else {
			
			String[] regionArr = CheckUtil.getDefaultCountryCode(getActivity()).split(":");
			mRegionNumText
					.setText(CheckUtil.formatCountryCode(regionArr[1]));

			mRegionSelectText.setText(regionArr[0]);
			mPhoneTypeText.setText(getResources().getStringArray(
					R.array.phone_type)[0]);
		}
	}

	private void initCurrentMode(Intent intent) {
		mRegisteredUserId = SharedPrefrenceUtil.getInstance().getString(
				"user_id");
		if (intent.hasExtra("function_mode")) {
			isEditMode = intent.getBooleanExtra(
					"function_mode", false);
		}
		// Assignment inside the test: isToContact is true whenever the extra exists, even when it
		// names the signed-in user.
		if (isToContact = intent.hasExtra("contact_id")) {
			// An id that matches the user's own, ignoring case, is replaced by the stored user id
			// as spelled in preferences.
			mTargetId = mRegisteredUserId.equalsIgnoreCase(intent
					.getStringExtra("contact_id")) ? mRegisteredUserId
					: intent.getStringExtra("contact_id");
		} else {
			mTargetId = mRegisteredUserId;
		}
	}

	private void bindListener() {
		mPhoneNumText.addTextChangedListener(new TextWatcher() {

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
				// Re-evaluated after every edit so the save button follows needUnlock.
				mSaveChange_btn.setEnabled(needUnlock());
			}
		});

		mAddPhoneParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<PhoneBean, Object>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onAsyncEnd(PhoneBean result,
							Object[] results, int tag) {
						// The first extra result is taken as the saved phone list and used to
						// rebuild the local cache.
						List<PhoneBean> pList = (List<PhoneBean>) results[0];
						// 此处需要更新缓存
						if (isToContact) {
							// 在联系人详情时。
							mFinalDb.deleteByWhere(PhoneBean.class,
									"contactId='" + escapeSqlLiteral(mTargetId) + "'");
							// All cached phones of the contact were deleted just above, so each
							// returned entry is tagged with the contact id and saved fresh.
							for (int i = 0; i < pList.size(); i++) {
								pList.get(i).setContactId(mTargetId);
								mFinalDb.save(pList.get(i));
							}

						} else {
							// 在自己名片时应该更新个人的。
							mFinalDb.deleteByWhere(PhoneBean.class,
									"personId='" + escapeSqlLiteral(mRegisteredUserId)+"' AND phone <> '"+escapeSqlLiteral(mBindNum)+"'");
							// Own card: every cached row except the bound number was deleted, so
							// the returned list is saved under the user's id while the
							// bound-number row stays.
							for (int i = 0; i < pList.size(); i++) {
								if (!isToContact) {
									pList.get(i).setPersonId(
											mRegisteredUserId);
								}
								mFinalDb.save(pList.get(i));
							}
						}

						// Closes only after the cache has been rewritten.
						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						switch (errorNo) {
						case ERROR_PHONES_DUP:
							ToastUtil
									.showMsg(getActivity().getString(
											R.string.backup_phone_duplicated));
							mPhoneNumText.setText("");
							break;
						case ERROR_PHONES_USED:
							ToastUtil
									.showMsg(getActivity().getString(
											R.string.backup_phone_registered));
							mPhoneNumText.setText("");
							break;
						}
					}
				});
		mRegionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(CountryNumberListActivity.class,
						SELECT_REGION, 0);
			}
		});
		mPhoneTypeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the index of the shown type in the phone_type array, or -1 when the text
				// is a custom type not found there.
				startIntent(PhoneTypeActivity.class, SELECT_TYPE,
						getArrCode(mPhoneTypeText.getText().toString()));
			}

			private int getArrCode(String text) {
				int defaultVale = -1;
				// Case-insensitive linear match; the first equal entry wins.
				for (int i = 0; i < mResourceArr.length; i++) {
					if (text.equalsIgnoreCase(mResourceArr[i])) {
						defaultVale = i;
						break;
					}
				}
				return defaultVale;
			}
		});

		mSaveChange_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String regionNum = mRegionNumText.getText().toString();
				String phoneNum = mPhoneNumText.getText().toString();
				String type = mPhoneTypeText.getText().toString();
				// All three fields must be non-empty; otherwise only a toast is shown and nothing
				// is sent.
				if (checkEmpty(type, phoneNum, regionNum)) {
					uploadLocalNumList(type, phoneNum, regionNum);
				} else {
					ToastUtil.showMsg(getString(R.string.can_not_be_empty));
				}
			}

			private boolean checkEmpty(String type, String phoneNum,
					String regionNum) {
				return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(phoneNum)
						&& !TextUtils.isEmpty(regionNum);
			}

			private void uploadLocalNumList(String type, String phoneNum,
					String regionNum) {
				try {
					// The body holds "phones", plus "id" for a contact. Gson writes only @Expose
					// fields of each PhoneBean, and that output is parsed into a JSONArray to
					// embed.
					JSONObject object = new JSONObject();
					Gson builder = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation()
							.setPrettyPrinting().create();
					JSONArray phonArr = new JSONArray(
							builder.toJson(initUploadList(type, phoneNum,
									regionNum)));
					object.put("phones", phonArr);
					if (isToContact) {
						// 联系人详情页
						object.put("id", mTargetId);
						getFinalHttp()
								.postJson(
										Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL,
										object, mAddPhoneParser);
					} else {
						getFinalHttp().postJson(
								Constants.ServiceURL.URL_USER_INFO_EDIT,
								object, mAddPhoneParser);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private List<PhoneBean> initUploadList(String type,
					String phoneNum, String regionNum) {
				// Builds the complete list to send, not only the changed number, starting from the
				// target's cached rows.
				List<PhoneBean> phoneList = null;
				if (isToContact) {
					if (isEditMode) {
						// 联系人-编辑
						phoneList = mFinalDb.findAllByWhere(PhoneBean.class,
								"contactId='" + escapeSqlLiteral(mTargetId) + "'");
						if (phoneList != null && !phoneList.isEmpty()) {
							for (int i = 0; i < phoneList.size(); i++) {
								// Every cached entry whose phone contains the old phone string is
								// rewritten in place with the new type and number, so more than
								// one may change.
								if (phoneList.get(i).getPhone()
										.contains(mOldBean.getPhone())) {
									phoneList.get(i).setType(type);
									phoneList
											.get(i)
											.setPhone(
													CheckUtil
															.formatRegionWithPhoneNumber(
																	regionNum,
																	phoneNum));
								}
							}
							return phoneList;
						}
					} else {
						// 联系人-添加
						phoneList = mFinalDb.findAllByWhere(PhoneBean.class,
								"contactId='" + escapeSqlLiteral(mTargetId) + "'");
						if (phoneList == null) {
							phoneList = new ArrayList<PhoneBean>();
						}
						// Adding to a contact appends the new entry to the cached list, or to a
						// fresh list when the query returns null.
						phoneList.add(new PhoneBean(type, CheckUtil
								.formatRegionWithPhoneNumber(regionNum, phoneNum),
								0));
					}
				} else {
					
					// Own card: the bound number is kept out of the upload.
					phoneList = mFinalDb.findAllByWhere(PhoneBean.class,
							"phone <> '"+escapeSqlLiteral(mBindNum)+"' AND personId='" + escapeSqlLiteral(mTargetId) + "'");
					if (isEditMode && phoneList != null
							&& !phoneList.isEmpty()) {
						// In edit mode the first entry containing the old phone is dropped, and
						// the edited one is appended below, so an edit ends up last in the list.
						for (int i = 0; i < phoneList.size(); i++) {
							if (phoneList.get(i).getPhone()
									.contains(mOldBean.getPhone())) {
								phoneList.remove(i);
								break;
							}
						}
					}
					if (phoneList == null) {
						phoneList = new ArrayList<PhoneBean>();
					}
					// 自己名片-添加
					phoneList.add(new PhoneBean(type, CheckUtil
							.formatRegionWithPhoneNumber(regionNum, phoneNum)));
				}
				return phoneList;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_TYPE
					&& data.hasExtra(getIntentTag())) {
				// The picker returns an index into mResourceArr; a negative value, including the
				// default -1, is only logged.
				int position = data.getIntExtra(getIntentTag(), -1);
				if (position >= 0) {

					mPhoneTypeText.setText(mResourceArr[position]);
					mSaveChange_btn.setEnabled(needUnlock());
				} else {
					LogUtil.showE("返回参数范围错误");
				}
			} else if (requestCode == SELECT_TYPE
					&& data.hasExtra("type_name")) {
				mPhoneTypeText
						.setText(data.getStringExtra("type_name"));
			}
			if (requestCode == SELECT_REGION
					&& data.hasExtra("country_code")) {
				// The region result has the form "name:code"; the code is shown with a leading
				// '+'.
				String[] arr = data.getStringExtra(
						"country_code").split(":");
				mRegionNumText.setText("+"+arr[1]);
				mRegionSelectText.setText(arr[0]);
			}
		}
	}

	/**
	 * 保存按钮是否可用
	 */
	@Override
	public boolean needUnlock() {
		// True when the number field is non-empty, when adding, or when the type differs from the
		// old entry's type. E.g. editing with the number cleared and the type unchanged gives
		// false. mOldBean is read only in edit mode with an empty number.
		return !TextUtils.isEmpty(mPhoneNumText.getText())
				|| !isEditMode
				|| !mPhoneTypeText.getText().toString()
						.equals(mOldBean.getType());
	}

	/**
	 * Doubles single quotes so a value stays inside its quoted SQL literal, e.g. O'B becomes O''B;
	 * every where clause built here goes through it.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Page-level analytics, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AddPhoneNumActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AddPhoneNumActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and sent to the same leave dialog as the left button; other keys
		// return false without reaching the base class.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			DialogUtil.whetherShowDialog(this, orignalStr, mPhoneNumText.getText().toString().trim());
			return true;
		}
		return false;
	}
	
}
