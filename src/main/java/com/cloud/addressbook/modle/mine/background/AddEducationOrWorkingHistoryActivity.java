/*
 * Lets the user add or edit one education or one work history entry, picking the form from the
 * request code in the launching intent. Each field is filled by starting a picker activity and
 * reading its result in onActivityResult. The education pickers also hand back degree, school and
 * college through static NavigateBean fields in Constants, which onDestroy resets. A bottom dialog
 * with two year wheels sets the time range, kept as wheel indices counted from 1900. Saving
 * validates the form, skips unchanged edits and rejects duplicates found in the local FinalDb. It
 * then posts the entry as a one-element JSON array, stores the returned server id in FinalDb and
 * closes with RESULT_OK.
 */
package com.cloud.addressbook.modle.mine.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomStyleDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every form row, both time rows and the dialog's confirm
 * button go through the single onClick switch.
 */
public class AddEducationOrWorkingHistoryActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = AddEducationOrWorkingHistoryActivity.class.getSimpleName();
	/**
	 * Intent extra key under which a degree result carries its degree code, read in the
	 * REQUEST_DEGREE branch.
	 */
	public static final String COLLEGE_RESULT = "result";
	/**
	 * Lowest year on both wheels: index 0 is this year, so index n stands for year 1900 + n, the
	 * offset used in every year calculation below.
	 */
	protected static final int INITIAL_YEAR = 1900;
	/**
	 * Request codes for the picker activities, matched in onActivityResult; the degree, school and
	 * college rows all start their pickers with REQUEST_EDUCATION.
	 */
	public static final int REQUEST_COMPANY = 90;
	public static final int REQUEST_POSITION = 91;
	public static final int REQUEST_DEGREE = 92;
	public static final int REQUEST_SCHOOL = 93;
	public static final int REQUEST_EDUCATION = 94;

	private LinearLayout mAddLayout;
	private TextView mEduHistoryTitleText;
	private TextView mEduHistoryContentText;
	private TextView mSchoolTitleText;
	private TextView mSchoolContentText;
	private TextView mCollegeTitleText;
	private TextView mCollegeContentText;
	private TextView mEduTimeTitleText;
	private TextView mEduTimeContentText;
	private LinearLayout mDegreeLayout;
	private LinearLayout mSchoolLayout;
	private LinearLayout mCollegeLayout;
	private LinearLayout mETimeLayout;
	private LinearLayout mWTimeLayout;
	private LinearLayout mCompanyHolder;
	private TextView mCompanyTitleText;
	private TextView mCompanyText;
	private TextView mPositionTitleText;
	private TextView mPositionText;
	private LinearLayout mPositionHolder;
	private TextView mWorkTimeTitleText;
	private TextView mWorkTimeContentText;

	private Button mSelectDateButton;
	private WheelView mStartYear;
	private WheelView mEndYear;
	private BottomStyleDialog mTimePickerDialog;

	private TextView mEMustInput1;
	private TextView mEMustInput2;
	private TextView mEMustInput3;
	private TextView mEMustInput4;
	private TextView mWMustInput1;
	private TextView mWMustInput2;
	private TextView mWMustInput3;

	/**
	 * Text size handed to both year wheel adapters.
	 */
	private final int SCROLL_TEXT_SIZE = 28;
	/**
	 * Divider next to the college row, shown and hidden together with it in checkEduTitleEffect.
	 */
	private View mCollegeDivider;

	// 标记
	private boolean isEducationMode;
	/**
	 * True when editing; after upload it selects FinalDb update over save, and it is forwarded to
	 * the education pickers as function_mode.
	 */
	private boolean isModify;
	/**
	 * Caller flags that the user has no work or education entry yet; a new entry is then sent with
	 * selected = 1 if BackgroudUtil.hasDefault() is false.
	 */
	private boolean isWorkEmpty;
	private boolean isEducationEmpty;
	/**
	 * Upload endpoint: the add URL when no bean was passed in, otherwise the edit URL set by
	 * initEditeE or initEditeW.
	 */
	private String mUrl;

	/**
	 * Read from the launching intent under getIntentTag(), -1 when absent; only
	 * REQUEST_EDUCATION_INTENT gives education mode.
	 */
	private int requestCode;

	/**
	 * Degree code; -1 means none chosen, which fails education validation and colours the degree
	 * title e.
	 */
	private int mDegree = -1;
	/**
	 * Confirmed wheel indices, i.e. years since 1900; they stay 0 until the dialog is confirmed or
	 * setDefaultValue loads an edited entry.
	 */
	private int mSelectStartYear = 0;
	private int mSelectEndYear = 0;
	/**
	 * From the intent: with no work entry yet, 1 opens the position picker and 2 the company
	 * picker as soon as the form is built.
	 */
	private int mInfoType;
	/**
	 * Current year + 1, the end wheel's last value; it is shown as "to now" and uploaded as end
	 * time 0.
	 */
	private int mMaxTime;
	/**
	 * Concatenated field texts captured once an edited bean is displayed, compared on save and on
	 * back; it stays null when adding.
	 */
	private String orignalStr;
	private FinalDb mFinalDb;
	/**
	 * Beans built on save and written to FinalDb after the server replies.
	 */
	private UserWorkingBean mWorkBean;
	private UserEducationBean mEduBean;
	/**
	 * Entry passed in for editing; setDefaultValue uses it to preset the wheels.
	 */
	private UserWorkingBean mUserWork;
	private UserEducationBean mUserEdu;
	/**
	 * Raw bean from the serializable extra; its id and selected flag carry over into the bean that
	 * is saved.
	 */
	private Serializable mSerializable;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_education_working_layout);
	}

	@Override
	protected void initView() {
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		mAddLayout = (LinearLayout) findViewById(R.id.add_layout);
		requestCode = getIntent().getIntExtra(getIntentTag(), -1);
		setRightButtonName(R.string.save);
		// readInfo must run before initFunctionView, which reads isModify, isWorkEmpty and
		// mInfoType.
		readInfo();
		mAddLayout.addView(initFunctionView());
		// The dialog is built after the form because setDefaultValue reads isEducationMode and the
		// edited bean set by initFunctionView.
		mTimePickerDialog = new BottomStyleDialog(getActivity());
		mTimePickerDialog.setCancelable(true);
		mTimePickerDialog.addBottomView(initTimeView());
		setEnableLeftFinish(!isModify);

	}

	/**
	 * 读取传入的数据
	 */
	private void readInfo() {
		// Each flag falls back to false, and the type to -1, when its extra is absent.
		isModify = getIntent().hasExtra("function_mode") ? getIntent().getBooleanExtra(
				"function_mode", false) : false;
		isWorkEmpty = getIntent().hasExtra("user_work_empty") ? getIntent().getBooleanExtra(
				"user_work_empty", false) : false;
		isEducationEmpty = getIntent().hasExtra("user_education_empty") ? getIntent()
				.getBooleanExtra("user_education_empty", false) : false;
		mInfoType = getIntent().hasExtra("type_name") ? getIntent().getIntExtra("type_name",
				-1) : -1;
	}

	/**
	 * 初始化界面View 根据不同的模式加载对应的View(增加/编辑 工作经历 or 增加/编辑 教育经历)
	 */
	private View initFunctionView() {
		// Any request code other than REQUEST_EDUCATION_INTENT opens the work history form.
		isEducationMode = requestCode == Constants.OpRequest.REQUEST_EDUCATION_INTENT;
		View view;
		if (isEducationMode) {// 教育经历 增加/编辑 的View
			setBaseTitle(isModify ? R.string.modify_education_history : R.string.add_education_history);
			view = initEducationView();
			// A non-null extra puts the form in edit mode: fields are prefilled and the edit URL
			// is used instead of the add URL.
			mSerializable = getIntent().getSerializableExtra("serializable");
			if (mSerializable != null) {// 编辑数据
				mUserEdu = (UserEducationBean) mSerializable;
				initEditeE((UserEducationBean) mSerializable);
			} else {// 新增并保存数据
				mUrl = Constants.ServiceURL.URL_USER_ADD_EDUCATION_BACKGROUNG;
			}
		} else {// 工作经历 增加/修改 的View
			setBaseTitle(isModify ? R.string.modify_working_history : R.string.add_working_history);
			view = initWorkingView();
			mSerializable = getIntent().getSerializableExtra("serializable");
			if (mSerializable != null) {// 编辑数据
				mUserWork = (UserWorkingBean) mSerializable;
				initEditeW(mUserWork);
			} else {// 新增并保存数据
				mUrl = Constants.ServiceURL.URL_USER_ADD_WORK_BACKGROUNG;
				// Runs before the time dialog exists, which is fine because these clicks only
				// start picker activities.
				if (isWorkEmpty && mInfoType > 0) {
					if (1 == mInfoType) {
						mPositionHolder.performClick();
					} else if (2 == mInfoType) {
						mCompanyHolder.performClick();
					}
				}
			}
		}
		return view;
	}

	/**
	 * Passes the snapshot and the current content to DialogUtil.whetherShowDialog, the same call
	 * the back key makes.
	 */
	@Override
	protected void leftButtonClick() {
		if (isEducationMode) {
			DialogUtil.whetherShowDialog(this, orignalStr, getAllContentE());
		} else {
			DialogUtil.whetherShowDialog(this, orignalStr, getAllContentW());
		}
	}

	@Override
	protected void rightButtonClick() {
		// Recolours every must-input label first, j0 for empty and d for filled, so earlier
		// warnings clear; validation then stops at the first empty field.
		checkAlertEffect();
		if (isEducationMode ? !educationValuesValidated() : !workHistoryValuesValidated()) {
			return;
		}
		// Wheel indices become January 1 of the chosen years in milliseconds; index n gives
		// January 1 of year 1900 + n.
		Date begin = new GregorianCalendar(1900 + mSelectStartYear, 0, 1).getTime();
		Date end = new GregorianCalendar(1900 + mSelectEndYear, 0, 1).getTime();
		try {
			if (isEducationMode) {
				// End time is 0 when the end wheel sits on mMaxTime ("to now"); selected is 1 only
				// when the user had no entry and no default exists.
				mEduBean = new UserEducationBean(getInstitutionValue(), begin.getTime(), mMaxTime == (mSelectEndYear
						+ 1900) ? 0 : end.getTime(), getProgfessionValue(), mDegree, (isEducationEmpty && !BackgroudUtil.hasDefault()) ? 1
								: 0);
				if (mSerializable != null) {
					UserEducationBean educationBean = (UserEducationBean) (mSerializable);
					// Id and selected flag are copied only when the original has a non-empty id,
					// so the edit is sent for that same record.
					if (!TextUtils.isEmpty(educationBean.getId())) {
						mEduBean.setId(((UserEducationBean) mSerializable).getId());
						mEduBean.setSelected(((UserEducationBean) mSerializable).getSelected());
					}
				}
				//未修改
				if (!TextUtils.isEmpty(orignalStr) && orignalStr.equals(getAllContentE())) {
					// An unchanged edit closes without upload and without RESULT_OK; when adding,
					// orignalStr is null, so this branch never runs.
					finish();
					return;
				}
				// Checked against the local FinalDb; a duplicate shows a toast and leaves the form
				// open.
				if (BackgroudUtil.isEducationDuplicate(mEduBean, getActivity(), mFinalDb)) {
					ToastUtil.showMsg(getString(R.string.edu_dupliated_alert));
					return;
				}
			} else {
				mWorkBean = new UserWorkingBean(getCompanyValue(), getPositionValue(), "", begin.getTime(), mMaxTime == (mSelectEndYear
						+ 1900) ? 0 : end.getTime(), (isWorkEmpty && !BackgroudUtil.hasDefault()) ? 1
								: 0);
				if (mSerializable != null) {
					UserWorkingBean workingBean = (UserWorkingBean) (mSerializable);
					if (!TextUtils.isEmpty(workingBean.getId())) {
						mWorkBean.setId(((UserWorkingBean) mSerializable).getId());
						mWorkBean.setSelected(((UserWorkingBean) mSerializable).getSelected());
					}
				}
				//未修改
				if (!TextUtils.isEmpty(orignalStr) && orignalStr.equals(getAllContentW())) {
					finish();
					return;
				}
				
				if (BackgroudUtil.isJobDuplicate(mWorkBean, getActivity(), mFinalDb)) {
					ToastUtil.showMsg(getString(R.string.job_dupliated_alert));
					return;
				}
			}
			CommonParser parser = new CommonParser(getActivity());
			// The bean goes out as a one-element JSON array built by Gson.
			JSONArray object = isEducationMode ? getUploadEduData(mEduBean) : getUploadWorkData(mWorkBean);
			getFinalHttp().postJsonArray(mUrl, object, parser);
			parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
				@Override
				public void onAsyncEnd(String result, Object[] t, int requestTag) {
					// The reply's result object may wrap the saved list under "educations" or
					// "jobs"; that string replaces the result so it parses as an array, whose
					// first id becomes the local row's id.
					try {
						JsonResultBean resultBean = ResultUtil.parserJson(result);
						if (resultBean.getResult() != null) {
							JSONObject resultJO = new JSONObject(resultBean.getResult());
							if (isEducationMode) {
								if (resultJO.has("educations")) {
									resultBean.setResult(resultJO.getString("educations"));
								}
							} else {
								if (resultJO.has("jobs")) {
									resultBean.setResult(resultJO.getString("jobs"));
								}
							}
							// infoscore, when present, is cached in preferences as the profile
							// completion value.
							if (resultJO.has("infoscore")) {
								SharedPrefrenceUtil.getInstance().setString("user_info_completion_degree",
										resultJO.getString("infoscore"));
							}
							JSONArray array = new JSONArray(resultBean.getResult());
							if (array != null && array.length() > 0) {
								if (isEducationMode) {
									mEduBean.setId(array.getJSONObject(0).getString("id"));
									// Update versus save follows isModify, not whether a bean was
									// passed in.
									if (isModify) {
										mFinalDb.update(mEduBean);
									} else {
										mFinalDb.save(mEduBean);
									}
									// A selected entry records in preferences that a default entry
									// now exists.
									if (mEduBean.getSelected() == 1) {
										SharedPrefrenceUtil.getInstance().setBoolean("user_has_default_bk_info",
												true);
									}
								} else {
									mWorkBean.setId(array.getJSONObject(0).getString("id"));
									if (isModify) {
										mFinalDb.update(mWorkBean);
									} else {
										mFinalDb.save(mWorkBean);
									}
									if (mWorkBean.getSelected() == 1) {
										SharedPrefrenceUtil.getInstance().setBoolean("user_has_default_bk_info",
												true);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any parse or database error above is only printed; the screen still returns
					// RESULT_OK and closes.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg, int requestTag) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Education getters return an empty string when the education views were never inflated, as in
	 * work mode.
	 */
	private String getProgfessionValue() {
		return mCollegeContentText == null? "": mCollegeContentText.getText().toString().trim();
	}
	private String getInstitutionValue() {
		return mSchoolContentText == null? "": mSchoolContentText.getText().toString().trim();
	}
	/**
	 * Position comes from the view's tag, which holds the raw value; the visible text is
	 * BackgroudUtil.formatPosition of it.
	 */
	private String getPositionValue() {
		return mPositionText.getTag() == null ? "" : (String)mPositionText.getTag();
	}
	private String getCompanyValue() {
		return mCompanyText == null ? "" : mCompanyText.getText().toString().trim();
	}
	private JSONArray getUploadWorkData(UserWorkingBean work) throws JSONException {
		List<UserWorkingBean> listWorking = new ArrayList<UserWorkingBean>();
		listWorking.add(work);
		return new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create()
				.toJson(listWorking));

	}
	private JSONArray getUploadEduData(UserEducationBean edu) throws JSONException {
		List<UserEducationBean> listEducation = new ArrayList<UserEducationBean>();
		listEducation.add(edu);
		return new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create()
				.toJson(listEducation));
	}

	/**
	 * Checks fields in screen order and stops at the first empty one, with a toast and a j0 label;
	 * returns true only when company, position and time are all filled.
	 */
	private boolean workHistoryValuesValidated() {
		if (TextUtils.isEmpty(mCompanyText.getText())) {// 公司简称无输入
			ToastUtil.showMsg(R.string.input_company_name);
			mWMustInput1.setTextColor(getResources().getColor(R.color.j0));
		} else if (TextUtils.isEmpty(mPositionText.getText())) {// 职位简称无输入
			ToastUtil.showMsg(R.string.input_position_name);
			mWMustInput2.setTextColor(getResources().getColor(R.color.j0));
		} else if (TextUtils.isEmpty(mWorkTimeContentText.getText())) {// 工作时间无输入
			ToastUtil.showMsg(R.string.input_time);
			mWMustInput3.setTextColor(getResources().getColor(R.color.j0));
		} else {// 保存数据
			return true;
		}
		return false;
	}
	private boolean educationValuesValidated() {
		if (mDegree == -1) {// 学历无输入
			mEMustInput1.setTextColor(getResources().getColor(R.color.j0));
			ToastUtil.showMsg(R.string.input_degree_name);
		} else if (TextUtils.isEmpty(mSchoolContentText.getText())) {// 学校简称无输入
			ToastUtil.showMsg(R.string.input_school_name);
			mEMustInput2.setTextColor(getResources().getColor(R.color.j0));
		} else if (mCollegeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mCollegeContentText.getText())) {// 院系无输入
			ToastUtil.showMsg(R.string.input_college_name);
			mEMustInput3.setTextColor(getResources().getColor(R.color.j0));
		} else if (TextUtils.isEmpty(mEduTimeContentText.getText())) {// 时间无输入
			ToastUtil.showMsg(R.string.input_time);
			mEMustInput4.setTextColor(getResources().getColor(R.color.j0));
		} else {// 保存数据
			return true;
		}
		return false;
	}
	/**
	 * Fills the education form from the bean and switches to the edit URL; the snapshot is taken
	 * last so it matches what is displayed.
	 */
	private void initEditeE(UserEducationBean educationBean) {
		mUrl = Constants.ServiceURL.URL_EDIT_EDUCATION_BACKGROUND;
		mDegree = educationBean.getDegree();
		mEduHistoryContentText.setText(BackgroudUtil.getDegreeContent(getActivity(), educationBean.getDegree()));
		mSchoolContentText.setText(educationBean.getInstitution());
		mCollegeContentText.setText(educationBean.getProfession());
		mEduTimeContentText.setText(DateUtil.formatTimeWithYear(educationBean.getBtime()) + " ~ "
				+ DateUtil.formatTimeWithYear(educationBean.getEtime()));
		mETimeLayout.setOnClickListener(this);
		// Blanks the must-input labels because the fields now hold values.
		clearEducationHint();
		if (!TextUtils.isEmpty(mSchoolContentText.getText())) {
			mSchoolContentText.setTextColor(getResources().getColor(R.color.d));
		}
		if (!TextUtils.isEmpty(mCollegeContentText.getText())) {
			mCollegeContentText.setTextColor(getResources().getColor(R.color.d));
		} else if (isModify && TextUtils.isEmpty(mCollegeContentText.getText())) {
			// An edited entry without a profession hides the college row through the shared flag,
			// which checkEduTitleEffect below applies.
			Constants.enableInstitution = false;
		}
		if (!TextUtils.isEmpty(mEduHistoryContentText.getText())) {
			mEduHistoryContentText.setTextColor(getResources().getColor(R.color.d));
		}
		orignalStr = getAllContentE();
		checkEduTitleEffect();
	}

	private void clearWorkHint() {
		mWMustInput1.setText("");
		mWMustInput2.setText("");
		mWMustInput3.setText("");
	}
	private void clearEducationHint() {
		mEMustInput1.setText("");
		mEMustInput2.setText("");
		mEMustInput3.setText("");
		mEMustInput4.setText("");
	}
	private void initEditeW(UserWorkingBean userWorkingBean) {
		mUrl = Constants.ServiceURL.URL_EDIT_JOB_BACKGROUND;
		mCompanyTitleText.setTextColor(getResources().getColor(R.color.d));
		mPositionTitleText.setTextColor(getResources().getColor(R.color.d));
		mWorkTimeTitleText.setTextColor(getResources().getColor(R.color.d));
		Date begin = new Date(userWorkingBean.getBtime());
		Date end = new Date(userWorkingBean.getEtime());
		// Date.getYear returns the year minus 1900, matching the wheel index scheme.
		mSelectStartYear = begin.getYear();
		mSelectEndYear = end.getYear();
		mWorkTimeContentText.setText(DateUtil.formatTimeWithYear(userWorkingBean.getBtime()) + " ~ "
				+ DateUtil.formatTimeWithYear(userWorkingBean.getEtime()));
		clearWorkHint();
		mCompanyText.setText(userWorkingBean.getCompany());
		mPositionText.setText(BackgroudUtil.formatPosition(userWorkingBean.getPosition()));
		// The tag keeps the raw position that getPositionValue uploads and checkAlertEffect tests.
		mPositionText.setTag(userWorkingBean.getPosition());
		if (!TextUtils.isEmpty(userWorkingBean.getCompany())) {
			mCompanyText.setTextColor(getResources().getColor(R.color.d));
		}
		if (!TextUtils.isEmpty(userWorkingBean.getPosition())) {
			mPositionText.setTextColor(getResources().getColor(R.color.d));
		}
		orignalStr = getAllContentW();
	}

	/**
	 * Inflates the work form, binds its rows and must-input labels, and sends row taps to onClick.
	 */
	private View initWorkingView() {
		View view = View.inflate(getActivity(), R.layout.add_working_layout, null);
		mWTimeLayout = (LinearLayout) view.findViewById(R.id.work_time_layout);
		mCompanyHolder = (LinearLayout) view.findViewById(R.id.company_holder);
		mPositionHolder = (LinearLayout) view.findViewById(R.id.position_holder);
		mCompanyTitleText = (TextView) view.findViewById(R.id.company_title_text);
		mPositionTitleText = (TextView) view.findViewById(R.id.position_title_text);
		mWorkTimeTitleText = (TextView) view.findViewById(R.id.work_time_title_text);
		mCompanyTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mPositionTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mWorkTimeTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mWorkTimeContentText = (TextView) view.findViewById(R.id.work_time_content_text);
		mCompanyText = (TextView) view.findViewById(R.id.company_content_text);
		mPositionText = (TextView) view.findViewById(R.id.position_content_text);
		// 必填标识
		mWMustInput1 = (TextView) view.findViewById(R.id.w_must_input_1);
		mWMustInput2 = (TextView) view.findViewById(R.id.w_must_input_2);
		mWMustInput3 = (TextView) view.findViewById(R.id.w_must_input_3);
		mCompanyHolder.setOnClickListener(this);
		mPositionHolder.setOnClickListener(this);
		mWTimeLayout.setOnClickListener(this);
		return view;
	}

	/**
	 * Inflates the education form, binds its rows and labels, and sends row taps to onClick.
	 */
	private View initEducationView() {
		View view = View.inflate(getActivity(), R.layout.add_education_layout, null);
		mEduHistoryTitleText = (TextView) view.findViewById(R.id.edu_history_title_text);
		mEduTimeTitleText = (TextView) view.findViewById(R.id.edu_time_title_text);
		mCollegeTitleText = (TextView) view.findViewById(R.id.college_title_text);
		mSchoolTitleText = (TextView) view.findViewById(R.id.school_title_text);
		mEduHistoryTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mEduTimeTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mCollegeTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mSchoolTitleText.setTextAppearance(getActivity(), R.style.comm_bottom_btn);
		mDegreeLayout = (LinearLayout) view.findViewById(R.id.degree_layout);
		mSchoolLayout = (LinearLayout) view.findViewById(R.id.school_layout);
		mCollegeLayout = (LinearLayout) view.findViewById(R.id.college_layout);
		mETimeLayout = (LinearLayout) view.findViewById(R.id.edu_time_layout);
		mEduHistoryContentText = (TextView) view.findViewById(R.id.edu_history_content_text);
		mSchoolContentText = (TextView) view.findViewById(R.id.school_content_text);
		mCollegeContentText = (TextView) view.findViewById(R.id.college_content_text);
		mEduTimeContentText = (TextView) view.findViewById(R.id.edu_time_content_text);
		mCollegeDivider = view.findViewById(R.id.college_divider);
		// 必填标识
		mEMustInput1 = (TextView) view.findViewById(R.id.e_must_input_1);
		mEMustInput2 = (TextView) view.findViewById(R.id.e_must_input_2);
		mEMustInput3 = (TextView) view.findViewById(R.id.e_must_input_3);
		mEMustInput4 = (TextView) view.findViewById(R.id.e_must_input_4);
		mDegreeLayout.setOnClickListener(this);
		mSchoolLayout.setOnClickListener(this);
		mCollegeLayout.setOnClickListener(this);
		mETimeLayout.setOnClickListener(this);
		return view;
	}

	/**
	 * Shows a must-input or must-select hint beside each empty education field and clears it for
	 * filled ones.
	 */
	private void setEMustTextVisible() {
		mEMustInput1.setText(TextUtils.isEmpty(mEduHistoryContentText.getText()) ? getString(R.string.must_input) : "");
		mEMustInput2.setText(TextUtils.isEmpty(mSchoolContentText.getText()) ? getString(R.string.must_input) : "");
		mEMustInput3.setText(TextUtils.isEmpty(mCollegeContentText.getText()) ? getString(R.string.must_select) : "");
		mEMustInput4.setText(TextUtils.isEmpty(mEduTimeContentText.getText()) ? getString(R.string.must_select) : "");
	}
	private View initTimeView() {
		View view;
		view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_wheel, null);

		Calendar calendar = Calendar.getInstance();
		mSelectDateButton = (Button) view.findViewById(R.id.select_date_button);
		mStartYear = (WheelView) view.findViewById(R.id.year_start);
		mEndYear = (WheelView) view.findViewById(R.id.year_end);
		mSelectDateButton.setOnClickListener(this);

		// The start wheel spans 1900 to the current year and the end wheel goes one further, to
		// mMaxTime; with current year Y they hold Y-1899 and Y-1898 items.
		mMaxTime = calendar.get(Calendar.YEAR) + 1;
		final DateNumericAdapter startAdapter = new DateNumericAdapter(getActivity(), INITIAL_YEAR, mMaxTime - 1, 0);
		mStartYear.setViewAdapter(startAdapter);
		// Keeps start ≤ end by moving the end wheel along when the start passes it.
		mStartYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue > mEndYear.getCurrentItem()) {
					mEndYear.setCurrentItem(newValue, false);
				}
			}
		});

		DateNumericAdapter endAdapter = new DateNumericAdapter(this, INITIAL_YEAR, mMaxTime, 0);
		endAdapter.setShowCurrentChar(true);
		mEndYear.setViewAdapter(endAdapter);
		mEndYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Pulls the start down when the end goes below it, but only while the new index is
				// below the start wheel's last index.
				if (newValue < mStartYear.getCurrentItem() && newValue < startAdapter.getItemsCount() - 1) {
					mStartYear.setCurrentItem(newValue, false);
				}
			}
		});
		// Runs after both adapters are set, since it positions items from their counts.
		setDefaultValue(startAdapter, endAdapter);
		return view;
	}

	/**
	 * 确定选择得到的时间区间
	 */
	private void onDateSelected() {
		// A start later than the end is rejected; the dialog is already dismissed and the earlier
		// selection stays.
		if (mStartYear.getCurrentItem() > mEndYear.getCurrentItem()) {
			ToastUtil.showMsg(R.string.time_error);
			return;
		}
		mSelectStartYear = mStartYear.getCurrentItem();
		mSelectEndYear = mEndYear.getCurrentItem();
		String time;
		// An end equal to mMaxTime is shown as "to now"; e.g. start index 100 and the last end
		// item give "2000" + year + " ~ " + to_now.
		if (mMaxTime == (mEndYear.getCurrentItem() + 1900)) {
			time = (mStartYear.getCurrentItem() + 1900) + getString(R.string.year) + " ~ " + getString(R.string.to_now);
		} else {
			time = (mStartYear.getCurrentItem() + 1900) + getString(R.string.year) + " ~ "
					+ (mEndYear.getCurrentItem() + 1900) + getString(R.string.year);
		}
		if (isEducationMode) {
			mEduTimeContentText.setText(time);
			mEMustInput4.setText("");
			mEduTimeTitleText.setTextColor(getResources().getColor(R.color.d));
		} else {
			mWorkTimeContentText.setText(time);
			mWMustInput3.setText("");
			mWorkTimeTitleText.setTextColor(getResources().getColor(R.color.d));
		}
	}

	/**
	 * Index = count − (mMaxTime − year) on the start wheel and count − (mMaxTime + 1 − year) on
	 * the end wheel, both equal to year − 1900; e.g. count Y-1899 and mMaxTime Y+1 put year Y-10
	 * at index Y-1910.
	 */
	private void setDefaultValue(DateNumericAdapter startAdapter, DateNumericAdapter endAdapter) {
		if (isEducationMode) {
			if (mUserEdu != null) {
				mStartYear.setCurrentItem(startAdapter.getItemsCount()
						- (mMaxTime - Integer.valueOf(DateUtil.formatTimeWithYear(mUserEdu.getBtime()))));
				// End time 0 stands for "to now", the end wheel's last item.
				if (mUserEdu.getEtime() == 0) {
					mEndYear.setCurrentItem(endAdapter.getItemsCount() - 1, false);
				} else {
					mEndYear.setCurrentItem(endAdapter.getItemsCount()
							- ((mMaxTime + 1) - Integer.valueOf(DateUtil.formatTimeWithYear(mUserEdu.getEtime()))));
				}
				// Loaded indices become the selection, so saving without reopening the dialog
				// keeps the stored range.
				mSelectStartYear = mStartYear.getCurrentItem();
				mSelectEndYear = mEndYear.getCurrentItem();
			} else {
				// A new entry defaults to the current year as start and "to now" as end;
				// endAdapter's count − 2 is the start wheel's last index.
				mStartYear.setCurrentItem(endAdapter.getItemsCount() - 2, false);
				mEndYear.setCurrentItem(endAdapter.getItemsCount() - 1, false);
			}
		} else {
			if (mUserWork != null) {
				mStartYear.setCurrentItem(startAdapter.getItemsCount()
						- (mMaxTime - Integer.valueOf(DateUtil.formatTimeWithYear(mUserWork.getBtime()))));
				if (mUserWork.getEtime() == 0) {
					mEndYear.setCurrentItem(endAdapter.getItemsCount() - 1, false);
				} else {
					mEndYear.setCurrentItem(endAdapter.getItemsCount()
							- ((mMaxTime + 1) - Integer.valueOf(DateUtil.formatTimeWithYear(mUserWork.getEtime()))));
				}
				mSelectStartYear = mStartYear.getCurrentItem();
				mSelectEndYear = mEndYear.getCurrentItem();
			} else {
				mStartYear.setCurrentItem(endAdapter.getItemsCount() - 2, false);
				mEndYear.setCurrentItem(endAdapter.getItemsCount() - 1, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_time_layout:
		case R.id.edu_time_layout:
			mTimePickerDialog.show();
			break;
		// Dismiss first, then apply the wheels' values.
		case R.id.select_date_button:
			mTimePickerDialog.dismiss();
			onDateSelected();
			break;
		// 公司
		case R.id.company_holder:
			Intent companyIntent = new Intent(getActivity(), InputCompanyActivity.class);
			companyIntent.putExtra("type_name", 0);
			startActivityForResult(companyIntent, REQUEST_COMPANY);
			break;
		// 职位
		case R.id.position_holder:
			Intent intent = new Intent(getActivity(), SelectPositionActivity.class);
			intent.putExtra("type_name", 1);
			startActivityForResult(intent, REQUEST_POSITION);
			break;
		// 学历
		case R.id.degree_layout:
			Intent degreeIntent = new Intent(getActivity(), SelectDegreeActivity.class);
			degreeIntent.putExtra("function_mode", isModify);
			degreeIntent.putExtra("type_name", 2);
			startActivityForResult(degreeIntent, REQUEST_EDUCATION);
			break;
		// 学校
		case R.id.school_layout:
			// Without a degree, the school row opens the degree picker first; otherwise the
			// institution picker gets the degree code and current school.
			Intent schoolIntent = new Intent();
			schoolIntent.putExtra("function_mode", isModify);
			if (TextUtils.isEmpty(mEduHistoryContentText.getText())) {
				schoolIntent.setClass(getActivity(), SelectDegreeActivity.class);
				schoolIntent.putExtra("type_name", 2);
			} else {
				schoolIntent.setClass(getActivity(), InputInstitutionActivity.class);
				schoolIntent.putExtra("type_name", 3);
				schoolIntent.putExtra("common_id", BackgroudUtil.getDegreeCode(getActivity(), mEduHistoryContentText.getText().toString()));
				schoolIntent.putExtra("str_value_key", mSchoolContentText.getText().toString());
			}
			startActivityForResult(schoolIntent, REQUEST_EDUCATION);
			break;
		// 院系
		case R.id.college_layout:
			// 若有学校则直接选择，两者皆无先选学历
			Intent collegeIntent = new Intent();
			collegeIntent.putExtra("function_mode", isModify);
			// In edit mode the chain follows what is filled; a shown school with no school
			// NavigateBean in Constants (initEditeE sets only text) reopens the institution picker
			// with type 4.
			if (isModify) {
				collegeIntent.putExtra("function_mode", isModify);
				if (TextUtils.isEmpty(mSchoolContentText.getText())) {
					if (TextUtils.isEmpty(mEduHistoryContentText.getText())) {
						collegeIntent.setClass(getActivity(), SelectDegreeActivity.class);
						collegeIntent.putExtra("type_name", 2);
					} else {
						collegeIntent.setClass(getActivity(), InputInstitutionActivity.class);
						collegeIntent.putExtra("type_name", 3);
					}
				} else {
					if (Constants.schoolNavi == null) {
						collegeIntent.setClass(getActivity(), InputInstitutionActivity.class);
						collegeIntent.putExtra("type_name", 4);
						collegeIntent.putExtra("common_id",  BackgroudUtil.getDegreeCode(getActivity(), mEduHistoryContentText.getText().toString()));
						collegeIntent.putExtra("str_value_key", mSchoolContentText.getText().toString());
					} else {
						collegeIntent.setClass(getActivity(), InputCollegeActivity.class);
						collegeIntent.putExtra("type_name", 3);
						collegeIntent.putExtra("entity_key", Constants.schoolNavi);
						collegeIntent.putExtra("str_value_key", mSchoolContentText.getText().toString());
						collegeIntent.putExtra("str_sec_value_key", mCollegeContentText.getText().toString());
					}
				}
			} else {
				// When adding, the college picker opens only once Constants holds a school
				// NavigateBean; otherwise the chain starts at the degree picker.
				if (Constants.schoolNavi == null) {
					collegeIntent.setClass(getActivity(), SelectDegreeActivity.class);
					collegeIntent.putExtra("type_name", 2);
					
				} else {
					collegeIntent.setClass(getActivity(), InputCollegeActivity.class);
					collegeIntent.putExtra("type_name", 3);
					collegeIntent.putExtra("entity_key", Constants.schoolNavi);
					collegeIntent.putExtra("str_value_key", mSchoolContentText.getText().toString());
					collegeIntent.putExtra("str_sec_value_key", mCollegeContentText.getText().toString());
				}
			}
			startActivityForResult(collegeIntent, REQUEST_EDUCATION);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case REQUEST_COMPANY:
			// Company text is shown as returned, and resetItemEffect sets its tag to empty.
			if (data.hasExtra("str_value_key")) {
				resetItemEffect(data.getStringExtra("str_value_key"), mCompanyHolder, false);
			}
			break;

		case REQUEST_POSITION:
			if (data.hasExtra("str_value_key")) {
				resetItemEffect(data.getStringExtra("str_value_key"), mPositionHolder, true);
			}
			break;
		case REQUEST_DEGREE:
			mEduHistoryTitleText.setTextColor(getResources().getColor(R.color.d));
			// The degree code defaults to 3 when the extra is missing.
			mDegree = data.getIntExtra(COLLEGE_RESULT, 3);
			mEduHistoryContentText.setText(BackgroudUtil.getDegreeContent(getActivity(), mDegree));
			break;

		case REQUEST_EDUCATION:// 选择学历回调
			// 编辑标识
			if (data.hasExtra("function_mode") && data.getBooleanExtra("function_mode", false)) {
				NavigateBean degree = null;
				NavigateBean school = null;
				String college = "";

				switch (data.getIntExtra("type_name", -1)) {
				case 2://选择学历
				case 3://选择学校
					break;
				case 4://选择院系
					degree = Constants.degreeNavi;
					school = Constants.schoolNavi;
					college = Constants.collegeNavi.getName();
					mEduHistoryContentText.setText(degree != null ? degree.getName() : mEduHistoryContentText.getText());
					mSchoolContentText.setText(school != null ? school.getName() : mSchoolContentText.getText());
					mCollegeContentText.setText(college);
					// The degree bean's id is parsed as the int degree code; with no bean the old
					// code stays.
					mDegree = degree != null ? Integer.valueOf(degree.getId()) : mDegree;
					break;

				default:
					LogUtil.showE("传值格式错误");
					break;
				}
			} else {
				// Outside edit mode the shared beans replace degree and school when set; college
				// is always replaced, and is empty when none was chosen.
				NavigateBean degree = Constants.degreeNavi;
				NavigateBean school = Constants.schoolNavi;
				String college = Constants.collegeNavi != null?  Constants.collegeNavi.getName(): "";
				mEduHistoryContentText.setText(degree != null ? degree.getName() : mEduHistoryContentText.getText());
				mCollegeContentText.setText(college);
				mSchoolContentText.setText(school != null ? school.getName() : mSchoolContentText.getText());
				mDegree = degree != null ? Integer.valueOf(degree.getId()) : mDegree;
			}
			// After any education result, refresh row visibility, title colours and must-input
			// hints.
			checkEduTitleEffect();
			setEMustTextVisible();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows or hides the college row and divider from the shared flag and colours each title e
	 * when its field is empty, d when filled.
	 */
	private void checkEduTitleEffect() {
		LogUtil.showE(TAG + "---:" + Constants.enableInstitution);
		mCollegeLayout.setVisibility(Constants.enableInstitution ? View.VISIBLE : View.GONE);
		mCollegeDivider.setVisibility(Constants.enableInstitution ? View.VISIBLE : View.GONE);
		mEduHistoryTitleText.setTextColor(getResources().getColor(mDegree == -1 ? R.color.e : R.color.d));
		mSchoolTitleText.setTextColor(getResources().getColor(
				TextUtils.isEmpty(mSchoolContentText.getText()) ? R.color.e : R.color.d));
		mCollegeTitleText.setTextColor(getResources().getColor(
				TextUtils.isEmpty(mCollegeContentText.getText()) ? R.color.e : R.color.d));
		mEduTimeTitleText.setTextColor(getResources().getColor(
				TextUtils.isEmpty(mEduTimeContentText.getText()) ? R.color.e : R.color.d));
	}
	/**
	 * Work position is judged by its tag, not its text, matching what getPositionValue uploads.
	 */
	private void checkAlertEffect() {
		int red = R.color.j0;
		if (isEducationMode) {
			mEMustInput1.setTextColor(getResources().getColor(mDegree == -1 ? red : R.color.d));
			mEMustInput2.setTextColor(getResources().getColor(
					TextUtils.isEmpty(mSchoolContentText.getText()) ? red : R.color.d));
			mEMustInput3.setTextColor(getResources().getColor(
					TextUtils.isEmpty(mCollegeContentText.getText()) ? red : R.color.d));
			mEMustInput4.setTextColor(getResources().getColor(
					TextUtils.isEmpty(mEduTimeContentText.getText()) ? red : R.color.d));
		} else {
			mWMustInput1.setTextColor(getResources().getColor(
					TextUtils.isEmpty(mCompanyText.getText()) ? red : R.color.d));
			mWMustInput2.setTextColor(getResources().getColor(
					TextUtils.isEmpty((String)mPositionText.getTag()) ? red : R.color.d));
			mWMustInput3.setTextColor(getResources().getColor(
					TextUtils.isEmpty(mWorkTimeContentText.getText()) ? red : R.color.d));
		}
	}
	/**
	 * 重新设置选项效果
	 * 
	 * @param result RESULT_OK返回的数据
	 * @param holder 重置显示的item
	 * @param isPosition 是否为职位
	 */
	private void resetItemEffect(String result, ViewGroup holder, boolean isPosition) {
		// Expects title, content and must-input label as the holder's first three children; with
		// fewer children nothing changes.
		if (holder == null || holder.getChildCount() < 3) {
			return;
		}
		if (holder.getChildAt(0) instanceof TextView) {
			((TextView) holder.getChildAt(0)).setTextColor(getResources().getColor(R.color.d));
		}
		// For a position, the tag keeps the raw value and the text shows the formatted one; a
		// company gets an empty tag.
		if (holder.getChildAt(1) instanceof TextView) {
			((TextView) holder.getChildAt(1)).setText(isPosition ? BackgroudUtil.formatPosition(result) : result);
			((TextView) holder.getChildAt(1)).setTag(!isPosition ? "" : result);
		}
		if (holder.getChildAt(2) instanceof TextView) {
			((TextView) holder.getChildAt(2)).setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported to MobclickAgent together with resume and pause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		// Resets the static picker state in Constants, so the next form starts with no shared
		// beans and the college row enabled.
		clearCache();
		super.onDestroy();
	}
	private void clearCache() {
		Constants.enableInstitution = true;
		Constants.degreeNavi = null;
		Constants.schoolNavi = null;
		Constants.collegeNavi = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and makes the same DialogUtil call as the left title button; other keys
		// return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEducationMode) {
				DialogUtil.whetherShowDialog(this, orignalStr, getAllContentE());
			} else {
				DialogUtil.whetherShowDialog(this, orignalStr, getAllContentW());
			}
			result = true;
		}
		return result;
	}
	/**
	 * Field texts are joined without separators; the same string serves as the snapshot and as the
	 * value compared on save and on back.
	 */
	private String getAllContentE() {
		String content = mEduHistoryContentText.getText().toString().trim() + mSchoolContentText.getText().toString().trim()
				+ mCollegeContentText.getText().toString().trim() + mEduTimeContentText.getText().toString().trim();
		return content;
	}
	private String getAllContentW() {
		String content = mWorkTimeContentText.getText().toString().trim() + mCompanyText.getText().toString().trim()
				+ mPositionText.getText().toString().trim();
		return content;
	}
	/**
	 * Year adapter that colours the item whose index equals the value given at construction (0
	 * here, year 1900) and draws every item in sans-serif.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(SCROLL_TEXT_SIZE);
		}
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded before delegating, so configureTextView, called while the
			// superclass builds the view, knows which item it is styling.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
