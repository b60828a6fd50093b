/*
 * Shows the signed-in user's profile (photo, name, sex, area, birthday, constellation, education
 * and work history) and opens the screens or dialogs that edit each item. initView draws the area
 * and birthday cached in shared preferences, then posts a sync request. On success parserBean
 * stores the server's values in preferences and redraws; on failure initLocalData rebuilds from
 * the local database. Birthday and its flag live in preferences under keys prefixed with the user
 * id, and a new pick is saved there only after the server accepts it. A new photo goes camera or
 * gallery, then crop, then postIcon's upload, with each step returning through onActivityResult.
 */
package com.cloud.addressbook.modle.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax.OnAsyncEndListener;
import com.cloud.addressbook.afinal.async.util.AsyncAjax.OnBackGroundDataListener;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.SyncUserDetailParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.dialog.BottomDialog.OnBottomButtonClick;
import com.cloud.addressbook.dialog.BottomStyleDialog;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.History;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.modle.mine.background.AddEducationOrWorkingHistoryActivity;
import com.cloud.addressbook.modle.mine.background.BackGroudInfoMangeActivity;
import com.cloud.addressbook.modle.mine.background.BackGroundInfoSelectActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.SortUserEW;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.lunarsolar.Constellation;
import com.cloud.addressbook.util.lunarsolar.LunarSolarStringUtil;
import com.cloud.addressbook.util.lunarsolar.LunarView;
import com.cloud.addressbook.util.lunarsolar.LunarView.OnDateSelect;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own rows and for the photo-source dialog, whose button
 * positions arrive in onButtonClick.
 */
public class PersonDetailActivity extends BaseTitleActivity implements
		OnClickListener, OnBottomButtonClick {
	/**
	 * Used as the page name for MobclickAgent page tracking, opened in onResume and closed in
	 * onPause.
	 */
	protected static final String TAG = PersonDetailActivity.class
			.getSimpleName();
	private RelativeLayout mIconlayout;
	private BottomDialog mBottomDialog;
	private TextView mUserName;
	private FinalDb mFinalDb;
	private LinearLayout mBackgroundLayout;
	private TextView mQQView;
	private TextView mBackgroundView;
	private TextView mIconView;
	private TextView mSexView;
	/**
	 * Filled from the to_complete string resource in initData; initBirthday shows it in the
	 * birthday and constellation fields when no birthday is stored.
	 */
	private String toComplete;
	private LinearLayout mAddEducationLayout;
	private LinearLayout mAddWorkBackgroundLayout;
	private RelativeLayout mNameLayout;
	private Intent mOutIntent;
	private RelativeLayout mSexLayout;
	/**
	 * Its returned results are handled in onActivityResult under request codes 300, 301 and 302.
	 */
	private PictureCutUtil mPictureCutUtil;
	/**
	 * Holds the server's labels after a sync or the sorted database rows after a failed one, and
	 * is passed to TagManagerActivity.
	 */
	private ArrayList<UserTagBean> mTagBeans;
	private RelativeLayout mQRLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mWeChatLayout;
	private LinearLayout mQQLayout;
	private LinearLayout mAddressLayout;
	private RelativeLayout mMobilePhoneLayout;
	private BottomStyleDialog mBottomBirthdayDialog;
	private LinearLayout mAreaLayout;
	private TextView mEmailText;
	private TextView mAddressTextView;
	private TextView mAreaText;
	private TextView mMobilePhoneText;
	private BackgroudUtil mBackgroundUtil;
	private ImageView mQRCodeView;
	private LinearLayout mBirthdayLayout;
	private TextView mBirthdayTextView;
	private LinearLayout mConstellationLayout;
	private TextView mConstellationText;
	private FinalBitmap mBitmap;
	private TextView mWeichat;
	private ScrollView mContentScroll;
	private LunarView lunarView;
	/**
	 * Computed in onSelect and written to preferences only when the edit request succeeds.
	 */
	private int mBirthdayflag;

	private SyncUserDetailParser mSyncUserDetailParser;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.person_detail_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		this.setBaseTitle(R.string.my_information);
		mBottomDialog = new BottomDialog(getActivity());
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		mIconView = (TextView) findViewById(R.id.icon_tv);

		// The order of these buttons gives the positions onButtonClick receives: position 0 calls
		// takePicture and position 1 startIntentPicture.
		mBottomDialog.addButtons(R.string.select_in_camera,
				R.string.select_in_piture);
		mNameLayout = (RelativeLayout) this.findViewById(R.id.name_layout);
		mIconlayout = (RelativeLayout) this.findViewById(R.id.icon_layout);
		mBirthdayTextView = (TextView) findViewById(R.id.birthday_text);
		mBirthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		mQRLayout = (RelativeLayout) this.findViewById(R.id.qr_code_layout);
		mEmailLayout = (LinearLayout) this.findViewById(R.id.email_layout);
		mWeChatLayout = (LinearLayout) this.findViewById(R.id.wechat_layout);
		mQQLayout = (LinearLayout) this.findViewById(R.id.qq_layout);
		mAreaLayout = (LinearLayout) this.findViewById(R.id.area_layout);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		mSexLayout = (RelativeLayout) this.findViewById(R.id.sex_layout);
		mMobilePhoneLayout = (RelativeLayout) this
				.findViewById(R.id.mobile_phone_layout);

		mBackgroundView = (TextView) this.findViewById(R.id.edit_backgroud);
		mBackgroundLayout = (LinearLayout) this
				.findViewById(R.id.edit_backgroud_layout);
		mQQView = (TextView) this.findViewById(R.id.oicq_text);
		mSexView = (TextView) this.findViewById(R.id.sex_text);
		mUserName = (TextView) this.findViewById(R.id.user_name);
		mEmailText = (TextView) this.findViewById(R.id.email_text);
		mAddressTextView = (TextView) this.findViewById(R.id.address_text);
		mAreaText = (TextView) this.findViewById(R.id.area_text);
		mMobilePhoneText = (TextView) this.findViewById(R.id.mobile_text);
		mPictureCutUtil = new PictureCutUtil(getActivity());
		mBackgroundUtil = new BackgroudUtil();
		mQRCodeView = (ImageView) this.findViewById(R.id.qr_code);
		mConstellationText = (TextView) this
				.findViewById(R.id.constellation_text);
		mWeichat = (TextView) this.findViewById(R.id.weichat_text);
		mContentScroll = (ScrollView) this.findViewById(R.id.content_holder);

		// The picker layout is wrapped by LunarView here and later placed into the birthday bottom
		// dialog, so both share one view.
		View view = View.inflate(getActivity(), R.layout.time_select_layout,
				null);
		lunarView = new LunarView(getActivity(), view, false, false);
		// Preselects the stored birthday and flag; prefixing the keys with user_id gives each
		// account its own values.
		lunarView.setDefaultDate(SharedPrefrenceUtil.getInstance().getString(
				SharedPrefrenceUtil.getInstance().getString("user_id")
						+ "user_birthday"), SharedPrefrenceUtil.getInstance()
				.getInt(SharedPrefrenceUtil.getInstance().getString("user_id")
						+ "user_birthflag"));
		// Sends the picked date to the edit service and leaves preferences untouched until the
		// server answers, so a failed request keeps the old stored birthday.
		lunarView.setDateSelect(new OnDateSelect() {
			@Override
			public void onSelect(final String date, boolean isLunar) {
				CommonParser commonParser = new CommonParser(getActivity());
				commonParser
						.setBackgroundDataListener(new OnBackGroundDataListener() {
							@Override
							public void onDataParser(String data) {
								// initBirthday in onAsyncEnd reads these keys back to redraw the
								// birthday and constellation text.
								SharedPrefrenceUtil.getInstance().setString(
										SharedPrefrenceUtil.getInstance()
												.getString("user_id")
												+ "user_birthday", date);
								// mBirthdayflag is assigned below before the request is posted, so
								// here it holds the flag computed for this pick.
								SharedPrefrenceUtil.getInstance()
										.setInt(SharedPrefrenceUtil
												.getInstance().getString(
														"user_id")
												+ "user_birthflag",
												mBirthdayflag);
							}
						});
				commonParser
						.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {
							@Override
							public void onAsyncEnd(String result,
									Object[] results, int tag) {
								initBirthday();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg, int tag) {
								// A rejected edit puts the picker back on the stored date and
								// flag, discarding the rejected choice.
								lunarView
										.setDefaultDate(
												SharedPrefrenceUtil
														.getInstance()
														.getString(
																SharedPrefrenceUtil
																		.getInstance()
																		.getString(
																				"user_id")
																		+ "user_birthday"),
												SharedPrefrenceUtil
														.getInstance()
														.getInt(SharedPrefrenceUtil
																.getInstance()
																.getString(
																		"user_id")
																+ "user_birthflag"));
							}
						});
				JSONObject jsonObject = new JSONObject();
				try {
					// flag: 1 for a lunar date, plus 2 when the year is hidden
					mBirthdayflag = 0;
					if (isLunar) {
						mBirthdayflag = 1;
					} else {
						mBirthdayflag = 0;
					}
					// Worked example: a lunar date with the year hidden gives 1 + 2 = 3; a solar
					// date with the year shown stays 0.
					if (lunarView.isHideYear()) {
						mBirthdayflag = mBirthdayflag + 2;
					}
					jsonObject.put("birthflag", mBirthdayflag);
					jsonObject.put("birthday", date);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request runs asynchronously, so the dialog is dismissed at once without
				// waiting for the answer.
				getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject, commonParser );
				
				// Dismissing fires the dismiss listener, which resets the picker to the still-old
				// stored values; a later successful answer moves it to the new date through
				// initBirthday.
				mBottomBirthdayDialog.dismiss();
			}
		});
		// Created after the selection listener is registered; that listener reads
		// mBottomBirthdayDialog only when a date is picked, by which time it is assigned.
		mBottomBirthdayDialog = new BottomStyleDialog(getActivity());
		mBottomBirthdayDialog.addBottomView(view);
		mBottomBirthdayDialog.setCancelable(true);
		// Every dismissal, including a cancel, resets the picker to the stored birthday so an
		// unsaved choice is not shown next time.
		mBottomBirthdayDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						lunarView.setDefaultDate(SharedPrefrenceUtil
								.getInstance().getString(
										SharedPrefrenceUtil.getInstance()
												.getString("user_id")
												+ "user_birthday"),
								SharedPrefrenceUtil
										.getInstance()
										.getInt(SharedPrefrenceUtil
												.getInstance().getString(
														"user_id")
												+ "user_birthflag"));
					}
				});
		mAddWorkBackgroundLayout = (LinearLayout) this
				.findViewById(R.id.add_workbackground_item);
		mAddEducationLayout = (LinearLayout) this
				.findViewById(R.id.add_education_item);
		mSyncUserDetailParser = new SyncUserDetailParser(getActivity());

		// onClick has no case for these two ids; initEW replaces these listeners with ones that
		// open the add-history screen when a list is empty.
		mAddEducationLayout.setOnClickListener(this);
		mAddWorkBackgroundLayout.setOnClickListener(this);
		mBackgroundLayout.setOnClickListener(this);
		mBirthdayLayout.setOnClickListener(this);
		// Shows the cached area first; parserBean overwrites it with the server value when the
		// sync succeeds.
		String area = SharedPrefrenceUtil.getInstance().getString("user_area");
		mAreaText.setText(area);
		// Draws the birthday from cached preferences so the field is filled before the sync
		// returns.
		this.initBirthday();
		// Must run before the post below, because it attaches the listener that receives the sync
		// result.
		bindListener();

		// The sync request carries no body; its result arrives in the listener set in
		// bindListener.
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_DETAIL_SYNC,
				null, mSyncUserDetailParser);
	}

	private void bindListener() {
		mAreaLayout.setOnClickListener(this);
		mQQLayout.setOnClickListener(this);
		mQRLayout.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mWeChatLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mBackgroundView.setOnClickListener(this);
		mIconlayout.setOnClickListener(this);
		mMobilePhoneLayout.setOnClickListener(this);

		mBottomDialog.setOnBottomButtonClick(this);
		
		//加载网络、失败加载数据库
		mSyncUserDetailParser
				.setOnAsyncEndListener(new OnAsyncEndListener<UserBean, Object>() {
					@Override
					public void onAsyncEnd(UserBean result, Object[] results,
							int tag) {
						parserBean(result);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						// Closes the progress dialog before falling back, since no data arrived to
						// close it.
						getDialog().dismiss();
						initLocalData();
					}
				});

		mIconView.setOnClickListener(this);
	}

	/**
	 * Rebuilds the screen from the local database: name, sex and photo from preferences, tags
	 * sorted by ListSort, then education and work rows.
	 */
	private void initLocalData() {
		initData();
		mTagBeans = mFinalDb.findAll(UserTagBean.class);
		ListSort.sortTagList(mTagBeans);
		ArrayList<UserEducationBean> educationBeans = mFinalDb
				.findAll(UserEducationBean.class);
		ArrayList<UserWorkingBean> userWorkingBeans = mFinalDb
				.findAll(UserWorkingBean.class);
		initEW(educationBeans, userWorkingBeans);
	}

	/**
	 * A null bean changes nothing, so the cached values drawn in initView stay on screen;
	 * otherwise the server fields go to preferences first, because initData and initBirthday read
	 * them back from there.
	 */
	private void parserBean(UserBean userBean) {
		if (userBean != null) {
			SharedPrefrenceUtil.getInstance().setString(
					SharedPrefrenceUtil.getInstance().getString("user_id")
							+ "user_birthday", userBean.getBirthday());
			SharedPrefrenceUtil.getInstance().setInt(
					SharedPrefrenceUtil.getInstance().getString("user_id")
							+ "user_birthflag", userBean.getBirthflag());
			SharedPrefrenceUtil.getInstance().setString("user_company",
					userBean.getCompany());
			SharedPrefrenceUtil.getInstance().setString("user_short_company",
					userBean.getShortCompany());
			SharedPrefrenceUtil.getInstance().setString("user_position",
					userBean.getPosition());
			SharedPrefrenceUtil.getInstance().setInt("user_photo_color",
					userBean.getColor(false));
			mTagBeans = userBean.getLabels();
			if (userBean.getSex() == 1) {
				mSexView.setText(R.string.men);
			} else {
				mSexView.setText(R.string.women);
			}
			mAreaText.setText(userBean.getArea());
			// Copies the top-level mobile number into the bean's mobile info object.
			userBean.getMobileinfo().setPhone(userBean.getMobile());
			initData();
			initBirthday();
			initEW(userBean.getEducations(), userBean.getJobs());
		}
	}

	/**
	 * Used after the history screens return OK, when the database holds the updated rows.
	 */
	private void findEWInDb() {
		initEW(mFinalDb.findAll(UserEducationBean.class),
				mFinalDb.findAll(UserWorkingBean.class));
	}

	/**
	 * Merges both lists into one sorted column of rows; each empty list instead shows its add row.
	 * The add row launches AddEducationOrWorkingHistoryActivity with request code 179 for
	 * education or 180 for work, telling it which lists are empty; both codes reload from the
	 * database in onActivityResult.
	 */
	private void initEW(final List<UserEducationBean> educationBeans,
			final List<UserWorkingBean> jobBeans) {

		List<History> allList = new ArrayList<History>();
		if (educationBeans == null || educationBeans.isEmpty()) {
			mAddEducationLayout.setVisibility(View.VISIBLE);
			mAddEducationLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							AddEducationOrWorkingHistoryActivity.class);
					intent.putExtra("function_mode", false);
					// Captured by the listener, so the empty flag reflects the lists as they were
					// when initEW ran, not when the row is tapped.
					if (jobBeans != null && jobBeans.size() > 0) {
						intent.putExtra("user_work_empty", false);
					} else {
						intent.putExtra("user_work_empty", true);
					}
					intent.putExtra("user_education_empty", true);
					intent.putExtra(getIntentTag(), 179);
					startActivityForResult(intent, 179);
				}
			});
		} else {
			mAddEducationLayout.setVisibility(View.GONE);
			allList.addAll(educationBeans);
		}
		if (jobBeans == null || jobBeans.isEmpty()) {
			mAddWorkBackgroundLayout.setVisibility(View.VISIBLE);
			mAddWorkBackgroundLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							AddEducationOrWorkingHistoryActivity.class);
					if (educationBeans != null && educationBeans.size() > 0) {
						intent.putExtra("user_education_empty", false);
					} else {
						intent.putExtra("user_education_empty", true);
					}
					intent.putExtra("user_work_empty", true);
					intent.putExtra("function_mode", false);
					intent.putExtra(getIntentTag(), 180);
					startActivityForResult(intent, 180);
				}
			});
		} else {
			mAddWorkBackgroundLayout.setVisibility(View.GONE);
			allList.addAll(jobBeans);
		}
		// Clears rows from a previous call so repeated syncs or reloads do not duplicate entries.
		mBackgroundLayout.removeAllViews();
		// Only when both lists are empty is child 1 of the work add row made visible here.
		if (allList.isEmpty()) {
			if (jobBeans == null || jobBeans.isEmpty()) {
				if (educationBeans == null || educationBeans.isEmpty()) {
					mAddWorkBackgroundLayout.getChildAt(1).setVisibility(
							View.VISIBLE);
				}
			}
		} else {
			// SortUserEW orders education and work entries together, so the two kinds interleave
			// in one column.
			Collections.sort(allList, new SortUserEW());
			for (int i = 0; i < allList.size(); i++) {
				final History historyBean = allList.get(i);
				View view = View.inflate(getActivity(),
						R.layout.education_woking_item_on_detail_layout, null);
				TextView name = (TextView) view.findViewById(R.id.title);
				TextView time = (TextView) view.findViewById(R.id.time);
				TextView content = (TextView) view.findViewById(R.id.content);
				View divider_v = view.findViewById(R.id.divider_v);

				// Only these two History types get text; any other type is added as an inflated
				// row with its views left unset.
				if (historyBean instanceof UserWorkingBean) {
					UserWorkingBean uwb = (UserWorkingBean) historyBean;
					name.setText(uwb.getCompany());
					content.setText(BackgroudUtil.formatPosition(uwb
							.getPosition()));
					time.setText(DateUtil.formatTimeWithYear(uwb.getBtime())
							+ " ~ "
							+ DateUtil.formatTimeWithYear(uwb.getEtime()));
				} else if (historyBean instanceof UserEducationBean) {
					UserEducationBean ueb = (UserEducationBean) historyBean;
					name.setText(ueb.getInstitution());
					// An empty profession becomes an empty string, so the content reads as just
					// the bracketed degree.
					String s = (TextUtils.isEmpty(ueb.getProfession())) ? ""
							: ueb.getProfession();
					content.setText(s + "["
							+ BackgroudUtil.getDegreeContent(getActivity(), ueb.getDegree()) + "]");
					time.setText(DateUtil.formatTimeWithYear(ueb.getBtime())
							+ " ~ "
							+ DateUtil.formatTimeWithYear(ueb.getEtime()));
				}
				mAddEducationLayout.getChildAt(1).setVisibility(
						isListEmpty(educationBeans) ? View.VISIBLE : View.GONE);
				mAddWorkBackgroundLayout.getChildAt(1).setVisibility(
						isListEmpty(jobBeans) ? View.VISIBLE : View.GONE);
				// Hides the divider only under the last row: with 3 rows, i = 0 and 1 show it and
				// i = 2 hides it.
				divider_v.setVisibility((i != allList.size() - 1) ? View.VISIBLE
						: View.GONE);
				mBackgroundLayout.addView(view);
			}
		}
		mContentScroll.invalidate();
	}

	/**
	 * Treats null the same as an empty list.
	 */
	private boolean isListEmpty(List<?> list) {
		return (list == null || list.isEmpty()) ? true : false;
	}

	/**
	 * Redraws the birthday and constellation from preferences; with no stored birthday both fields
	 * show the to_complete text and the picker is left unchanged.
	 */
	private void initBirthday() {
		String birthday = SharedPrefrenceUtil.getInstance().getString(
				SharedPrefrenceUtil.getInstance().getString("user_id")
						+ "user_birthday");
		if (TextUtils.isEmpty(birthday)) {
			mBirthdayTextView.setText(toComplete);
			mConstellationText.setText(toComplete);
		} else {
			int flag = SharedPrefrenceUtil.getInstance().getInt(
					SharedPrefrenceUtil.getInstance().getString("user_id")
							+ "user_birthflag");
			// Writes the flag just read back under the same key.
			SharedPrefrenceUtil.getInstance().setInt(
					SharedPrefrenceUtil.getInstance().getString("user_id")
							+ "user_birthflag", flag);
			boolean[] bs = CheckUtil.checkDetailMask(flag);
			// Example: "1990-05-20" splits into three parts and passes 5 and 20; "05-20" splits
			// into two and passes 5 and 20. A single part leaves the constellation text unchanged,
			// and a non-numeric part makes Integer.valueOf throw NumberFormatException.
			String[] date = birthday.split("-");
			if (date != null && date.length >= 3) {
				mConstellationText.setText(Constellation.getConstellation(
						Integer.valueOf(date[1]), Integer.valueOf(date[2])));
			} else if (date.length == 2) {
				mConstellationText.setText(Constellation.getConstellation(
						Integer.valueOf(date[0]), Integer.valueOf(date[1])));
			}
			// Four cases: bs[0] puts the lunar form first and bs[1] drops the bracketed other
			// form. When both are false, the solar date is followed by the lunar date without its
			// year.
			if (bs[0]) {
				if (bs[1]) {
					mBirthdayTextView.setText(LunarSolarStringUtil.getLunar(
							birthday, flag));
				} else {
					mBirthdayTextView.setText(LunarSolarStringUtil.getLunar(
							birthday, flag)
							+ "("
							+ LunarSolarStringUtil.getSolar(birthday, flag)
							+ ")");
				}
			} else {
				if (bs[1]) {
					mBirthdayTextView.setText(LunarSolarStringUtil.getSolar(
							birthday, flag));
				} else {
					mBirthdayTextView.setText(LunarSolarStringUtil.getSolar(
							birthday, flag)
							+ "("
							+ LunarSolarStringUtil.getWithoutYearLunar(birthday)
							+ ")");
				}
			}
			// Keeps the picker on the stored birthday after a redraw, including after a successful
			// edit.
			lunarView
					.setDefaultDate(
							SharedPrefrenceUtil.getInstance().getString(
									SharedPrefrenceUtil.getInstance()
											.getString("user_id")
											+ "user_birthday"), SharedPrefrenceUtil
									.getInstance().getInt(
											SharedPrefrenceUtil.getInstance()
													.getString("user_id")
													+ "user_birthflag"));
		}
	}

	/**
	 * Sex value 1 shows the men string; any other value, including an unset one, shows women.
	 */
	private void initData() {
		displayUserPhoto();
		if (SharedPrefrenceUtil.getInstance().getInt("user_sex") == 1) {
			mSexView.setText(R.string.men);
		} else {
			mSexView.setText(R.string.women);
		}
		toComplete = this.getResources().getString(R.string.to_complete);
		mUserName.setText(SharedPrefrenceUtil.getInstance().getString(
				"user_name"));
	}

	/**
	 * Dispatches on view id. startActivityForResult uses 178 for the background select screen and
	 * 11 for the tag manager, and 178 is handled in onActivityResult by reloading histories from
	 * the database.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_layout:
			mOutIntent = new Intent(getActivity(),
					BackGroundInfoSelectActivity.class);
			startActivityForResult(mOutIntent, 178);
			break;
		case R.id.position_layout:
			mOutIntent = new Intent(getActivity(),
					BackGroundInfoSelectActivity.class);
			startActivityForResult(mOutIntent, 178);
			break;
		case R.id.mobile_phone_layout:
			this.startIntent(PhoneManageActivity.class);
			break;
		case R.id.area_layout:
			this.startIntent(AreaActivity.class, mAreaText.getText().toString()
					.trim());
			break;
		case R.id.icon_layout:
			mBottomDialog.show();
			break;
		// With no stored icon the tap opens the photo-source dialog like the icon row does;
		// otherwise it opens UserIconActivity marked as coming from the user.
		case R.id.icon_tv: {
			String path = SharedPrefrenceUtil.getInstance().getString(
					"icon_path");
			if (TextUtils.isEmpty(path)) {
				mBottomDialog.show();
			} else {
				Intent intent = new Intent(getActivity(), UserIconActivity.class);
				intent.putExtra("from_user", true);
				startActivity(intent);
			}
			break;
		}
		case R.id.birthday_layout:
			mBottomBirthdayDialog.show();
			break;
		case R.id.edit_backgroud_layout:
		case R.id.edit_backgroud:
			this.startIntent(BackGroudInfoMangeActivity.class, 10);
			break;
		case R.id.tag_textview: {
			Intent intent = new Intent();
			intent.putExtra(getIntentValueTag(), mTagBeans);
			intent.setClass(getActivity(), TagManagerActivity.class);
			this.startActivityForResult(intent, 11);
			break;
		}
		case R.id.name_layout:
			this.startIntent(EditPersonItemLineActivity.class, 1, mUserName
					.getText().toString().trim());
			break;
		case R.id.qr_code_layout:
			this.startIntent(QRCodeActivity.class);
			break;
		}

	}

	@Override
	public void onButtonClick(int position) {
		switch (position) {
		case 0:
			mPictureCutUtil.takePicture();
			break;
		case 1:
			mPictureCutUtil.startIntentPicture();
			break;
		}
	}

	/**
	 * Only RESULT_OK results are acted on; codes 1 to 9 refresh the name, sex and photo from
	 * preferences, while 10, 178, 179 and 180 reload history rows from the database.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (data != null) {
			uri = data.getData();
		}
		if (resultCode == RESULT_OK) {
			// Marks this screen's own result as OK so the screen that started it can tell
			// something may have changed.
			this.setResult(RESULT_OK);
			switch (requestCode) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				initData();
				break;
			case 179:
			case 180:
			case 10:
				findEWInDb();
				resetDefaultHistory();
				mContentScroll.invalidate();
				break;
			case 178:
				findEWInDb();
				resetDefaultHistory();
				mContentScroll.invalidate();
				break;
			case 300:
				mPictureCutUtil.cropImage();
				break;
			case 301:
				// If the crop returned no Uri, the cropped file is read from the path
				// PictureCutUtil keeps; otherwise the Uri is resolved to a file path. Either way
				// the file is decoded, uploaded and then passed to deleteCutpic.
				String path = "";
				Uri result = data != null ? data.getData() : null;
				if (result == null) {
					path = mPictureCutUtil.getIconFilePath();
					Bitmap sourceBitmap = ImageUtil.filePathToBitmap(path, getActivity(), true);
					LogUtil.showE("cut image uri is null " + path);
					postIcon(path, sourceBitmap);
					mPictureCutUtil.deleteCutpic(path);
				} else {
					path = ImageUtil.getRealPathFromURI(result, getActivity());
					LogUtil.showE("cut image uri isn't null " + path);
					Bitmap sourceBitmap = ImageUtil.filePathToBitmap(path, getActivity(), true);
					postIcon(path, sourceBitmap);
					mPictureCutUtil.deleteCutpic(path);
				}
				break;
			case 302:
				mPictureCutUtil.cropImageUri(data.getData());
				break;
			}
		}

	}

	/**
	 * Only writes a log line.
	 */
	private void resetDefaultHistory() {
		LogUtil.showE("reset default indentity");
	}

	/**
	 * Uploads the image file as the "image" part of a multipart edit request. On success the
	 * returned image address becomes icon_path, the photo is redrawn and the IM cache owner gets
	 * the new address. A parse error is caught and printed, leaving the old icon_path; on failure
	 * a toast is shown and the current photo is redrawn.
	 */
	private void postIcon(final String path, final Bitmap photo) {
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("image", path);
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setDialogContent(R.string.photo_updata);
		commonParser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String jsonResultBean, Object[] results,
					int tag) {
				JsonResultBean resultBean = ResultUtil.parserJson(jsonResultBean);
				try {
					// The server's result field is itself a JSON string whose "image" key holds
					// the stored image address.
					JSONObject json = new JSONObject(resultBean.getResult());
					String resultImagePath = json.getString("image");
					SharedPrefrenceUtil.getInstance().setString("icon_path",
							resultImagePath);
					displayUserPhoto();
					ContactListBean contactsBean = IMCache.getInstance().getOwner(); 
					// With no cached owner, a new contact is built from preferences and registered
					// in the IM cache under the cloud_id preference.
					if (contactsBean==null) {
						contactsBean = new ContactListBean();
						contactsBean.setCid(SharedPrefrenceUtil.getInstance().getString("user_id"));
						contactsBean.setName(SharedPrefrenceUtil.getInstance().getString("user_name"));
						contactsBean.setImageUrl(resultImagePath);
						contactsBean.setColor(SharedPrefrenceUtil.getInstance().getInt("user_color"));
						IMCache.getInstance().putContact(SharedPrefrenceUtil.getInstance().getString("cloud_id"), contactsBean);
					}
					contactsBean.setImageUrl(resultImagePath);
					mPictureCutUtil.deletePic();
					// Lets the screen that opened this one know the profile changed.
					setResult(RESULT_OK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				LogUtil.showE("errorNo:" + errorNo + "---" + strMsg);
				ToastUtil.showMsg(R.string.upload_picture_faile);
				displayUserPhoto();
			}
		});
		getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_USER_INFO_EDIT,
				null, files, commonParser);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * Page timing opened here is closed in onPause under the same TAG.
	 */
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

	/**
	 * Redraws the round avatar from icon_path. With no path the text view shows the last character
	 * of the user name over a background colour taken from the user_color preference through
	 * ColorUtil. With a path the text is cleared and FinalBitmap loads the image, falling back to
	 * that character.
	 */
	private void displayUserPhoto() {
		String imagePath = SharedPrefrenceUtil.getInstance().getString(
				"icon_path");
		// A new FinalBitmap instance is created on every redraw and kept in mBitmap.
		mBitmap = FinalBitmap.create(getActivity());
		BitmapDisplayConfig config = new BitmapDisplayConfig(getActivity());
		String name = SharedPrefrenceUtil.getInstance().getString("user_name");
		mIconView.setText((TextUtils.isEmpty(imagePath)) ? String
				.valueOf(CheckUtil.getLastChar(name)) : "");
		config.setRoundIcon(true);
		config.setRoundBorder(true);
		int color = SharedPrefrenceUtil.getInstance().getInt("user_color");
		config.setDefaultContentColor(getResources().getColor(
				ColorUtil.getPhotoBgColor(color)));
		mBitmap.displayDefaultBackground(mIconView, imagePath,
				String.valueOf(CheckUtil.getLastChar(name)), config);
	}
}
