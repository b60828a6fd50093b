/*
 * Scores the health of the user's address book out of 100 and shows each factor as a row that
 * opens a screen to deal with it. A check spins the outer circle and counts duplicate device
 * contacts into preferences on a background task. calculateHealthPoint then deducts points for a
 * disabled phone block, a pending blacklist update, cloud conflicts, duplicates, unequal device
 * and cloud counts and a missing backup, and saves the score as "health_point". LevelCheckTask
 * counts the displayed number down from 100 to that score, after which refreshIcons redraws the
 * rows and the progress wheel draws the final arc. isLock blocks row clicks and the back key while
 * a check runs or a dialog is open.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.SyncContactToServerParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.HealthItem;
import com.cloud.addressbook.modle.discovery.backup.BackupManageActivity;
import com.cloud.addressbook.modle.mine.BindEmailActivity;
import com.cloud.addressbook.modle.mine.MergeDeviceContactListActivity;
import com.cloud.addressbook.modle.mine.ServerConflictedListActivity;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.ProgressWheel;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactsDocterNActivity extends BaseTitleActivity implements
		View.OnClickListener {
	protected static final String TAG = ContactsDocterNActivity.class
			.getSimpleName();
	/**
	 * Deductions used by calculateHealthPoint. Their largest values add up to exactly the maximum:
	 * 10 for the block, 3 for an update, 36 for conflicts, 36 for duplicates, 9 for sync and 6 for
	 * backup make 100, so a score there stays between 0 and 100. MAIL_POINT is deducted only in
	 * refreshBlockAndMail.
	 */
	private static final int ENABLE_BLOCK_POINT = 10;
	private static final int SYNC_CONTACTS_POINT = 9;
	private static final int RESTORE_CONTACTS_POINT = 6;
	private static final int SINGLE_DUPLICATE_POINT = 6;
	private static final int MAX_DUPLICATE_POINT = 36;
	private static final int SINGLE_CONFLICT_POINT = 6;
	private static final int MAX_CONFLICT_POINT = 36;
	private static final int MAIL_POINT = 11;
	private static final int BLOCK_UPDATE_POINT = 3;
	private static final int MAX_POINT = 100;
	/**
	 * Milliseconds LevelCheckTask sleeps before each step of the countdown. A score of 70 takes 31
	 * steps, about 930 ms.
	 */
	private static final int REST_GAP = 30;

	/**
	 * Upper bounds of the colour bands in adjustBGColor: 0 to 69 is red, 70 to 89 is yellow, 90 to
	 * 100 is the normal header colour.
	 */
	private static final int PERFECT_LV = 100;
	private static final int GOOD_LV = 99;
	private static final int UNSAFE_LV = 89;
	private static final int DANGER_LV = 69;

	/**
	 * Ids that getNotifyDialog switches on to pick the dialog text and its right button label.
	 */
	private static final int DIALOG_FIRST_SCAN = 0;
	private static final int DIALOG_RESCAN_WITH_VALUE = 1;
	private static final int DIALOG_RESCAN_BOTTOM = 2;

	/**
	 * Text sizes for the centre value: the larger one for a numeric score, the smaller one for the
	 * "unchecked" label.
	 */
	private static final int PONIT_T_SIZE = 36;
	private static final int TEXT_T_SIZE = 28;

	private ImageView mOuterCircle;
	private ProgressWheel mProgressW;
	private RelativeLayout mPhoneBlockHolder;
	private RelativeLayout mSafeMailHolder;
	private RelativeLayout mConflictedHolder;
	private RelativeLayout mDuplicatedHolder;
	private RelativeLayout mSyncContactHolder;
	private RelativeLayout mRestoreManageHolder;
	private TextView mHealthValueText;
	private TextView mPointUnitText;
	private TextView mStartCheckText;

	private RelativeLayout mTopLayout;
	private LinearLayout mTitleBar;
	private Button mCheckReportBtn;

	private SharedPrefrenceUtil mPrefUtil;

	/**
	 * One HealthItem per row. Each wraps the holder view it is built with, and its place in
	 * mItemHolderList sets the order in which the rows are revealed.
	 */
	private HealthItem mPhoneBlock;
	private HealthItem mConflictItem;
	private HealthItem mDuplicateItem;
	private HealthItem mSyncContact;
	private HealthItem mRestoreBackup;

	/**
	 * Status flags written by calculateHealthPoint, and for the block flag also by
	 * refreshBlockAndMail. refreshIcons only reads them, so it shows stale states unless a
	 * calculation has run first.
	 */
	private boolean unBinded;
	private boolean hasRestored;
	private boolean hasEnableBlock;
	private boolean hasSynchronized;
	private boolean hasCloudConflict;
	private boolean hasDeviceConflict;
	/**
	 * True while a check or a notify dialog is in progress. While it is set, onClick ignores every
	 * row and onKeyDown swallows the back key.
	 */
	private boolean isLock;
	/**
	 * Cleared when a check starts and set once the countdown in LevelCheckTask finishes.
	 */
	private boolean hasScan = false;

	private ArrayList<HealthItem> mItemHolderList;
	/**
	 * The device count is read from the phone. The cloud count is kept as a String because it is
	 * shown directly, passed as an intent extra, and can be overwritten by the upload response.
	 */
	private int mDeviceTotalCount;
	private String mCloudTotalCount;
	private String mBindedEmail;

	/**
	 * Sum of the conflict and duplicate deductions from the last calculateHealthPoint.
	 * refreshBlockAndMail subtracts it instead of recounting those two factors.
	 */
	private int mContactPoint;
	private int mCloudConflictNum;
	private int mDeviceConflictNum;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_doctor_n_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
	}

	/**
	 * Styles the title bar as white text and icons on the header colour, binds all views, builds
	 * the rows, then either starts a first check or redraws from stored values. initDefaulItems
	 * must run before the conflict icon is touched below, because mConflictItem is created there.
	 */
	@Override
	protected void initView() {

		findViewById(R.id.view_top_line).setVisibility(View.GONE);
		findViewById(R.id.titlebar_layout).setBackgroundResource(
				ColorUtil.getHeaderColor(-1));
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.white_left_icon);
		// setCompoundDrawables draws a drawable only within the bounds already set on it, so the
		// bounds are set to its intrinsic minimum size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight()); 
		mLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		mLeftButton.setTextColor(getResources().getColor(R.color.white));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		
		setBaseTitle(R.string.optimize_btntext);
		setLeftAndRightButtonIsVisibale(true, false);
		
		isLock = false;

		mPrefUtil = SharedPrefrenceUtil.getInstance();

		mPhoneBlockHolder = (RelativeLayout) findViewById(R.id.phone_block_holder);
		mSafeMailHolder = (RelativeLayout) findViewById(R.id.safe_mail_holder);
		mConflictedHolder = (RelativeLayout) findViewById(R.id.conflict_contact_holder);
		mDuplicatedHolder = (RelativeLayout) findViewById(R.id.duplicate_contact_holder);
		mSyncContactHolder = (RelativeLayout) findViewById(R.id.sync_contact_holder);
		mRestoreManageHolder = (RelativeLayout) findViewById(R.id.restore_manage_holder);
		mPointUnitText = (TextView) findViewById(R.id.result_unit_tv);

		mStartCheckText = (TextView) findViewById(R.id.click_check_tv);
		mProgressW = (ProgressWheel) findViewById(R.id.progress_wheel_pw);

		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout_rl);
		mTitleBar = (LinearLayout) findViewById(R.id.titlebar_layout);

		mCheckReportBtn = (Button) findViewById(R.id.check_report_btn);
		mHealthValueText = (TextView) findViewById(R.id.health_value_tv);
		mOuterCircle = (ImageView) findViewById(R.id.outer_circle_iv);
		
		
		//init the action of sync contact
		mSyncContactParser = new SyncContactToServerParser(getActivity());
		mSyncContactParser.setDialogShow(false);

		initDefaulItems();

		// When the "compare_contacts_action" preference is set, the conflict row starts with its
		// alert icon.
		if (mPrefUtil.getBoolean("compare_contacts_action")) {
			mConflictItem.getIconIv().setImageResource(
					R.drawable.alert_conflicted_icon);
		}
		initPoint();
		bindListener();

		// A stored score of zero or below starts a full check at once. This includes a genuine
		// score of 0. Any positive score is redrawn from current preferences without scanning.
		if (mPrefUtil.getInt("health_point") <= 0) {
			startHealthCheck(true);
		} else {
			refreshUIWithCurrentPoints();
		}

	}

	/**
	 * Recalculates the score from current preferences without a scan, draws the arc, sets the row
	 * icons without the staged reveal, and finally shows the number that calculateHealthPoint has
	 * just saved.
	 */
	private void refreshUIWithCurrentPoints() {
		updateProgressBarUI(calculateHealthPoint(true));
		refreshIcons(false);
		initPoint();
	}

	private SyncContactToServerParser mSyncContactParser;

	/**
	 * Goes straight to the local scan and passes true whatever fullCheck holds, so this path makes
	 * no server request.
	 */
	private void checkNewCloudContact(boolean fullCheck) {

		startScanLocal(true);

	}

	/**
	 * Posts the device contacts as JSON to the upload service. On success it takes the cloud count
	 * and the latest backup details from the parser into preferences, then runs the local scan. On
	 * failure it redraws from the last stored score instead of scanning.
	 */
	private void uploadLocalContact(JSONObject targetJSONObject) {

		mSyncContactParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<ContactListBean>, Object>() {

					@Override
					public void onAsyncEnd(ArrayList<ContactListBean> result,
							Object[] results, int tag) {

						
						// The cloud count is replaced only when the parser returns a non-empty
						// first parameter; otherwise the value from the last calculation stays.
						if(!TextUtils.isEmpty((CharSequence)mSyncContactParser.getParam(0)))
							mCloudTotalCount = mSyncContactParser.getParam(0).toString();
						
						BackupData last_bk = mSyncContactParser.getBackupData();

						// The backup time is written both as the last backup time and as the
						// backup alert time. The device backup count saved here is what
						// calculateHealthPoint later tests for hasRestored.
						if (last_bk != null) {

							mPrefUtil.setInt("user_device_bk_count",
									last_bk.getBkphonecount());
							mPrefUtil.setLong("user_last_bk_time",
									last_bk.getTime());

							// sync action will replace bk data
							mPrefUtil.setLong("user_bk_alert_time",
									last_bk.getTime());

							mPrefUtil.setInt("user_last_device_bk_contact_num",
									last_bk.getCount());

						}

						startScanLocal(true);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {

						restortLastScanResult();

					}
				});

		// The empty stream map means the request carries only the JSON body and no attached files.
		getFinalHttp().postJsonAndStream(Constants.ServiceURL.URL_COTACTS_UPLOAD,
				targetJSONObject, new HashMap<String, InputStream>(),
				mSyncContactParser);
	}

	/**
	 * Builds the upload JSON off the UI thread through postRunable, then adds the force flag and
	 * starts the upload in the callback.
	 */
	private void startUploadLocal() {
		postRunable(0, new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int tag, Object e) {
				JSONObject targetJSONObject = (JSONObject) e;

				
				try {

					int deviceBKCount = mPrefUtil
							.getInt("user_device_bk_count");
					// The force flag depends on the stored device backup count: a count of 20
					// sends 1, while 19 or no stored backups sends 0.
					targetJSONObject.put("force",
							(20 <= deviceBKCount) ? 1 : 0);

				} catch (Exception e2) {
					// If adding the flag throws, the stack trace is printed and the upload still
					// goes ahead without it.
					e2.printStackTrace();
				}

				uploadLocalContact((JSONObject) e);
			}

			@Override
			public Object runBackGround() {

				return DeviceContactUtil.prepareUploadJSON(getActivity(),
						null, true, false); // 获得本地联系人Json
			}
		});
	}

	/**
	 * Runs the duplicate count in the background when fullCheck is true, then computes the score
	 * and starts the countdown on the UI thread.
	 */
	private void startScanLocal(final boolean fullCheck) {

		new AsyncTask<Object, Integer, Integer>() {

			// Written by the duplicate callback and returned from doInBackground. It stays 0 when
			// fullCheck is false, and then app_duplicate_num keeps its previous value.
			int result = 0;

			@Override
			protected void onPreExecute() {

				// Resets every row to its clear look and hides all rows before the scan, so the
				// countdown starts from a neutral screen.
				restoreDefaultEffect();
				setLeftButtonClickAble(false);

			}

			@Override
			protected Integer doInBackground(Object... params) {

				if (fullCheck) {
					// 查询重复联系人数
					DeviceContactUtil.getInstance().duplicateProccess(
							getBaseContext(),
							new DeviceContactUtil.ProcessDuplicateDataListener() {

								@Override
								public void onProcessFinished(
										List<ConflictContactListBean> byName,
										List<ConflictContactListBean> byPhone,
										List<ConflictContactListBean> byNameAndPhone) {

									LogUtil.showE(getClass().getSimpleName()
											+ "--byPhone" + byPhone.size());
									LogUtil.showE(getClass().getSimpleName()
											+ "--byName" + byName.size());

									// Only name and phone duplicates are added; the byNameAndPhone
									// list is not counted. With 2 by phone and 3 by name the
									// stored count is 5, which later deducts min(5 × 6, 36) = 30
									// points.
									result = (byPhone.size() + byName.size());

									mPrefUtil.setInt("app_duplicate_num",
											result);
								}
							});

				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The score is calculated on the UI thread from the preferences just written, then
				// handed to LevelCheckTask to animate.
				final int currentValue = calculateHealthPoint(fullCheck);

				LevelCheckTask mLeveCheckTask = new LevelCheckTask();
				mLeveCheckTask.execute(currentValue);
			}

		}.execute();
	}

	/**
	 * Builds the five rows in a fixed order: block, sync, backup, conflict, duplicate. That order
	 * is both the reveal order and the iteration order of clearFunctionItems.
	 */
	private void initDefaulItems() {

		mItemHolderList = new ArrayList<HealthItem>();

		mPhoneBlock = new HealthItem(R.drawable.clear_phone_block_icon,
				getString(R.string.phone_block),
				getString(R.string.phone_block_description),
				getString(R.string.phone_block_enabled), mPhoneBlockHolder,
				false, getActivity());

		mSyncContact = new HealthItem(R.drawable.clear_contact_sync_icon,
				getString(R.string.import_contacts), "",
				getString(R.string.has_synchronized), 0, 0, 0, 0,
				mSyncContactHolder, false, getActivity());

		mRestoreBackup = new HealthItem(R.drawable.clear_restore_manage_icon,
				getString(R.string.backup_manage),
				getString(R.string.bk_item_desc),
				getString(R.string.bk_never_had), mRestoreManageHolder, false,
				getActivity());

		mConflictItem = new HealthItem(R.drawable.clear_conflicted_icon,
				getString(R.string.conflict_contact),
				getString(R.string.check_conflicted_desc),
				getString(R.string.no_conficted), mConflictedHolder, false,
				getActivity());

		mDuplicateItem = new HealthItem(R.drawable.clear_duplicated_icon,
				getString(R.string.duplicat_contact),
				getString(R.string.check_duplicate_desc),
				getString(R.string.no_duplicated), mDuplicatedHolder, false,
				getActivity());

		mItemHolderList.add(mPhoneBlock);
		mItemHolderList.add(mSyncContact);
		mItemHolderList.add(mRestoreBackup);
		mItemHolderList.add(mConflictItem);
		mItemHolderList.add(mDuplicateItem);

	}

	/**
	 * With animation, a background task publishes one row every 200 ms and each row becomes
	 * visible on the UI thread, so five rows take about one second. Without animation, every row
	 * is shown at once.
	 */
	private void showCheckListItems(final boolean animationEnable) {
		if (animationEnable) {

			new AsyncTask<HealthItem, HealthItem, Integer>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

				}

				@Override
				protected Integer doInBackground(HealthItem... params) {
					// With no list built yet, nothing is published and no row changes.
					if (mItemHolderList != null) {
						for (int i = 0; i < mItemHolderList.size(); i++) {
							publishProgress(mItemHolderList.get(i));
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						return null;
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(HealthItem... values) {
					super.onProgressUpdate(values);
					if (values == null || values[0] == null) {
						return;
					}
					LogUtil.showI("ContactsDocterNActivity---:" + values[0]);
					values[0].getHolder().setVisibility(View.VISIBLE);

				}

			}.execute();

		} else {
			for (int i = 0; i < mItemHolderList.size(); i++) {
				mItemHolderList.get(i).getHolder().setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Used after a failed upload. When a positive score is stored, it recalculates from
	 * preferences without scanning and redraws the rows with the staged reveal; otherwise it
	 * changes nothing.
	 */
	private void restortLastScanResult() {

		int lhp = getHealthPoint();

		if (lhp > 0) {
			int hp = calculateHealthPoint(false);
			refreshIcons(true);
		}

	}

	/**
	 * Locks the screen as soon as the dialog is built, and returns it without showing it. The
	 * right button starts a full check, which keeps the lock. The left button only releases the
	 * lock.
	 */
	private NotifyDialog getNotifyDialog(int dialogId) {

		isLock = true;
		NotifyDialog nDialog = new NotifyDialog(getActivity());

		switch (dialogId) {
		case DIALOG_FIRST_SCAN:
			nDialog.setDialogContent(getString(R.string.health_scan_hint));
			nDialog.setRightButtonText(getString(R.string.health_scan_now));
			break;
		case DIALOG_RESCAN_WITH_VALUE:
			// This text is formatted with the score currently stored in preferences.
			nDialog.setDialogContent(getString(
					R.string.last_scan_hint_with_value,
					getHealthPoint()));
			nDialog.setRightButtonText(getString(R.string.recheck));
			break;
		case DIALOG_RESCAN_BOTTOM:
			nDialog.setDialogContent(getString(R.string.last_scan_hint));
			nDialog.setRightButtonText(getString(R.string.check_now));
			break;
		default:
			break;
		}

		nDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				startHealthCheck(true);
			}

			@Override
			public void onLeftDialogButtonClick() {
				isLock = false;
			}
		});

		return nDialog;

	}

	/**
	 * Shows the stored score, or the "unchecked" label at the smaller size when the stored value
	 * is negative, then sets the background band for that value.
	 */
	private void initPoint() {

		int rhp = getHealthPoint();

		mHealthValueText
				.setText(rhp < 0 ? getString(R.string.unchecked) : String
						.valueOf(rhp));
		mHealthValueText.setTextSize(rhp < 0 ? TEXT_T_SIZE : PONIT_T_SIZE);

		adjustBGColor(rhp);

	}

	/**
	 * Every row holder and the start and report controls route to onClick, which decides by view
	 * id.
	 */
	private void bindListener() {
		mPhoneBlockHolder.setOnClickListener(this);
		mStartCheckText.setOnClickListener(this);
		mSafeMailHolder.setOnClickListener(this);
		mConflictedHolder.setOnClickListener(this);
		mDuplicatedHolder.setOnClickListener(this);
		mCheckReportBtn.setOnClickListener(this);
		mSyncContactHolder.setOnClickListener(this);
		mRestoreManageHolder.setOnClickListener(this);
	}

	/**
	 * Starts the spin and hides the arc, then locks the screen and the left button before the
	 * asynchronous scan begins. The check time is stored in milliseconds since the epoch.
	 */
	private void startHealthCheck(boolean allScan) {
		startRotateAnime(0);
		mProgressW.setVisibility(View.INVISIBLE);
		hasScan = false;
		isLock = true;
		setLeftButtonClickAble(false);

		mStartCheckText.setText(getString(R.string.checking));

		checkNewCloudContact(allScan);
		mPrefUtil.setLong("health_check_time", System.currentTimeMillis());
	}

	/**
	 * Examples: 65 gives red, 80 gives yellow, and both 95 and 100 give the normal colour. A
	 * negative value such as -1 matches no band and leaves the current colours unchanged.
	 */
	private void adjustBGColor(int point) {
		if (point >= 0 && point <= DANGER_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.alert_red));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.alert_red));

		} else if (DANGER_LV < point && point <= UNSAFE_LV) {

			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.alert_yellow));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.alert_yellow));

		} else if (UNSAFE_LV < point && point <= GOOD_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.c1));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.c1));
		} else if (point == PERFECT_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.c1));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.c1));
		}

	}

	/**
	 * Returns every row to its clear icon, default text and colour. It also zeroes the dealt-with
	 * counters, so onActivityResult reports only items handled since this check started.
	 */
	private void restoreDefaultEffect() {

		mTopLayout
				.setBackgroundColor(getResources().getColor(R.color.c1));
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.c1));
		mPhoneBlock.getIconIv().setImageResource(
				R.drawable.clear_phone_block_icon);
		mSyncContact.getIconIv().setImageResource(
				R.drawable.clear_contact_sync_icon);
		mConflictItem.getIconIv()
				.setImageResource(R.drawable.clear_conflicted_icon);
		mDuplicateItem.getIconIv().setImageResource(
				R.drawable.clear_duplicated_icon);
		mRestoreBackup.getIconIv().setImageResource(
				R.drawable.clear_restore_manage_icon);
		mPhoneBlock.getDescTv().setText(
				getString(R.string.phone_block_description));
		mConflictItem.getDescTv().setText(
				getString(R.string.conflicted_contacts_description));
		mDuplicateItem.getDescTv().setText(
				getString(R.string.duplicated_contacts_description));
		mRestoreBackup.getDescTv().setText(getString(R.string.bk_item_desc));
		mPhoneBlock.getDescTv().setTextColor(getResources().getColor(R.color.t));
		mConflictItem.getDescTv().setTextColor(getResources().getColor(R.color.t));
		mDuplicateItem.getDescTv() .setTextColor(getResources().getColor(R.color.t));
		mRestoreBackup.getDescTv().setTextColor(getResources().getColor(R.color.t));
		mPhoneBlockHolder.setEnabled(true);
		mConflictedHolder.setEnabled(true);
		mDuplicatedHolder.setEnabled(true);
		// These counters are the ones the conflict and duplicate screens' results are read from in
		// onActivityResult.
		mPrefUtil.setInt("cloud_conflict_dealed_num", 0);
		mPrefUtil.setInt("app_duplicate_dealed_num", 0);
		mPointUnitText.setVisibility(View.INVISIBLE);
		clearFunctionItems();

		mCheckReportBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets every row to GONE so showCheckListItems can reveal them again.
	 */
	private void clearFunctionItems() {
		for (int i = 0; i < mItemHolderList.size(); i++) {
			mItemHolderList.get(i).getHolder().setVisibility(View.GONE);

		}
	}

	/**
	 * Stops and hides the spinning circle, then converts the score to degrees of arc. A score of
	 * 75 gives 75 / 100 × 360 = 270.
	 */
	private void updateProgressBarUI(final int healthPoint) {
		mOuterCircle.clearAnimation();
		mOuterCircle.setVisibility(View.INVISIBLE);
		final double totalPercent = (healthPoint / (double) MAX_POINT) * 360.0;
		if (mProgressW.getVisibility() != View.VISIBLE) {
			mProgressW.setVisibility(View.VISIBLE);
		}
		mProgressW.setRimAlpha(26);
		mProgressW.setContourAlpha(26);

		mProgressW.setProgress((int) (totalPercent));

	}

	/**
	 * Redraws each row from the status flags and counts of the last calculation. It ends by
	 * re-enabling the left button, resetting the start text, and revealing the rows, animated when
	 * withAnimation is true.
	 */
	private void refreshIcons(boolean withAnimation) {

		// phone_block
		int blockNumbers = mPrefUtil.getInt("evil_phone_numbers");
		// With the block enabled, the description highlights the stored count of blocked numbers;
		// otherwise it shows the generic description.
		mPhoneBlock.getIconIv().setImageResource(
				hasEnableBlock ? R.drawable.clear_phone_block_icon
						: R.drawable.alert_phone_block_icon);
		mPhoneBlock
				.getDescTv()
				.setText(
						hasEnableBlock ? CommEffectUtil
								.highLightFirstString(String
										.valueOf(blockNumbers), getString(
										R.string.recognize_block_number,
										String.valueOf(blockNumbers)),
										getResources().getColor(
												R.color.c1),
										getActivity())
								: getString(R.string.phone_block_description));
		mPhoneBlock
				.getStatusTv()
				.setText(
						getString(hasEnableBlock ? (Constants.HAS_NEW_BLACKNUM_LIST ? R.string.phone_block_need_update
								: R.string.phone_block_enabled)
								: R.string.phone_block_disabled));

		// The block row shows the alert marker unless blocking is enabled and no blacklist update
		// is pending.
		checkAlertIcon(mPhoneBlock.getStatusTv(), hasEnableBlock
				&& !Constants.HAS_NEW_BLACKNUM_LIST ? false : true, true);

		// has_synchronized
		mSyncContact.getIconIv().setImageResource(
				hasSynchronized ? R.drawable.clear_contact_sync_icon
						: R.drawable.alert_contact_sync_icon);
		// The device and cloud counts sit side by side. Their icons and colours switch between the
		// clear and changed versions together.
		mSyncContact.getDescLeftTv().setText(String.valueOf(mDeviceTotalCount));
		mSyncContact.getDescRightTv().setText(mCloudTotalCount);
		mSyncContact.setDescTextDrawable(
				getActivity(),
				hasSynchronized ? R.drawable.local_clear_icon
						: R.drawable.local_changed_icon,
				mSyncContact.getDescLeftTv());
		mSyncContact.getDescLeftTv().setTextColor(
				getResources().getColor(
						hasSynchronized ? R.color.c8 : R.color.f0));

		mSyncContact.setDescTextDrawable(
				getActivity(),
				hasSynchronized ? R.drawable.cloud_clear_icon
						: R.drawable.cloud_changed_icon,
				mSyncContact.getDescRightTv());
		mSyncContact.getDescRightTv().setTextColor(
				getResources().getColor(
						hasSynchronized ? R.color.c8 : R.color.f0));
		mSyncContact.getStatusTv().setText(
				getString(hasSynchronized ? R.string.has_synchronized
						: R.string.unsynchronized));
		checkAlertIcon(mSyncContact.getStatusTv(), hasSynchronized ? false
				: true, true);

		// has_conficted
		mConflictItem.getIconIv().setImageResource(
				hasCloudConflict ? R.drawable.alert_conflicted_icon
						: R.drawable.clear_conflicted_icon);
		mConflictItem.getDescTv().setTextColor(
				getResources().getColor(
						hasCloudConflict ? R.color.a3 : R.color.t));
		mConflictItem.getDescTv().setText(
				hasCloudConflict ? CommEffectUtil.highLightFirstString(String
						.valueOf(mCloudConflictNum), getString(
						R.string.has_conficted_number, mCloudConflictNum),
						getResources().getColor(R.color.f0),
						getActivity()) : getString(R.string.check_conflicted_desc));
		mConflictItem.getStatusTv().setText(
				getString(hasCloudConflict ? R.string.never_dealed
						: R.string.no_conficted_status));
		checkAlertIcon(mConflictItem.getStatusTv(), hasCloudConflict, true);

		// has_duplicated
		mDuplicateItem.getIconIv().setImageResource(
				hasDeviceConflict ? R.drawable.alert_duplicated_icon
						: R.drawable.clear_duplicated_icon);
		mDuplicateItem
				.getDescTv()
				.setTextColor(
						getResources().getColor(
								hasDeviceConflict ? R.color.a3
										: R.color.t));
		mDuplicateItem
				.getDescTv()
				.setText(
						hasDeviceConflict ? CommEffectUtil
								.highLightFirstString(String
										.valueOf(mDeviceConflictNum), getString(
										R.string.has_duplicated_number,
										mDeviceConflictNum), getResources()
										.getColor(R.color.f0),
										getActivity())
								: getString(R.string.check_duplicate_desc));
		mDuplicateItem.getStatusTv().setText(
				getString(hasDeviceConflict ? R.string.never_dealed
						: R.string.no_duplicated_status));

		checkAlertIcon(mDuplicateItem.getStatusTv(), hasDeviceConflict, true);

		// has_backup
		mRestoreBackup.getIconIv().setImageResource(
				hasRestored ? R.drawable.clear_restore_manage_icon
						: R.drawable.alert_restore_manage_icon);

		// hasRestored depends only on the stored backup count. The age of the backup is checked
		// separately: 14 or more whole days since the last backup time turns the row back to an
		// alert. A backup 20 days old shows 20 highlighted in the status.
		if (hasRestored) {
			long backupTime = mPrefUtil.getLong("user_last_bk_time");
			String lastBKTime = DateUtil.transferLongToDate(
					"yyyy-MM-dd HH:mm", backupTime);

			int gap = DateUtil.getBetweenDay(new Date(backupTime), new Date());

			// Below 14 days the description highlights the backup time in the normal colour and
			// the alert marker is cleared.
			if (gap >= 14) {
				mRestoreBackup.getIconIv().setImageResource(
						R.drawable.alert_restore_manage_icon);
				mRestoreBackup.getDescTv().setText(
						CommEffectUtil.highLightFirstString(lastBKTime,
								getString(R.string.last_backup_desc, lastBKTime),
								getResources().getColor(R.color.f0),
								getActivity()));

				mRestoreBackup.getStatusTv().setText(
						CommEffectUtil.highLightFirstString(String.valueOf(gap),
								getString(R.string.no_bk_for_days, gap),
								getResources().getColor(R.color.f0),
								getActivity()));

				mRestoreBackup.getStatusTv().setTextColor(
						getResources().getColor(R.color.f0));
			} else {
				mRestoreBackup.getDescTv().setText(
						CommEffectUtil.highLightFirstString(lastBKTime,
								getString(R.string.last_backup_desc, lastBKTime),
								getResources().getColor(R.color.c1),
								getActivity()));

				mRestoreBackup.getStatusTv().setText(
						getString(R.string.has_restored));

				checkAlertIcon(mRestoreBackup.getStatusTv(), false, true);
			}

		} else {
			mRestoreBackup.getDescTv()
					.setText(getString(R.string.bk_item_desc));
			mRestoreBackup.getDescTv().setTextColor(
					getResources().getColor(R.color.t));
			mRestoreBackup.getStatusTv().setText(
					getString(R.string.never_dealed));

			checkAlertIcon(mRestoreBackup.getStatusTv(), true, true);
		}

		mOuterCircle.clearAnimation();
		setLeftButtonClickAble(true);
		mStartCheckText.setText(getString(R.string.click_to_check));
		showCheckListItems(withAnimation);

	}

	/**
	 * Puts the alert marker on the status text or removes it. When it is removed and
	 * resetTextColor is true, the text returns to the normal colour.
	 */
	private void checkAlertIcon(TextView v, boolean needAlert,
			boolean resetTextColor) {
		if (needAlert) {
			setAlertIcon(v);
		} else {
			clearAlertIcon(v, resetTextColor);

		}

	}

	/**
	 * The unsafe icon goes in the right-hand drawable slot, sized to its own bounds. Padding comes
	 * from DensityUtil.px2dip of 5, and the text turns to the alert colour.
	 */
	private void setAlertIcon(TextView tv) {
		Drawable leftDrawable = getResources().getDrawable(R.drawable.unsafe_icon);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, leftDrawable,
				null);
		tv.setCompoundDrawablePadding(DensityUtil.px2dip(
				getActivity(), 5.0F));
		tv.setTextColor(getResources().getColor(R.color.f0));
	}

	/**
	 * Removes all compound drawables. The colour is reset only when asked.
	 */
	private void clearAlertIcon(TextView tv, boolean resetTextColor) {
		tv.setCompoundDrawables(null, null, null, null);

		if (resetTextColor) {
			tv.setTextColor(getResources().getColor(R.color.c1));
		}
	}

	/**
	 * Recomputes every status flag and count and saves the score. Example: block disabled (-10),
	 * no pending update, 2 cloud conflicts (-12), 7 duplicates (42 capped to -36), equal counts,
	 * and no backups (-6) give 100 - 64 = 36.
	 */
	public int calculateHealthPoint(boolean allScan) {

		int point = 100;

		// verfy phone block set
		hasEnableBlock = DeviceContactUtil.checkLocalPhoneBlock(getActivity());
		// checkLocalPhoneBlock reads the device state here, whereas refreshBlockAndMail reads the
		// "has_evil_phone_list" preference instead.
		if (!hasEnableBlock) {
			point -= ENABLE_BLOCK_POINT;
		}
		if (Constants.HAS_NEW_BLACKNUM_LIST) {
			point -= BLOCK_UPDATE_POINT;
		}
		LogUtil.showI("ContactsDocterNActivity--phoneBlock:" + point);

		// unsync conflict num
		mCloudConflictNum = mPrefUtil.getInt("cloud_conflict_num");
		// A negative stored conflict count is treated as 0, so it neither deducts points nor
		// raises the alert.
		mCloudConflictNum = mCloudConflictNum < 0 ? 0 : mCloudConflictNum;
		if (mCloudConflictNum > 0) {
			point -= getConfictedPoint();
		}
		hasCloudConflict = mCloudConflictNum > 0;
		LogUtil.showI("ContactsDocterNActivity--cloudConflictNum:" + point);

		// unlocal duplicate num

		mDeviceConflictNum = SharedPrefrenceUtil.getInstance().getInt(
				"app_duplicate_num");
		// A duplicate count of zero or below deducts nothing and leaves hasDeviceConflict false.
		if (mDeviceConflictNum > 0) {
			point -= getDuplicatedPoint();
		}
		hasDeviceConflict = mDeviceConflictNum > 0;
		LogUtil.showI("ContactsDocterNActivity--deviceConflictNum:" + point);

		// synContact
		mDeviceTotalCount = DeviceContactUtil.getInstance()
				.getDeviceContactsCount(getActivity());

		mCloudTotalCount = String.valueOf(ContactManager.getInstance()
				.getDistinctContactCache(getActivity()));
		// The cloud count is turned into a String and parsed back to compare it with the device
		// count. Equal totals count as synchronized even if the contacts themselves differ.
		hasSynchronized = mDeviceTotalCount == Integer
				.valueOf(mCloudTotalCount);
		if (!hasSynchronized) {
			point -= SYNC_CONTACTS_POINT;
		}
		LogUtil.showI("ContactsDocterNActivity--hasSynchronized:" + point);

		// restoreBackup
		int bkLocalCount = mPrefUtil.getInt("user_device_bk_count");
		// A stored backup count of zero or below deducts the backup points.
		if (bkLocalCount <= 0) {
			point -= RESTORE_CONTACTS_POINT;
			hasRestored = false;
		} else {
			hasRestored = true;
		}
		LogUtil.showI("ContactsDocterNActivity--restoreContact:" + point);

		// Cached for refreshBlockAndMail. Each helper returns 0 when its count is 0.
		mContactPoint = getConfictedPoint() + getDuplicatedPoint();

		saveHealthPoint(point);
		return point;
	}

	/**
	 * Rescores only the block and email factors from preferences, then subtracts the cached
	 * mContactPoint. The sync and backup deductions do not apply here. Example: block off (-10),
	 * no email (-11), and cached contact points of 12 give 67, which is shown directly and saved.
	 */
	private void refreshBlockAndMail() {
		LogUtil.showI("ContactsDocterNActivity--refreshBlockAndMail!");
		int point = 100;
		hasEnableBlock = mPrefUtil.getBoolean("has_evil_phone_list");
		if (!hasEnableBlock) {
			point -= ENABLE_BLOCK_POINT;
		}
		if (Constants.HAS_NEW_BLACKNUM_LIST) {
			point -= BLOCK_UPDATE_POINT;
		}
		LogUtil.showI("ContactsDocterNActivity--phoneBlock:" + point);

		mBindedEmail = mPrefUtil.getString("user_bind_email");

		if (TextUtils.isEmpty(mBindedEmail)) {
			point -= MAIL_POINT;
		}
		LogUtil.showI("ContactsDocterNActivity--bindedEmail:" + point);

		// unBinded mirrors the email test above: it is true when no email is stored.
		unBinded = TextUtils.isEmpty(mBindedEmail);

		point -= mContactPoint;

		refreshDisplayHolder(point);

		refreshIcons(true);

		saveHealthPoint(point);
	}

	/**
	 * Six points per duplicate, capped at 36. For example, 5 gives 30, 6 gives 36, and 10 would
	 * give 60, so it is capped to 36.
	 */
	private int getDuplicatedPoint() {

		return mDeviceConflictNum * SINGLE_DUPLICATE_POINT > MAX_DUPLICATE_POINT ? MAX_DUPLICATE_POINT
				: mDeviceConflictNum * SINGLE_DUPLICATE_POINT;
	}

	/**
	 * Same rule for cloud conflicts: six points each, at most 36.
	 */
	private int getConfictedPoint() {
		return mCloudConflictNum * SINGLE_CONFLICT_POINT > MAX_CONFLICT_POINT ? MAX_CONFLICT_POINT
				: mCloudConflictNum * SINGLE_CONFLICT_POINT;
	}

	/**
	 * The score persists in preferences across launches. initView uses it to decide whether a
	 * first check is needed.
	 */
	private int getHealthPoint() {

		return mPrefUtil.getInt("health_point");
	}

	private void saveHealthPoint(int point) {

		mPrefUtil.setInt("health_point", point);

	}

	/**
	 * Loads the clockwise and counter-clockwise animations and disables the start text while
	 * either one is running, so a tap cannot restart a check mid-spin. Only the clockwise
	 * animation is started on the outer circle.
	 */
	public void startRotateAnime(int point) {

		Animation anim_cw = AnimationUtils.loadAnimation(getActivity(),
				R.anim.clock_wise_rotate_progress);
		Animation anim_ccw = AnimationUtils.loadAnimation(getActivity(),
				R.anim.counter_clock_wise_rotate_progress);

		anim_cw.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mStartCheckText.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			
			@Override
			public void onAnimationEnd(Animation animation) {
				mStartCheckText.setEnabled(true);
			}
		});

		anim_ccw.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mStartCheckText.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mStartCheckText.setEnabled(true);
			}
		});

		mOuterCircle.startAnimation(anim_cw);

	}

	
	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Reports the page start to the analytics agent under TAG; onPause reports the matching end.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

	}

	/**
	 * NEED_RESCAN is a shared static flag. Clearing it before starting the check keeps
	 * onActivityResult or a later restart from running the same rescan again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (Constants.NEED_RESCAN) {

			Constants.NEED_RESCAN = false;
			startHealthCheck(true);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);

	}

	/**
	 * Does nothing while isLock is set. Each row opens its screen for a result, so the return is
	 * handled in onActivityResult under the matching request code.
	 */
	@Override
	public void onClick(View v) {
		if (!isLock) {
			switch (v.getId()) {
			case R.id.phone_block_holder:

				Intent e = new Intent(getActivity(),
						TelphonePrevetionActivity.class);
				startActivityForResult(e, Constants.OpRequest.REQUEST_PHONE_BLOCK_LIST);

				break;
			case R.id.safe_mail_holder:

				Intent intent = new Intent(getApplicationContext(),
						BindEmailActivity.class);
				// The bound email is passed along only when one is stored.
				if (!TextUtils.isEmpty(mBindedEmail)) {

					intent.putExtra("str_value_key", mBindedEmail);
				}
				startActivityForResult(intent, Constants.OpRequest.REQUEST_SECURITY_EMIAL);
				break;
			case R.id.conflict_contact_holder:
				Intent resolveConflictIntent = new Intent(
						getApplicationContext(),
						ServerConflictedListActivity.class);
				startActivityForResult(resolveConflictIntent, Constants.OpRequest.REQUEST_CONFILCTED_CONTACT);
				break;
			case R.id.duplicate_contact_holder:

				Intent mergeContactIntent = new Intent(getApplicationContext(),
						MergeDeviceContactListActivity.class);
				startActivityForResult(mergeContactIntent, Constants.OpRequest.REQUEST_DUPLICATED_CONTACT);

				break;
			case R.id.sync_contact_holder:
				Intent syncIntent = new Intent();
				syncIntent.setClass(getApplicationContext(),
						SyncContactNActivity.class);
				// The flag extra is added only when the device and cloud counts differ. The cloud
				// count always goes along as a String.
				if (!hasSynchronized) {
					syncIntent.putExtra("entity_static_flag", true);
				}
				syncIntent
						.putExtra("str_value_key", mCloudTotalCount);
				startActivityForResult(syncIntent, Constants.OpRequest.REQUEST_SYNC_CONTACT);
				break;
			case R.id.restore_manage_holder:
				Intent backupIntent = new Intent(getActivity(),
						BackupManageActivity.class);
				startActivityForResult(backupIntent, Constants.OpRequest.REQUEST_BACKUP_CONTACT);
				break;
			case R.id.click_check_tv:
				startHealthCheck(true);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.showE("ContactsDocterNActivity---onActivityResult:RESULT_OK");

		// Cancelled results change nothing and do not trigger a rescan.
		if (resultCode == RESULT_OK) {

			// Only the duplicate and conflict screens update their rows here; the other request
			// codes fall through to the rescan test.
			switch (requestCode) {
			case Constants.OpRequest.REQUEST_DUPLICATED_CONTACT:
				mDuplicateItem.getIconIv().setImageResource(
						R.drawable.clear_duplicated_icon);
				mDuplicateItem.getDescTv().setTextColor(
						getResources().getColor(R.color.c1));
				// The dealt-with count comes from preferences and is shown as 0 when it is below
				// 1.
				int dealedDNum = mPrefUtil.getInt("app_duplicate_dealed_num");
				mDuplicateItem.getDescTv().setText(
						getString(R.string.dealed_number,
								dealedDNum < 1 ? 0 : dealedDNum));

				break;

			case Constants.OpRequest.REQUEST_CONFILCTED_CONTACT:

				mConflictItem.getIconIv().setImageResource(
						R.drawable.clear_conflicted_icon);
				mConflictItem.getDescTv().setTextColor(
						getResources().getColor(R.color.c1));
				int dealedCNum = mPrefUtil.getInt("cloud_conflict_dealed_num");
				mConflictItem.getDescTv().setText(
						getString(R.string.dealed_number,
								dealedCNum < 1 ? 0 : dealedCNum));

				break;
			default:
				break;
			}

			// A screen that changed data can set NEED_RESCAN; it is cleared first so the check
			// runs only once.
			if (Constants.NEED_RESCAN) {

				Constants.NEED_RESCAN = false;
				startHealthCheck(true);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While a check or dialog holds the lock, the back key is consumed and the activity stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isLock) {

			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Called for each countdown step, so the background band changes as the number drops past 89
	 * and 69.
	 */
	private void refreshDisplayHolder(int toPosition) {

		adjustBGColor(toPosition);
		mHealthValueText.setText(String.valueOf(toPosition));
		mHealthValueText.setTextSize(PONIT_T_SIZE);

	}

	/**
	 * Counts the displayed score down from 100 to the computed value, publishing one value every
	 * REST_GAP ms. A score of 91 publishes 100 through 91, ten steps. The lowest possible score of
	 * 0 takes 101 steps, about three seconds.
	 */
	class LevelCheckTask extends AsyncTask<Integer, Integer, Object> {

		private int points;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progressValue = values[0];
			refreshDisplayHolder(progressValue);
		}

		@Override
		protected void onPreExecute() {
			mOuterCircle.setVisibility(View.VISIBLE);
			mProgressW.setVisibility(View.INVISIBLE);
			mPointUnitText.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// Kept for onPostExecute, which draws the arc for this same score.
			points = params[0];
			for (int i = MAX_POINT; i >= points; i--) {
				try {
					Thread.sleep(REST_GAP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			refreshIcons(true);
			// The check is complete: rows are redrawn, the lock and the left button are released,
			// and the final arc replaces the spinning circle.
			hasScan = true;
			isLock = false;
			setLeftButtonClickAble(true);
			updateProgressBarUI(points);
		}

	}

}
