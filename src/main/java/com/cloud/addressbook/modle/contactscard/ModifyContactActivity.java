/*
 * Edits an existing contact. It fills the rows from a ContactBean passed in the launching intent,
 * then posts the changes as JSON to the edit-contact endpoint. initView runs readInfo, dataSet
 * (which builds the phone rows) and bindListener in that order, because each step needs what the
 * previous one set up. getEditTextItemContent copies row text into string fields before saving or
 * comparing. Picker screens hand values back through onActivityResult; degree and institution
 * arrive through static Constants fields, which onDestroy clears. A registered contact (one with a
 * non-empty cid) hides the gender, sub-info, job and education sections. Avatar changes go through
 * a separate multipart upload.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.EditContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.modle.mine.SexyActivity;
import com.cloud.addressbook.modle.mine.UserIconActivity;
import com.cloud.addressbook.modle.mine.background.InputCompanyActivity;
import com.cloud.addressbook.modle.mine.background.InputInstitutionActivity;
import com.cloud.addressbook.modle.mine.background.SelectDegreeActivity;
import com.cloud.addressbook.modle.mine.background.SelectPositionActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.EditTextItem;
import com.google.gson.GsonBuilder;
import com.zenranex.transtools.EncDecUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyContactActivity extends BaseTitleActivity implements
		View.OnClickListener {

	protected static final String TAG = ModifyContactActivity.class
			.getSimpleName();

	/**
	 * Set in dataSet from a non-empty cid. It decides which sections are visible, whether an empty
	 * name blocks saving, and what tapping the icon does.
	 */
	private boolean isRegistered = false;

	private EditTextItem mNameItem;

	private EditTextItem mGenderItem;

	private EditTextItem mMailItem;

	private EditTextItem mWeixinItem;

	private EditTextItem mQQItem;

	private EditTextItem mCompanyItem;

	private EditTextItem mPositionItem;

	private EditTextItem mDegreeItem;

	private EditTextItem mInstitutionItem;

	private LinearLayout mPhonesHolder;

	private LinearLayout mSubInfoHolder;

	private LinearLayout mJobHolder;

	private LinearLayout mEduHolder;

	/**
	 * Off-screen-style EditText that takes focus after a picker returns, so no visible row keeps
	 * the caret or the keyboard.
	 */
	private EditText mButtomFocuse;

	/**
	 * Footer row for adding phones. refreshAddPhone gives it the id btn_add, which is how onClick
	 * recognises it.
	 */
	private View mAddPhoneView;

	private EditContactParser mEditContactParser;

	private String mFavNumber;

	private PhoneBean mFavPhone;

	/**
	 * A value of 0 or below means unset. 1 is shown as men and any other positive value as women.
	 * It is sent as "sex" only when above 0.
	 */
	private int mGender;

	/**
	 * Reused by every picker launch in onClick; each case overwrites it.
	 */
	private Intent intent;

	private static final int REQUEST_GENDER = 92;

	private static final int REQUEST_COMPANY = 90;

	public static final int REQUEST_POSITION = 91;

	public static final int REQUEST_DEGREE = 93;

	public static final int REQUEST_INSTITUTION = 94;

	/**
	 * Phone rows in display order, at the same indexes they have in mPhonesHolder, with the footer
	 * after them. onClick reads the last entry to decide whether another row may be added.
	 */
	private ArrayList<EditTextItem> mPhoneViewList = new ArrayList<EditTextItem>();

	/**
	 * Optional "NewPhoneNumBean" extra. When present it is appended as an extra row that gets
	 * focus, and a successful save finishes the call-history screens.
	 */
	private PhoneBean mNewPhoneNumBean;

	private BottomDialog mBottomDialog;

	private PictureCutUtil mPictureCutUtil;

	/**
	 * Row whose type label was last tapped; the REQUEST_FOR_PHONE_TYPE result writes the chosen
	 * type into its header.
	 */
	private EditTextItem mSelectedView;

	private String mResultImageUrl;

	private BitmapDisplayConfig mConfig;

	private FinalBitmap mImageUtil;

	private ContactBean mInfoBean;

	/**
	 * Position as stored or as returned by the picker; the row shows BackgroudUtil.formatPosition
	 * of it, while uploads send this raw value.
	 */
	private String mRawPosition;

	private String mCompnay;

	private String mMail;

	private String mWeixin;

	private String mQqNumber;

	private String mInstitution;

	/**
	 * Set only by the degree/institution pickers, so it stays 0 unless the user picks a degree,
	 * and uploadData sends "degree" only when it is above 0.
	 */
	private int mDegree;

	private String mBakName;

	/**
	 * Phones from mInfoBean.getPhones(), with mNewPhoneNumBean appended when present; initPhones
	 * fills it and the footer count and updateCallRecord read it.
	 */
	private List<PhoneBean> mPhoneList;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_contact_layout);
	}

	@Override
	protected void leftButtonClick() {
		// The result intent is set first, so it is already in place whether judgeDialog finishes
		// at once or only after the dialog.
		setResultData();
		judgeDialog();
	}

	@Override
	protected void rightButtonClick() {
		uploadData();
	}

	/**
	 * Snapshots the rows, then validates. A list with no non-empty phone rows stops with a toast,
	 * and so does an unregistered contact with an empty name. email, weixin and qq are always
	 * sent; company, position, sex, degree and institution are sent only when set. The bean's
	 * phones are replaced by the rebuilt list before the bean goes to the parser.
	 */
	private void uploadData() {
		getEditTextItemContent();
		JSONObject obj = new JSONObject();
		try {
			List<PhoneBean> uploadList = getUploadPhones();
			if (uploadList == null || uploadList.isEmpty()) {
				ToastUtil.showMsg(getString(R.string.phones_cannot_be_empty));
				return;
			}
			if (!isRegistered) {
				if (TextUtils.isEmpty(mBakName)) {
					ToastUtil.showMsg(R.string.bak_name_empty_alert);
					return;
				}
			}
			// trim() strips surrounding spaces only from the name; the other fields are sent as
			// typed.
			obj.put("username", mBakName.trim());
			obj.put("email", mMail);
			obj.put("weixin", mWeixin);
			obj.put("qq", mQqNumber);
			if (!TextUtils.isEmpty(mCompnay)) {
				obj.put("company", mCompnay);
			}
			if (!TextUtils.isEmpty(mRawPosition)) {
				obj.put("position", mRawPosition);
			}
			if (mGender > 0)
				obj.put("sex", mGender);

			if (mDegree > 0) {
				obj.put("degree", mDegree);
			}
			if (!TextUtils.isEmpty(mInstitution)) {
				obj.put("institution", mInstitution);
			}
			// The cast holds because getUploadPhones builds an ArrayList.
			mInfoBean.setPhones((ArrayList<PhoneBean>) uploadList);
			obj.put("id", mInfoBean.getId());
			// Gson writes only @Expose fields of each PhoneBean, and the resulting JSON text is
			// parsed back into a JSONArray so it nests as an array rather than a string.
			obj.put("phones", new JSONArray(new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
					.create().toJson(uploadList)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		editContact(obj, mInfoBean, mBakName);
	}

	/**
	 * Builds the phone list from the rows on screen and skips any row whose text is empty. A row
	 * tagged with an existing PhoneBean gives a copy of that object, with its type and dash-free
	 * number written into it. An untagged row, added through the footer, becomes a new PhoneBean
	 * with flag 0.
	 */
	private List<PhoneBean> getUploadPhones() {
		List<PhoneBean> pList = new ArrayList<PhoneBean>();

		for (int i = 0; i < mPhoneViewList.size(); i++) {
			EditTextItem item = mPhoneViewList.get(i);
			Object o = item.getTag();
			if (o != null && o instanceof PhoneBean) {
				if (!TextUtils.isEmpty(item.getContentText())) {
					// Round-tripping through Gson copies every field the default Gson serialises,
					// so the type and number can be overwritten without touching the tagged bean.
					PhoneBean p = new GsonBuilder().create().fromJson(
							new GsonBuilder().create().toJson(o), PhoneBean.class);
					// The row text goes into a copy, so the contact's own phone list keeps the
					// values it was opened with.
					p.setType(item.getHeaderView().getText().toString());
					p.setPhone(CheckUtil.removeDashLine(item.getContentText()));
					pList.add(p);
				}
			} else {
				// New rows keep their text as typed, without dash removal. Flag 0 makes
				// isCurrentUserAddContactBackUp treat them as user-added.
				if (!TextUtils.isEmpty(item.getContentText()))
					pList.add(new PhoneBean(String.valueOf(item.getHeaderView()
							.getText()), item.getContentText(), 0));
			}
		}
		return pList;
	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.modify_contact));
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(getString(R.string.save));
		// The left button does not finish the screen on its own; leftButtonClick decides, via
		// judgeDialog.
		setEnableLeftFinish(false);
		mBottomDialog = new BottomDialog(getActivity());
		// Button order matters: index 0 is camera and 1 is gallery, as the switch in bindListener
		// expects.
		mBottomDialog.addButtons(R.string.select_in_camera,
				R.string.select_in_piture);
		mPictureCutUtil = new PictureCutUtil(getActivity());
		mNameItem = (EditTextItem) findViewById(R.id.name_item);
		mGenderItem = (EditTextItem) findViewById(R.id.gender_item);
		mMailItem = (EditTextItem) findViewById(R.id.mail_item);
		mWeixinItem = (EditTextItem) findViewById(R.id.weixin_item);
		mQQItem = (EditTextItem) findViewById(R.id.qq_item);
		mCompanyItem = (EditTextItem) findViewById(R.id.company_item);
		mPositionItem = (EditTextItem) findViewById(R.id.position_item);
		mDegreeItem = (EditTextItem) findViewById(R.id.degree_item);
		mInstitutionItem = (EditTextItem) findViewById(R.id.institution_item);
		mPhonesHolder = (LinearLayout) findViewById(R.id.phone_holder_ll);
		mSubInfoHolder = (LinearLayout) findViewById(R.id.sub_info_ll);
		mJobHolder = (LinearLayout) findViewById(R.id.job_background_info_ll);
		mEduHolder = (LinearLayout) findViewById(R.id.edu_background_info_ll);
		mButtomFocuse = (EditText) findViewById(R.id.et_buttom_focuse);
		mAddPhoneView = View.inflate(getActivity(), R.layout.add_item_footer,
				null);
		mEditContactParser = new EditContactParser(getActivity());
		mEditContactParser.setDialogShow(true);
		mImageUtil = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		// Round icons apply to every header image shown through mConfig in this screen.
		mConfig.setRoundIcon(true);
		readInfo();
		dataSet();
		// bindListener runs after dataSet because it wires the header and footer views that
		// dataSet and initPhones prepare. The following statement publishes this instance in
		// Constants, which onDestroy clears.
		bindListener();
		// 给修改标签赋值
		Constants.modifyContactActivity = this;
	}

	/**
	 * Reads the contact under "entity_key". mGender starts from the bean's sex, and
	 * NewPhoneNumBean is null when the extra is absent.
	 */
	private void readInfo() {
		Intent i = getIntent();
		if (i.hasExtra("entity_key")) {
			mInfoBean = (ContactBean) i.getSerializableExtra("entity_key");
			mFavPhone = mInfoBean.getMobileinfo();
			mFavNumber = mInfoBean.getMobile();
		}
		mGender = mInfoBean.getSex();
		mNewPhoneNumBean = (PhoneBean) i.getSerializableExtra("NewPhoneNumBean");
	}

	/**
	 * Without a bean it logs and returns, leaving every row empty. Otherwise the phone rows are
	 * built before the other fields.
	 */
	private void dataSet() {
		if (mInfoBean == null) {
			LogUtil.showE("实体数据传值不能为空");
			return;
		}
		initPhones();
		isRegistered = !TextUtils.isEmpty(mInfoBean.getCid());

		mNameItem.setContentText(mInfoBean.getUsername(), true);
		// Puts the caret after the existing name.
		mNameItem.setContentSelection(mNameItem.getContentText().length());
		mNameItem.enableIconHeader();
		// A registered contact's header uses the contact's colour as its background. Without an
		// image it shows the last character of the username as text. An unregistered contact with
		// no image gets the default drawable instead.
		if (isRegistered) {
			mConfig.setDefaultContentColor(getResources().getColor(
					ColorUtil.getPhotoBgColor(mInfoBean.getColor())));
			// 设置默认头像名称
			mNameItem.setHeadContent(
					TextUtils.isEmpty(mInfoBean.getImage()) ? String
							.valueOf(CheckUtil.getLastChar(mInfoBean
									.getUsername())) : "", false);
			mImageUtil.displayDefaultBackground(mNameItem.getHeaderView(),
					mInfoBean.getImage(), null, mConfig);// 设置联系人头像
		} else {
			if (TextUtils.isEmpty(mInfoBean.getImage())) {
				mNameItem.getHeaderView().setBackgroundResource(
						R.drawable.default_contact_icon);
			} else {
				mImageUtil.displayDefaultBackground(mNameItem.getHeaderView(),
						mInfoBean.getImage(), null, mConfig);
			}
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mNameItem
				.getHeaderView().getLayoutParams();
		// Forces the header into a square of image_diameter_1 on both sides, whatever the layout
		// XML gave it.
		lp.width = getResources().getDimensionPixelSize(R.dimen.image_diameter_1);
		lp.height = getResources().getDimensionPixelSize(R.dimen.image_diameter_1);
		mNameItem.getHeaderView().setLayoutParams(lp);
		mNameItem.setContentHint(getString(R.string.bak_name_hint));
		mGenderItem.setHeadContent(getString(R.string.mine_user_sex), false);
		// Same mapping as the REQUEST_GENDER result: 1 shows men, other positive values show
		// women, and 0 or below leaves the row empty.
		mGenderItem.setContentText(mInfoBean.getSex() > 0 ? getString(mInfoBean
				.getSex() == 1 ? R.string.men : R.string.women) : "", true);
		mGenderItem.setFuncType(EditTextItem.FunctionType.WITH_DETAIL);
		mMailItem.setHeadContent(getString(R.string.mail_box), false);

		// Each length filter matches the number passed to its input_limit_hint text (30, 20 and
		// 15), so change them together.
		mMailItem
				.getInputView()
				.setFilters(
						new InputFilter[] { new InputFilter.LengthFilter(30) });
		mMailItem.setContentText(mInfoBean.getEmail(), true);
		mMailItem.setContentHint(String.format(
				getString(R.string.input_limit_hint), 30));

		mWeixinItem.setHeadContent(getString(R.string.we_chat), false);

		mWeixinItem
				.getInputView()
				.setFilters(
						new InputFilter[] { new InputFilter.LengthFilter(20) });
		mWeixinItem.setContentText(mInfoBean.getWeixin(), true);
		mWeixinItem.setContentHint(String.format(
				getString(R.string.input_limit_hint), 20));

		mQQItem.setHeadContent(getString(R.string.oicq), false);

		mQQItem.getInputView().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(15) });
		mQQItem.setContentText(mInfoBean.getQq(), true);
		mQQItem.setContentHint(String.format(
				getString(R.string.input_limit_hint), 15));
		mCompanyItem.setHeadContent(getString(R.string.select_company), false);
		mCompanyItem.setContentText(mInfoBean.getCompany(), true);

		mCompanyItem.setFuncType(EditTextItem.FunctionType.WITH_DETAIL);
		mPositionItem.setHeadContent(getString(R.string.select_creer), false);
		mPositionItem.setContentText(
				BackgroudUtil.formatPosition(mInfoBean.getPosition()), true);
		mPositionItem.setFuncType(EditTextItem.FunctionType.WITH_DETAIL);
		// Kept unformatted because the row text is the formatted form and cannot be sent back.
		mRawPosition = mInfoBean.getPosition();
		mDegreeItem.setHeadContent(getString(R.string.history_degree), false);
		mDegreeItem
				.setContentText(BackgroudUtil.getDegreeContent(getActivity(),
						mInfoBean.getDegree()), true);
		mDegreeItem.setFuncType(EditTextItem.FunctionType.WITH_DETAIL);

		mInstitutionItem.setHeadContent(
				getString(R.string.history_institution), false);
		mInstitutionItem.setContentText(mInfoBean.getInstitution(), true);
		mInstitutionItem.setFuncType(EditTextItem.FunctionType.WITH_DETAIL);

		// All four sections share the same rule: hidden for registered contacts, visible
		// otherwise.
		mGenderItem.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
		mSubInfoHolder.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
		mJobHolder.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
		mEduHolder.setVisibility(!isRegistered ? View.VISIBLE : View.GONE);
	}

	/**
	 * Every detail row and the footer route to this class's onClick, which switches on view id.
	 * The parser listener handles the save response.
	 */
	private void bindListener() {
		mGenderItem.setOnItemClickListener(this);
		mCompanyItem.setOnItemClickListener(this);
		mPositionItem.setOnItemClickListener(this);
		mInstitutionItem.setOnItemClickListener(this);
		mDegreeItem.setOnItemClickListener(this);
		mAddPhoneView.setOnClickListener(this);
		mEditContactParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

					@Override
					public void onAsyncEnd(Object result, Object[] results,
							int tag) {

						// The parser returns the updated ContactBean, which is passed back under
						// "entity_key" with RESULT_OK. A null result still finishes with
						// RESULT_OK, but with an empty intent.
						Intent intent = new Intent();
						if (result != null) {
							mInfoBean = (ContactBean) result;
							intent.putExtra("entity_key", mInfoBean);
							LogUtil.showI(ModifyContactActivity.TAG + "---编辑后mInfoBean:"
									+ mInfoBean);
							// 对于未注册联系人选择新电话返回情况,设置选中曾今添加的新电话
							if (mNewPhoneNumBean != null) {
								// Only when the screen was opened with a new number: the saved id
								// is recorded statically and every activity in activityToClose is
								// finished.
								CallHistoryRecordDetailActivity.choosedBeanId = mInfoBean
										.getId();
								for (Activity a : CallHistoryRecordDetailActivity.activityToClose) {
									a.finish();
								}
							}
						}
						ModifyContactActivity.this.setResult(RESULT_OK, intent);
						ModifyContactActivity.this.finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						// 编辑失败
					}
				});
		mNameItem.getHeaderView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A registered contact's icon only opens the viewer, and only when an
						// image exists. An unregistered contact without an image gets the
						// camera/gallery dialog; with an image it also opens the viewer.
						if (isRegistered) {
							if (!TextUtils.isEmpty(mInfoBean.getImage())) {
								toUserIconActivity();
							}

						} else {
							// 未注册用户点击修改头像
							if (TextUtils.isEmpty(mInfoBean.getImage())) {
								mBottomDialog.show();
							} else {
								toUserIconActivity();
							}
						}
					}

					private void toUserIconActivity() {
						Intent intent = new Intent();
						intent.setClass(getActivity(), UserIconActivity.class);
						intent.putExtra("from_contact", true);
						intent.putExtra("function_mode", true);
						intent.putExtra("entity_key", mInfoBean);
						intent.putExtra(getIntentValueTag(),
								mInfoBean.getImage());
						// REQUEST_CONTACT_ICON returns the new icon path under "str_value_key".
						startActivityForResult(intent, Constants.OpRequest.REQUEST_CONTACT_ICON);
					}
				});
		mBottomDialog
				.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

					@Override
					public void onButtonClick(int position) {
						switch (position) {
						case 0:
							// 拍照
							mPictureCutUtil.takePicture();
							break;
						case 1:
							// 从图库选取
							mPictureCutUtil.startIntentPicture();
							break;
						default:
							break;
						}
					}
				});

	}

	private void initPhones() {
		// Clears the holder first, so each call rebuilds every phone row and re-adds the footer.
		mPhonesHolder.removeAllViews();
		mPhoneList = mInfoBean.getPhones();
		// An empty or null list logs and returns before the footer is added, so no add button
		// appears.
		if (mPhoneList == null || mPhoneList.isEmpty()) {
			LogUtil.showE("数据错误，联系人不可能没有电话！");
			return;
		}
		if (mNewPhoneNumBean != null) {
			mPhoneList.add(mNewPhoneNumBean);
		}
		for (int i = 0; i < mPhoneList.size(); i++) {
			// The first row gets no top margin; later rows get a divider-height gap.
			EditTextItem it = initPhoneItem(mPhoneList.get(i), i != 0);
			mPhonesHolder.addView(it, i);
			// The tag lets getUploadPhones tell rows that came with the contact from rows added
			// through the footer.
			it.setTag(mPhoneList.get(i));
			mPhoneViewList.add(it);
			// 对于未注册联系人选择新电话时，自动弹出键盘
			if (i == mPhoneList.size() - 1 && mNewPhoneNumBean != null) {
				it.requestInputFoucse();
			}
		}
		refreshAddPhone(getCurrentBackUpPhoneSize());
	}

	/**
	 * Counts entries that isCurrentUserAddContactBackUp accepts; refreshAddPhone compares this
	 * count with the configured limit.
	 */
	private int getCurrentBackUpPhoneSize() {
		int counter = 0;
		for (int i = 0; i < mPhoneList.size(); i++) {
			if (isCurrentUserAddContactBackUp(mPhoneList.get(i))) {
				counter++;
			}
		}
		return counter;
	}

	private boolean isCurrentUserAddContactBackUp(PhoneBean p) {
		// A null bean or a flag of 0 or 1 counts as a user-added, editable number. Any other flag
		// gives a disabled, read-only row.
		return (p == null || p.getFlag() == 1 || p.getFlag() == 0);
	}

	/**
	 * Builds one full-width, single-row-height phone row. Editable rows pass format mode 1 to
	 * getFormattedPhoneNumber and read-only rows pass 3. Only editable rows let the type label
	 * open PhoneTypeActivity.
	 */
	private EditTextItem initPhoneItem(final PhoneBean p,
			boolean withDivider) {
		final EditTextItem it = new EditTextItem(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
						.getDimension(R.dimen.single_row_height));
		params.setMargins(0, withDivider ? (int) getResources().getDimension(
				R.dimen.divider_height) : 0, 0, 0);
		it.setBackgroundColor(getResources().getColor(R.color.white));
		it.setHeadContent(getPhoneType(p), isCurrentUserAddContactBackUp(p));
		boolean isCurrentUserAdd = isCurrentUserAddContactBackUp(p);
		it.setContentText(CheckUtil.getFormattedPhoneNumber(p,
				isCurrentUserAdd ? 1 : 3, null, null), isCurrentUserAdd);
		it.setContentInputType(InputType.TYPE_CLASS_PHONE);
		it.setLayoutParams(params);
		if (isCurrentUserAdd) {
			it.getHeaderView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedView = it;
					Intent intent = new Intent(getActivity(),
							PhoneTypeActivity.class);
					startActivityForResult(intent, Constants.OpRequest.REQUEST_FOR_PHONE_TYPE);
				}
			});
		} else {
			it.setEnabled(false);
		}

		return it;
	}

	/**
	 * Falls back to the generic phone label for a null bean or an empty type.
	 */
	private String getPhoneType(PhoneBean p) {
		return p != null ? (TextUtils.isEmpty(p.getType()) ? getString(R.string.phone)
				: p.getType())
				: getString(R.string.phone);
	}

	/**
	 * Shows the footer while the count is at or below ConfigFile's limit. With a limit of 3, for
	 * example, 3 user numbers still show it and 4 remove it.
	 */
	private void refreshAddPhone(int phoneSize) {
		if (phoneSize <= ConfigFile.getInstance().getLimit_opposite_phone()) {
			mAddPhoneView.setId(R.id.btn_add);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
							.getDimension(R.dimen.single_row_height));
			params.setMargins(0, (int) getResources().getDimension(
					R.dimen.divider_height), 0, 0);
			mAddPhoneView.setLayoutParams(params);
			mPhonesHolder.addView(mAddPhoneView);
		} else {
			mPhonesHolder.removeView(mAddPhoneView);
		}
	}

	/**
	 * Parser slots 0 to 5 carry the bean, name, mail, weixin, qq and gender for EditContactParser
	 * to use with the response. Their order is what the parser reads, so keep them aligned.
	 */
	private void editContact(JSONObject jsonObject, ContactBean contactBean,
			Object object) {
		mEditContactParser.setParams(0, contactBean);
		mEditContactParser.setParams(1, object);
		mEditContactParser.setParams(2, mMail);
		mEditContactParser.setParams(3, mWeixin);
		mEditContactParser.setParams(4, mQqNumber);
		mEditContactParser.setParams(5, mGender);

		getFinalHttp().postJson(
				Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, jsonObject,
				mEditContactParser);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Adding is refused while the last row is empty, so at most one blank row exists at a
		// time. The new row goes in at index mPhoneViewList.size(), which puts it just above the
		// footer.
		case R.id.btn_add:
			if (TextUtils.isEmpty(mPhoneViewList.get(
					mPhoneViewList.size() - 1).getContentText())) {
				ToastUtil.showMsg(getString(R.string.cannot_add_more_phone_hint));
				return;
			}
			if (withinLimit()) {
				EditTextItem it = initPhoneItem(null, true);
				mPhonesHolder.addView(it, mPhoneViewList.size());
				mPhoneViewList.add(it);
				it.requestInputFoucse();
			} else {
				ToastUtil.showMsg(getString(R.string.bak_phone_max_hint));
			}
			break;
		case R.id.gender_item:
			intent = new Intent(getActivity(), SexyActivity.class);
			// Passes the current gender so the picker can preselect it.
			intent.putExtra(getIntentValueTag(), mGender);
			intent.putExtra("function_mode", 1);
			startActivityForResult(intent, REQUEST_GENDER);
			break;
		case R.id.company_item:
			intent = new Intent(getActivity(), InputCompanyActivity.class);
			intent.putExtra("type_name", 1);
			startActivityForResult(intent, REQUEST_COMPANY);
			break;
		case R.id.position_item:
			intent = new Intent(getActivity(), SelectPositionActivity.class);
			intent.putExtra("type_name", 1);
			// Passes the bean's stored position, not a value picked earlier in this session.
			intent.putExtra("str_value_key", mInfoBean.getPosition());
			startActivityForResult(intent, REQUEST_POSITION);
			break;
		case R.id.degree_item:
			intent = new Intent(getActivity(), SelectDegreeActivity.class);
			intent.putExtra("type_contact", 1);
			startActivityForResult(intent, REQUEST_DEGREE);
			break;
		case R.id.institution_item:
			// Institution needs a degree first: with the degree row empty, the degree picker opens
			// instead. Otherwise the picker gets the degree code and the current institution (the
			// bean's, or the row text when the bean has none).
			if (TextUtils.isEmpty(mDegreeItem.getContentText())) {
				intent = new Intent(getActivity(), SelectDegreeActivity.class);
				intent.putExtra("type_contact", 1);
				startActivityForResult(intent, REQUEST_DEGREE);
			} else {
				intent = new Intent(getActivity(),
						InputInstitutionActivity.class);
				intent.putExtra("type_contact", 1);
				intent.putExtra("common_id",
						BackgroudUtil.getDegreeCode(getActivity(),
								mDegreeItem.getContentText()));
				intent.putExtra("str_value_key", TextUtils.isEmpty(mInfoBean
						.getInstitution()) ? mInstitutionItem.getContentText()
						: mInfoBean.getInstitution());
				startActivityForResult(intent, REQUEST_INSTITUTION);
			}

			break;
		}
	}

	/**
	 * Counts non-empty rows that CheckUtil does not treat as contact backup numbers. Example: 5
	 * filled rows, 2 of them backups, gives 3, which is below 4, so adding is allowed.
	 */
	private boolean withinLimit() {
		int contactBak = 0;
		List<PhoneBean> pList = getUploadPhones();
		for (int i = 0; i < pList.size(); i++) {
			if (CheckUtil.isContactBackUpNumber(pList.get(i))) {
				contactBak++;
			}
		}
		return (pList.size() - contactBak) < 4;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every case and only reach super.
		if (RESULT_OK == resultCode) {

			switch (requestCode) {
			case REQUEST_COMPANY:
				if (data.hasExtra("str_value_key")) {
					mCompanyItem.setContentText(
							data.getStringExtra("str_value_key"), false);
					keepFouceButtom();
				}
				break;
			case REQUEST_POSITION:
				if (data.hasExtra("str_value_key")) {
					mRawPosition = data.getStringExtra("str_value_key");
					mPositionItem.setContentText(
							BackgroudUtil.formatPosition(mRawPosition), false);
					keepFouceButtom();
				}
				break;
			case REQUEST_GENDER:
				if (data.hasExtra("int_value_key")) {
					mGender = data.getIntExtra("int_value_key", -1);
					mGenderItem.setContentText(
							mGender > 0 ? getString(mGender == 1 ? R.string.men
									: R.string.women) : "", false);
				}
				break;
			case REQUEST_DEGREE:
			case REQUEST_INSTITUTION:
				// Both pickers report through static Constants fields. Nothing changes unless both
				// are set, and the degree id must parse as an integer.
				if (Constants.schoolNavi != null
						&& Constants.degreeNavi != null) {
					mDegree = Integer.valueOf(Constants.degreeNavi.getId());
					mDegreeItem.setContentText(Constants.degreeNavi.getName(),
							false);
					mInstitution = Constants.schoolNavi.getName();
					mInstitutionItem.setContentText(mInstitution, false);
					keepFouceButtom();
				}
				break;
			// Shows the icon returned by UserIconActivity and stores its path on the bean, so the
			// result intent carries it.
			case Constants.OpRequest.REQUEST_CONTACT_ICON:
				if (data.hasExtra("str_value_key")
						&& data.getStringExtra("str_value_key") != null) {
					String iconPath = data.getStringExtra("str_value_key");
					mImageUtil.display(mNameItem.getHeaderView(), iconPath,
							mConfig);
					mInfoBean.setImage(iconPath);
				}
				break;
			case Constants.OpRequest.REQUEST_FOR_PHONE_TYPE:
				if (data.hasExtra("type_name")) {
					String typeName = data.getStringExtra("type_name");
					if (mSelectedView != null) {
						mSelectedView.getHeaderView().setText(typeName);
					}
				}
				break;
			// 300 starts cropping, 302 crops the image URI it returns, and 301 takes the cropped
			// file — from the data URI or, when that is null, the util's own path — and uploads
			// it.
			case 300:
				mPictureCutUtil.cropImage();
				break;
			case 301:
				Uri uri = data.getData();
				String targetPath;
				if (uri == null) {
					targetPath = mPictureCutUtil.getIconFilePath();
				} else {
					targetPath = ImageUtil.getRealPathFromURI(uri,
							getActivity());
				}
				mPictureCutUtil.deleteCutpic(targetPath);
				postIcon(targetPath, ImageUtil.filePathToBitmap(targetPath,
						getActivity(), true));
				break;
			case 302:
				mPictureCutUtil.cropImageUri(data.getData());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Moves focus to the hidden bottom field and hides the keyboard if it is showing, so a picker
	 * result does not leave a row in edit mode.
	 */
	private void keepFouceButtom() {
		mButtomFocuse.requestFocus();
		if (InputUtil.isKeyBoardShowing(getActivity())) {
			InputUtil.hideKeyBoard(getActivity());
		}
	}

	/**
	 * Multipart post to the same edit endpoint, carrying the contact id and the file under
	 * "image". A progress dialog is shown on start and dismissed on success and on failure.
	 */
	private void postIcon(String path, Bitmap photo) {

		HashMap<String, String> files = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mInfoBean.getId());
			files.put("image", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFinalHttp().postJsonAndFile(
				Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, files,
				new CommonParser(getActivity()) {
					@Override
					public void onStart() {
						super.onStart();
						ModifyContactActivity.this.getDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JsonResultBean jsonResultBean = ResultUtil
								.parserJson(t);
						// Continues only when showMessage returns true for the error field. The
						// result is then decoded with the application's secret key and read for
						// "image".
						if (ToastUtil.showMessage(getActivity(),
								jsonResultBean.getError(), true)) {
							try {
								JSONObject obj = new JSONObject(EncDecUtils
										.decode(jsonResultBean.getResult(),
												AddressBookApplication
														.getApplication()
														.getSecretkey()));
								mResultImageUrl = obj.getString("image");
								mInfoBean.setImage(mResultImageUrl);
								// 更新对应数据库
								getDataBase().save(mInfoBean);
								mPictureCutUtil.deletePic();
								mImageUtil.displayDefaultBackground(
										mNameItem.getHeaderView(),
										mResultImageUrl, null, mConfig);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						ModifyContactActivity.this.getDialog().dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ModifyContactActivity.this.getDialog().dismiss();
						ToastUtil.showMsg(R.string.upload_picture_faile);
					}
				});
	}

	/**
	 * Back goes through the same unsaved-change check as the left button and is consumed here.
	 * Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultData();
			judgeDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the current bean with RESULT_OK. A successful save later replaces it with the
	 * server's bean in onAsyncEnd.
	 */
	private void setResultData() {
		Intent intent = new Intent();
		intent.putExtra("entity_key", mInfoBean);
		LogUtil.showI(ModifyContactActivity.TAG + "---编辑后mInfoBean:"
				+ mInfoBean.toString());
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onDestroy() {
		// Clearing these statics keeps the next screen from treating old picker values as fresh
		// results.
		Constants.degreeNavi = null;
		Constants.schoolNavi = null;
		Constants.modifyContactActivity = null;
		super.onDestroy();
	}

	/**
	 * When opened with a new number, that number is the last entry of mPhoneList, and it is passed
	 * to the call record manager under "newContact".
	 */
	private void updateCallRecord() {
		if (mNewPhoneNumBean != null) {
			CallRecordManager.getInstance().updateHistoryCallListWithPhoneNum(
					"newContact",
					mPhoneList.get(mPhoneList.size() - 1).getPhone());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking uses TAG as the page name; onPause ends the same page.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Finishes directly when nothing differs; otherwise DialogUtil shows its dialog on this
	 * activity.
	 */
	private void judgeDialog() {
		if (isSame()) {
			finish();
		} else {
			DialogUtil.whetherShowDialog(this);
		}
	}

	/**
	 * Compares the trimmed concatenation of name, mail, weixin, qq, company and institution with
	 * the same bean fields, where a missing bean field counts as "". Phones are compared with
	 * List.equals, so the result depends on PhoneBean.equals.
	 */
	private boolean isSame() {
		boolean isSame = true;
		getEditTextItemContent();
		String changedInfo = this.mBakName + this.mMail + this.mWeixin
				+ this.mQqNumber + this.mCompnay + this.mInstitution;
		String orignalInfo = (TextUtils.isEmpty(mInfoBean.getUsername()) ? ""
				: mInfoBean.getUsername())
				+ (TextUtils.isEmpty(mInfoBean.getEmail()) ? "" : mInfoBean
						.getEmail())
				+ (TextUtils.isEmpty(mInfoBean.getWeixin()) ? "" : mInfoBean
						.getWeixin())
				+ (TextUtils.isEmpty(mInfoBean.getQq()) ? "" : mInfoBean
						.getQq())
				+ (TextUtils.isEmpty(mInfoBean.getCompany()) ? "" : mInfoBean
						.getCompany())
				+ (TextUtils.isEmpty(mInfoBean.getInstitution()) ? ""
						: mInfoBean.getInstitution());
		LogUtil.showE(changedInfo);
		LogUtil.showE(orignalInfo);
		if (!changedInfo.trim().equals(orignalInfo.trim())) {
			isSame = false;
		}
		// getUploadPhones writes the row text into copies of the bean's PhoneBean objects, so
		// edits to existing numbers show up only on the left side of this comparison.
		if (!getUploadPhones().equals(mInfoBean.getPhones())) {
			isSame = false;
		}

		return isSame;
	}

	/**
	 * Must run before uploadData or isSame read these fields; both call it first.
	 */
	private void getEditTextItemContent() {
		mBakName = mNameItem.getContentText();
		mMail = mMailItem.getContentText();
		mWeixin = mWeixinItem.getContentText();
		mQqNumber = mQQItem.getContentText();
		mCompnay = mCompanyItem.getContentText();
		mInstitution = mInstitutionItem.getContentText();
	}
}
