/*
 * Scores the address book's health out of 100, deducting points for a disabled phone block, a
 * pending blacklist update, an unbound email, cloud conflicts and device duplicates, and keeps the
 * score in preferences. A scan runs the duplicate search in a background AsyncTask and computes
 * the score. LevelCheckTask then counts the shown number down from 100 to it before refreshIcons
 * paints each row. The isLock and hasScan flags gate taps: until a scan finishes a row only
 * prompts for one. Afterwards it opens that row's screen, whose result refreshes the row text or
 * the block and mail part of the score.
 */
package com.cloud.addressbook.modle.discovery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.mine.BindEmailActivity;
import com.cloud.addressbook.modle.mine.MergeDeviceContactListActivity;
import com.cloud.addressbook.modle.mine.ServerConflictedListActivity;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 通讯录体检界面：检查号码拦截、邮箱绑定、冲突及重复联系人并计算健康分。
 * 
 */
@Deprecated
public class ContactsDocterActivity extends BaseTitleActivity implements
		View.OnClickListener {

	/**
	 * View references looked up once in initView; the methods below dereference them without null
	 * checks, so initView must have run first.
	 */
	private TextView mHealthValueText;
	private ImageView mPhoneBlockIcon;
	private ImageView mBindedMailIcon;
	private ImageView mConflictIcon;
	private ImageView mDuplicatedIcon;
	private ImageView mBlockUpdateIcon;
	private ImageView mOuterCircle;
	private ImageView mInnerCircle;

	private Button mStartButton;

	private RelativeLayout mTopLayout;
	private LinearLayout mTitleBar;

	private TextView mEnablePhoneBadge;
	private TextView mBindMailBadge;
	private TextView mPhoneBlockText;
	private TextView mSafeMailText;
	private TextView mConflictedText;
	private TextView mDuplicatedText;

	/**
	 * Tappable rows for the four checks; onClick routes on their ids, and restoreDefaultEffect
	 * re-enables them at each scan.
	 */
	private RelativeLayout mPhoneBlockHolder;
	private RelativeLayout mSafeMailHolder;
	private LinearLayout mConflictedHolder;
	private LinearLayout mDuplicatedHolder;

	/**
	 * Results of the last score computation, written by calculateHealthPoint (and, for block and
	 * mail, by refreshBlockAndMail) and read by refreshIcons to pick icons, badges and texts, so
	 * refreshIcons must run after one of those.
	 */
	private boolean hasEnableBlock;
	private boolean hasCloudConflict;
	private boolean hasDeviceConflict;
	private int mCloudConflictNum;
	private int mDeviceConflictNum;
	private String mBindedEmail;
	private boolean unBinded;

	/**
	 * Deductions from MAX_POINT; the largest possible total in calculateHealthPoint is 12 + 5 + 11
	 * + 30 + 42 = 100, so its score stays between 0 and 100.
	 */
	private static final int MAX_POINT = 100;
	private static final int MAX_CONFLICT_POINT = 30;
	/**
	 * 30 / 5 = 6 points per conflict, so five conflicts reach the 30-point cap.
	 */
	private static final int SINGLE_CONFLICT_POINT = MAX_CONFLICT_POINT / 5;
	private static final int MAX_DUPLICATE_POINT = 42;
	/**
	 * 42 / 6 = 7 points per duplicate, so six duplicates reach the 42-point cap.
	 */
	private static final int SINGLE_DUPLICATE_POINT = MAX_DUPLICATE_POINT / 6;
	private static final int MAIL_POINT = 11;
	private static final int ENABLE_BLOCK_POINT = 12;
	private static final int BLOCK_UPDATE_POINT = 5;
	/**
	 * Milliseconds LevelCheckTask sleeps before each displayed number; counting from 100 down to
	 * 58 takes 43 steps, about 1.3 seconds.
	 */
	private static final int REST_GAP = 30;
	/**
	 * Text sizes for the score label: the smaller one while the "unchecked" text is shown, the
	 * larger one for a number.
	 */
	private static final int TEXT_T_SIZE = 28;
	private static final int PONIT_T_SIZE = 36;
	protected static final String TAG = ContactsDocterActivity.class
			.getSimpleName();

	/**
	 * Conflict plus duplicate deduction from the last calculateHealthPoint, reused by
	 * refreshBlockAndMail so it can redo only the block and mail checks without re-reading those
	 * counts.
	 */
	private int mContactPoint;

	/**
	 * Dialog types for getNotifyDialog: a first-scan prompt, a re-scan confirmation quoting the
	 * stored score (from the start button), and a re-scan prompt from an item row.
	 */
	private static final int DIALOG_FIRST_SCAN = 0;
	private static final int DIALOG_RESCAN_WITH_VALUE = 1;
	private static final int DIALOG_RESCAN_BOTTOM = 2;
	/**
	 * Set only when LevelCheckTask finishes in this activity instance, so after reopening the
	 * screen the rows prompt for a scan even though a stored score is restored.
	 */
	private boolean hasScan = false;

	/**
	 * Upper bounds of the colour bands in adjustBGColor: 0–69 red, 70–89 yellow, 90–99 and 100
	 * colour c1.
	 */
	private static final int DANGER_LV = 69;
	private static final int UNSAFE_LV = 89;
	private static final int GOOD_LV = 99;
	private static final int PERFECT_LV = 100;

	/**
	 * While true, onClick ignores every tap; set when a dialog is built or a scan starts, cleared
	 * by the dialog's left button or when LevelCheckTask ends.
	 */
	private boolean isLock;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_doctor_layout);

	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		// Restyles the shared title bar for this screen: hides the top line, applies the header
		// colour, and turns the back icon, back text and title white.
		findViewById(R.id.view_top_line).setVisibility(View.GONE);
		findViewById(R.id.titlebar_layout).setBackgroundResource(
				ColorUtil.getHeaderColor(-1));
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.white_left_icon);
		// setCompoundDrawables draws the drawable at the bounds already set on it, so the bounds
		// must be set first or the icon is drawn with whatever bounds it has.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mLeftButton.setCompoundDrawables(drawable, null, null, null);
		mLeftButton.setTextColor(this.getResources().getColor(R.color.white));
		mTitle.setTextColor(this.getResources().getColor(R.color.white));

		setBaseTitle(R.string.doctor_of_contacts);

		setLeftAndRightButtonIsVisibale(true, false);

		isLock = false;

		mPhoneBlockIcon = (ImageView) findViewById(R.id.phone_block_icon);
		mBindedMailIcon = (ImageView) findViewById(R.id.safe_mail_icon);
		mConflictIcon = (ImageView) findViewById(R.id.conflict_contact_icon);
		mDuplicatedIcon = (ImageView) findViewById(R.id.duplicate_contact_icon);
		mStartButton = (Button) findViewById(R.id.start_scan_btn);
		// 顶部需要的两个layout
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout_rl);
		mTitleBar = (LinearLayout) findViewById(R.id.titlebar_layout);
		mBlockUpdateIcon = (ImageView) findViewById(R.id.phone_block_update_iv);

		mEnablePhoneBadge = (TextView) findViewById(R.id.enabled_tv);
		mBindMailBadge = (TextView) findViewById(R.id.binded_tv);
		mPhoneBlockText = (TextView) findViewById(R.id.phone_block_tv);
		mSafeMailText = (TextView) findViewById(R.id.safe_mail_tv);
		mConflictedText = (TextView) findViewById(R.id.conflicted_contact_tv);
		mDuplicatedText = (TextView) findViewById(R.id.duplicated_contact_tv);
		mHealthValueText = (TextView) findViewById(R.id.health_value_tv);

		// click holder
		mPhoneBlockHolder = (RelativeLayout) findViewById(R.id.phone_block_holder);
		mSafeMailHolder = (RelativeLayout) findViewById(R.id.safe_mail_holder);
		mConflictedHolder = (LinearLayout) findViewById(R.id.conflict_contact_holder);
		mDuplicatedHolder = (LinearLayout) findViewById(R.id.duplicate_contact_holder);

		mInnerCircle = (ImageView) findViewById(R.id.inner_circle_iv);
		mOuterCircle = (ImageView) findViewById(R.id.outer_circle_iv);

		// When the "compare_contacts_action" preference is set, the conflict row starts with the
		// alert icon before any scan.
		if (SharedPrefrenceUtil.getInstance().getBoolean(
				"compare_contacts_action")) {
			mConflictIcon.setImageResource(R.drawable.alert_conflicted_icon);
		}
		// Order matters: initPoint shows the stored score or "unchecked", then the rows become
		// clickable, then a previous result is recomputed and the rows painted.
		initPoint();
		bindListener();
		restortLastScanResult();
	}

	/**
	 * Runs only when a positive score was stored; it recomputes the score from the current device
	 * state and preferences, saves it, then paints the rows. A stored 0 is treated like no earlier
	 * scan.
	 */
	private void restortLastScanResult() {
		if (getHealthPoint() > 0) {
			calculateHealthPoint(false);
			refreshIcons();
		}
	}

	private NotifyDialog getNotifyDialog(int type) {
		// Building a dialog locks the screen at once; the left button unlocks it, while the right
		// button starts a full scan that keeps the lock until LevelCheckTask ends.
		isLock = true;
		NotifyDialog notifyDialog = new NotifyDialog(getActivity());
		switch (type) {
		case DIALOG_FIRST_SCAN:
			notifyDialog.setDialogContent(getString(R.string.health_scan_hint));
			notifyDialog.setRightButtonText(getString(R.string.health_scan_now));
			break;
		case DIALOG_RESCAN_WITH_VALUE:
			// Inserts the stored score into the message.
			notifyDialog.setDialogContent(getString(
					R.string.last_scan_hint_with_value, getHealthPoint()));
			notifyDialog.setRightButtonText(getString(R.string.recheck));
			break;
		case DIALOG_RESCAN_BOTTOM:
			notifyDialog.setDialogContent(getString(R.string.last_scan_hint));
			notifyDialog.setRightButtonText(getString(R.string.check_now));
			break;
		default:
			break;
		}
		notifyDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				startHealthCheck(true);
			}

			@Override
			public void onLeftDialogButtonClick() {
				isLock = false;
			}
		});
		return notifyDialog;

	}

	private void initPoint() {

		// A negative score means no stored result: the label shows "unchecked" in the smaller size
		// and the button the start-check text, otherwise the number and the recheck text;
		// adjustBGColor leaves colours unchanged for negatives.
		int healthPoint = getHealthPoint();
		mHealthValueText
				.setText(healthPoint < 0 ? getString(R.string.unchecked)
						: String.valueOf(healthPoint));
		mHealthValueText.setTextSize(healthPoint < 0 ? TEXT_T_SIZE
				: PONIT_T_SIZE);
		mStartButton
				.setText(healthPoint < 0 ? getString(R.string.start_check)
						: getString(R.string.recheck));
		adjustBGColor(healthPoint);
	}

	private void bindListener() {
		mPhoneBlockHolder.setOnClickListener(this);
		mStartButton.setOnClickListener(this);
		mSafeMailHolder.setOnClickListener(this);
		mConflictedHolder.setOnClickListener(this);
		mDuplicatedHolder.setOnClickListener(this);
	}

	/**
	 * Spins the circles, clears hasScan and locks taps, then runs duplicateProccess in the
	 * background; onPostExecute scores the result and starts the countdown.
	 */
	private void startHealthCheck(boolean fullCheck) {
		startRotateAnime(0);
		hasScan = false;
		isLock = true;
		mHealthValueText.setText(getString(R.string.checking));
		new AsyncTask<Object, Integer, Integer>() {
			int result = 0;

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before the background work, so rows are reset
				// and the back button stays disabled for the whole scan; refreshIcons re-enables
				// it.
				restoreDefaultEffect();
				setLeftButtonClickAble(false);
			}

			@Override
			protected Integer doInBackground(Object... params) {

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

								// Only name and phone duplicates are summed into
								// "app_duplicate_num" (byNameAndPhone is not added); e.g. 3 by
								// phone and 2 by name store 5.
								result = byPhone.size() + byName.size();
								SharedPrefrenceUtil.getInstance().setInt(
										"app_duplicate_num", result);
							}
						});

				return result;

			}

			@Override
			protected void onPostExecute(Integer result) {
				// The background result is not read here; calculateHealthPoint reads the duplicate
				// count back from "app_duplicate_num", and its score becomes LevelCheckTask's
				// target.
				new LevelCheckTask()
						.execute(calculateHealthPoint(fullCheck));
			}

		}.execute();

	}

	/**
	 * Picks the header colour band for a score, e.g. 75 gives yellow and 95 gives c1; values below
	 * 0 or above 100 match no branch and leave the colour as it was.
	 */
	private void adjustBGColor(int value) {
		if (value >= 0 && value <= DANGER_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.alert_red));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.alert_red));
		} else if (DANGER_LV < value && value <= UNSAFE_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.alert_yellow));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.alert_yellow));
		} else if (UNSAFE_LV < value && value <= GOOD_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.c1));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.c1));
		} else if (value == PERFECT_LV) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.c1));
			mTitleBar.setBackgroundColor(getResources().getColor(
					R.color.c1));
		}

	}

	/**
	 * Returns every row to its neutral icon, description and colour and hides the badges, then
	 * zeros the handled-item counters that onActivityResult shows after the conflict and duplicate
	 * screens.
	 */
	private void restoreDefaultEffect() {

		mTopLayout.setBackgroundColor(getResources().getColor(R.color.c1));
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.c1));

		mPhoneBlockIcon.setImageResource(R.drawable.phone_block_icon);
		mBindedMailIcon.setImageResource(R.drawable.safe_mail_icon);
		mConflictIcon.setImageResource(R.drawable.conflict_contact_icon);
		mDuplicatedIcon.setImageResource(R.drawable.duplicate_contact_icon);

		mEnablePhoneBadge.setVisibility(View.GONE);
		mBindMailBadge.setVisibility(View.GONE);
		mBlockUpdateIcon.setVisibility(View.GONE);
		mPhoneBlockText.setText(getString(R.string.phone_block_description));
		mSafeMailText.setText(getString(R.string.safe_mail_description));
		mConflictedText
				.setText(getString(R.string.conflicted_contacts_description));
		mDuplicatedText
				.setText(getString(R.string.duplicated_contacts_description));

		mPhoneBlockText.setTextColor(getResources()
				.getColor(R.color.a3));
		mSafeMailText.setTextColor(getResources().getColor(R.color.a3));
		mConflictedText
				.setTextColor(getResources().getColor(R.color.a3));
		mDuplicatedText
				.setTextColor(getResources().getColor(R.color.a3));

		mPhoneBlockHolder.setEnabled(true);
		mSafeMailHolder.setEnabled(true);
		mConflictedHolder.setEnabled(true);
		mDuplicatedHolder.setEnabled(true);

		SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_dealed_num",
				0);
		SharedPrefrenceUtil.getInstance().setInt("app_duplicate_dealed_num",
				0);

	}

	/**
	 * Paints each row from the flags and counts of the last score computation, stops the circle
	 * animations and re-enables the back button; used when a scan ends, on restore and after
	 * refreshBlockAndMail.
	 */
	private void refreshIcons() {

		// phone block
		mPhoneBlockIcon
				.setImageResource(hasEnableBlock ? R.drawable.clear_phone_block_icon
						: R.drawable.alert_phone_block_icon);
		// With blocking on, the text includes the count stored under "evil_phone_numbers".
		mPhoneBlockText
				.setText(hasEnableBlock ? getString(
						R.string.recognize_block_number,
						SharedPrefrenceUtil.getInstance().getInt(
								"evil_phone_numbers"))
						: getString(R.string.phone_block_description));
		mEnablePhoneBadge.setVisibility(View.VISIBLE);
		mEnablePhoneBadge
				.setText(getString(hasEnableBlock ? R.string.phone_block_enabled
						: R.string.phone_block_disabled));
		mEnablePhoneBadge.setBackgroundResource(hasEnableBlock ? R.drawable.round_corner_green_bg
				: R.drawable.round_corner_red_bg);
		// The update marker appears only when blocking is on and Constants.HAS_NEW_BLACKNUM_LIST
		// is set.
		mBlockUpdateIcon
				.setVisibility(hasEnableBlock && Constants.HAS_NEW_BLACKNUM_LIST ? View.VISIBLE
						: View.GONE);

		// safe mail
		mBindedMailIcon
				.setImageResource(unBinded ? R.drawable.alert_safe_mail_icon
						: R.drawable.clear_safe_mail_icon);
		mSafeMailText
				.setText(getString(unBinded ? R.string.mail_unbound
						: R.string.mail_bounded));
		// This second setText is the one that stays, so a bound account shows its email address
		// rather than the bound label.
		mSafeMailText
				.setText(unBinded ? getString(R.string.mail_unbound)
						: mBindedEmail);
		mSafeMailText.setTextColor(getResources().getColor(
				unBinded ? R.color.f0 : R.color.c1));

		mBindMailBadge.setVisibility(View.VISIBLE);
		mBindMailBadge.setText(getString(!unBinded ? R.string.mail_bounded
				: R.string.mail_unbound));
		mBindMailBadge.setBackgroundResource(unBinded ? R.drawable.round_corner_red_bg
				: R.drawable.round_corner_green_bg);

		// conflict
		mConflictIcon
				.setImageResource(hasCloudConflict ? R.drawable.alert_conflicted_icon
						: R.drawable.clear_conflicted_icon);
		mConflictedText.setTextColor(getResources().getColor(
				(hasCloudConflict ? R.color.a3 : R.color.c1)));
		// With conflicts, the count string, the formatted message and colour f0 go to
		// CommEffectUtil.highLightFirstString; with none, a fixed message is shown.
		mConflictedText
				.setText(hasCloudConflict ? CommEffectUtil
						.highLightFirstString(String.valueOf(mCloudConflictNum),
								getString(R.string.has_conficted_number,
										mCloudConflictNum), getResources()
										.getColor(R.color.f0),
								getActivity()) : getString(R.string.no_conficted_contact));

		// duplicate
		mDuplicatedIcon
				.setImageResource(hasDeviceConflict ? R.drawable.alert_duplicated_icon
						: R.drawable.clear_duplicated_icon);
		mDuplicatedText
				.setTextColor(getResources().getColor(
						(hasDeviceConflict ? R.color.a3
								: R.color.c1)));
		// Same pattern as the conflict row, using the device duplicate count.
		mDuplicatedText
				.setText(hasDeviceConflict ? CommEffectUtil
						.highLightFirstString(String.valueOf(mDeviceConflictNum),
								getString(R.string.has_duplicated_number,
										mDeviceConflictNum), getResources()
										.getColor(R.color.f0),
								getActivity()) : getString(R.string.no_duplicated));

		mInnerCircle.clearAnimation();
		mOuterCircle.clearAnimation();

		mStartButton.setText(getString(R.string.recheck));

		setLeftButtonClickAble(true);
	}

	/**
	 * Starts from 100 and subtracts each failing check, setting the row flags on the way, then
	 * caches the contact deduction and saves the score. Example: block off (−12), no new list,
	 * email bound, 2 conflicts (12) and 10 duplicates (70, capped to 42) give 100 − 12 − 12 − 42 =
	 * 34, a red score.
	 */
	public int calculateHealthPoint(boolean fullCheck) {
		int currentPoint = MAX_POINT;

		// Block state comes from a device check here, while refreshBlockAndMail reads it from the
		// "has_evil_phone_list" preference.
		hasEnableBlock = DeviceContactUtil.checkLocalPhoneBlock(getActivity());
		currentPoint = hasEnableBlock ? currentPoint : currentPoint
				- ENABLE_BLOCK_POINT;
		// A pending blacklist update costs 5 points whether or not blocking is on.
		currentPoint = Constants.HAS_NEW_BLACKNUM_LIST ? currentPoint
				- BLOCK_UPDATE_POINT : currentPoint;

		LogUtil.showI(TAG + "--phoneBlock:" + currentPoint);

		mBindedEmail = SharedPrefrenceUtil.getInstance().getString(
				"user_bind_email");
		currentPoint = !TextUtils.isEmpty(mBindedEmail) ? currentPoint
				: currentPoint - MAIL_POINT;
		// An empty or null address counts as unbound.
		unBinded = TextUtils.isEmpty(mBindedEmail);

		LogUtil.showI(TAG + "--bindedEmail:" + currentPoint);

		mCloudConflictNum = SharedPrefrenceUtil.getInstance().getInt(
				"cloud_conflict_num");
		// A negative stored conflict count is clamped to 0, giving no deduction.
		mCloudConflictNum = mCloudConflictNum < 0 ? 0 : mCloudConflictNum;
		currentPoint = mCloudConflictNum > 0 ? currentPoint - getConfictedPoint()
				: currentPoint;
		hasCloudConflict = mCloudConflictNum > 0;
		
		LogUtil.showI(TAG + "--cloudConflictNum:" + currentPoint);
		
		mDeviceConflictNum = SharedPrefrenceUtil.getInstance().getInt(
				"app_duplicate_num");
		// Only a positive duplicate count is deducted.
		currentPoint = mDeviceConflictNum > 0 ? currentPoint - getDuplicatedPoint()
				: currentPoint;
		hasDeviceConflict = mDeviceConflictNum > 0;
		
		LogUtil.showI(TAG + "--deviceConflictNum:" + currentPoint);
		
		

		// Equals the conflict and duplicate deductions just applied, kept for refreshBlockAndMail.
		mContactPoint = getConfictedPoint() + getDuplicatedPoint();

		saveHealthPoint(currentPoint);
		return currentPoint;
	}

	/**
	 * Called after the block or email screen returns: recomputes the block and mail deductions
	 * from scratch and subtracts the cached mContactPoint, so the last scan's conflict and
	 * duplicate deductions carry over. Example: with mContactPoint 54, blocking on, a bound email
	 * and no new list give 100 − 54 = 46.
	 */
	private void refreshBlockAndMail() {

		LogUtil.showI(TAG + "--refreshBlockAndMail!");
		int currentPoint = MAX_POINT;
		hasEnableBlock = SharedPrefrenceUtil.getInstance().getBoolean(
				"has_evil_phone_list");
		currentPoint = hasEnableBlock ? currentPoint : currentPoint
				- ENABLE_BLOCK_POINT;
		currentPoint = Constants.HAS_NEW_BLACKNUM_LIST ? currentPoint
				- BLOCK_UPDATE_POINT : currentPoint;
		
		LogUtil.showI(TAG + "--phoneBlock:" + currentPoint);
		
		
		mBindedEmail = SharedPrefrenceUtil.getInstance().getString(
				"user_bind_email");
		currentPoint = !TextUtils.isEmpty(mBindedEmail) ? currentPoint
				: currentPoint - MAIL_POINT;

		LogUtil.showI(TAG + "--bindedEmail:" + currentPoint);
		
		unBinded = TextUtils.isEmpty(mBindedEmail);

		// Conflict and duplicate counts are not re-read, so changes made since the last scan do
		// not affect this score.
		currentPoint -= mContactPoint;

		refreshDisplayHolder(currentPoint);
		refreshIcons();
		saveHealthPoint(currentPoint);
	}

	/**
	 * Seven points per duplicate, capped at 42: 3 duplicates cost 21, 10 cost 70, which is capped
	 * to 42.
	 */
	private int getDuplicatedPoint() {
		return mDeviceConflictNum * SINGLE_DUPLICATE_POINT <= MAX_DUPLICATE_POINT ? mDeviceConflictNum
				* SINGLE_DUPLICATE_POINT : MAX_DUPLICATE_POINT;
	}

	/**
	 * Six points per conflict, capped at 30: 4 conflicts cost 24, 6 cost 36, which is capped to
	 * 30.
	 */
	private int getConfictedPoint() {

		return mCloudConflictNum * SINGLE_CONFLICT_POINT <= MAX_CONFLICT_POINT ? mCloudConflictNum
				* SINGLE_CONFLICT_POINT : MAX_CONFLICT_POINT;
	}

	private int getHealthPoint() {
		// The score persists across launches under "health_point"; initPoint treats a negative
		// value as never checked.
		return SharedPrefrenceUtil.getInstance().getInt("health_point");

	}

	private void saveHealthPoint(int point) {
		SharedPrefrenceUtil.getInstance().setInt("health_point", point);
	}

	/**
	 * Spins the inner circle clockwise and the outer one counter-clockwise; each animation
	 * disables the start button while it runs and re-enables it when it ends. refreshIcons clears
	 * both when results are shown.
	 */
	public void startRotateAnime(int healthPoint) {
		Animation clockRotateAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.clock_wise_rotate_progress);
		Animation counterClockRotateAnim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.counter_clock_wise_rotate_progress);
		clockRotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mStartButton.setEnabled(false);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mStartButton.setEnabled(true);

			}
		});
		counterClockRotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mStartButton.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mStartButton.setEnabled(true);
			}
		});

		mInnerCircle.startAnimation(clockRotateAnim);
		mOuterCircle.startAnimation(counterClockRotateAnim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs Umeng session and page tracking with onPause, using TAG as the page name.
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
	 * Animates the score from 100 down to the target, publishing each step so onProgressUpdate, on
	 * the UI thread, updates number and colour; when done it paints the rows and unlocks the
	 * screen.
	 */
	class LevelCheckTask extends AsyncTask<Integer, Integer, Object> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int value = values[0];
			refreshDisplayHolder(value);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int value = params[0];

			// Inclusive of the target, so the last number shown is the score itself; a target of
			// 100 gives one step and 34 gives 67 steps of 30 ms.
			for (int i = 100; i >= value; i--) {
				try {
					// Sleeping in doInBackground keeps the countdown off the UI thread.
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

			refreshIcons();
			super.onPostExecute(result);
			// Only from here on do row taps open their screens instead of prompting for a scan.
			hasScan = true;
			isLock = false;
		}

	}

	@Override
	public void onClick(View v) {
		// A row opens its screen for a result once a scan has finished here; before that it offers
		// a re-scan if a positive score is stored, or a first scan otherwise. The start button
		// asks for confirmation when a positive score exists and scans at once otherwise.
		if (!isLock) {
			switch (v.getId()) {
			case R.id.phone_block_holder:
				if (hasScan) {
					startActivityForResult(new Intent(getActivity(),
							TelphonePrevetionActivity.class), Constants.OpRequest.REQUEST_PHONE_BLOCK_LIST);
				} else {
					if (getHealthPoint() > 0) {
						getNotifyDialog(DIALOG_RESCAN_BOTTOM).show();
					} else {
						getNotifyDialog(DIALOG_FIRST_SCAN).show();
					}
				}
				break;
			case R.id.safe_mail_holder:
				if (hasScan) {
					Intent intent = new Intent(getApplicationContext(),
							BindEmailActivity.class);
					// The current address, if any, goes along under "str_value_key".
					if (!TextUtils.isEmpty(mBindedEmail)) {
						intent.putExtra("str_value_key", mBindedEmail);
					}
					startActivityForResult(intent, Constants.OpRequest.REQUEST_SECURITY_EMIAL);
				} else {
					if (getHealthPoint() > 0) {
						getNotifyDialog(DIALOG_RESCAN_BOTTOM).show();
					} else {
						getNotifyDialog(DIALOG_FIRST_SCAN).show();
					}
				}

				break;
			case R.id.conflict_contact_holder:
				if (hasScan) {
					startActivityForResult(new Intent(getApplicationContext(),
							ServerConflictedListActivity.class), Constants.OpRequest.REQUEST_CONFILCTED_CONTACT);
				} else {
					if (getHealthPoint() > 0) {
						getNotifyDialog(DIALOG_RESCAN_BOTTOM).show();
					} else {
						getNotifyDialog(DIALOG_FIRST_SCAN).show();
					}
				}

				break;
			case R.id.duplicate_contact_holder:

				if (hasScan) {
					startActivityForResult(new Intent(getApplicationContext(),
							MergeDeviceContactListActivity.class), Constants.OpRequest.REQUEST_DUPLICATED_CONTACT);
				} else {
					if (getHealthPoint() > 0) {
						getNotifyDialog(DIALOG_RESCAN_BOTTOM).show();
					} else {
						getNotifyDialog(DIALOG_FIRST_SCAN).show();
					}
				}
				break;
			case R.id.start_scan_btn:
				if (getHealthPoint() > 0) {
					getNotifyDialog(DIALOG_RESCAN_WITH_VALUE).show();
				} else {
					startHealthCheck(true);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on RESULT_OK. The duplicate and conflict screens trigger no new score: the row
		// just shows the handled count from preferences, zeroed at each scan start, with values
		// below 1 shown as 0. The block and email screens recompute the score via
		// refreshBlockAndMail.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.OpRequest.REQUEST_DUPLICATED_CONTACT:
				mDuplicatedText.setTextColor(getResources().getColor(
						R.color.c1));
				int dealedDNum = SharedPrefrenceUtil.getInstance().getInt(
						"app_duplicate_dealed_num");
				mDuplicatedText.setText(getString(R.string.dealed_number,
						dealedDNum < 1 ? 0 : dealedDNum));
				break;
			case Constants.OpRequest.REQUEST_CONFILCTED_CONTACT:
				mConflictedText.setTextColor(getResources().getColor(
						R.color.c1));
				int dealedCNum = SharedPrefrenceUtil.getInstance().getInt(
						"cloud_conflict_dealed_num");
				mConflictedText.setText(getString(R.string.dealed_number,
						dealedCNum < 1 ? 0 : dealedCNum));
				break;

			case Constants.OpRequest.REQUEST_PHONE_BLOCK_LIST:
				refreshBlockAndMail();
				break;
			case Constants.OpRequest.REQUEST_SECURITY_EMIAL:
				refreshBlockAndMail();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shows a numeric score with its band colour in the larger text size; called for each
	 * countdown step and by refreshBlockAndMail.
	 */
	private void refreshDisplayHolder(int currentPoint) {
		adjustBGColor(currentPoint);
		mHealthValueText.setText(String.valueOf(currentPoint));
		mHealthValueText.setTextSize(PONIT_T_SIZE);

	}

}
