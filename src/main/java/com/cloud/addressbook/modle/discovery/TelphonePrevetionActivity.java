/*
 * Runs the settings screen with two switches: one for blocking nuisance calls and one for the
 * incoming-call float window. Turning blocking on goes from a confirmation dialog through a MIUI
 * permission check to downloadBlackListNumber. When no list address is stored,
 * checkNewBlackListNum asks the server for one, stores it in preferences and calls the download
 * again. A finished download posts to mHandler, which starts a worker thread that writes the
 * numbers into FinalDb and schedules PhoneStateService. Worker threads and callbacks report back
 * only through mHandler messages (-1, 0, 1), so view changes stay on the main thread; the switch
 * states are kept in SharedPrefrenceUtil keys.
 */
package com.cloud.addressbook.modle.discovery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.AnnoyNumberBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.main.service.PhoneStateService;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.DownLoadFileOnline;
import com.cloud.addressbook.util.LocalFile;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ServiceUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.miui.MIUIPermissionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 拦截骚扰电话
 */
public class TelphonePrevetionActivity extends BaseTitleActivity implements View.OnClickListener,
		DownLoadFileOnline.DownLoadingListener {

	/**
	 * Also used as the page name for the MobclickAgent page start and end calls in onResume and
	 * onPause.
	 */
	protected static final String TAG = TelphonePrevetionActivity.class.getSimpleName();

	/**
	 * Local name of the downloaded list, which saveAnnoyNum reads back from external storage under
	 * LocalFile.getSdcardDirPath().
	 */
	private final static String EVIL_FILE_NAME = "evilNums.txt";
	/**
	 * Static field separator, shared by all instances. checkNewBlackListNum replaces it with the
	 * server's s_split, and handlePhoneToLocalContactBook splits on it; saveAnnoyNum always splits
	 * on a tab instead.
	 */
	public static String split = "\t";
	private Context mContext;
	/** 屏幕加载动画 */
	private RelativeLayout mGifParent;
	/**
	 * Plays the loading gif, because the gif is loaded into a WebView as an asset URL.
	 */
	private WebView mLoadingGif;
	/** 电话拦截开关 */
	private CheckBox mAnnoyNumCheckButton;
	/** 悬浮窗显示控制 */
	private CheckBox mFloatWindowStateCheckButton;
	/** 拦截电话库更新提示 */
	private TextView mHaveNewNote;

	private TextView mUpdate;

	/**
	 * Dot shown to the right of mHaveNewNote. needUpdateNote sets it to null in one branch, and
	 * after that no later call can show the dot while this activity lives.
	 */
	private Drawable notificationDot;
	FinalDb mFinalDb;
	/**
	 * PNG bytes of annoy_phone_img, filled once in initView and passed as the contact photo by
	 * insertFun.
	 */
	private byte[] avatars;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_telphoen_prevention);
		mContext = this;
		// This database handle is shared with the worker thread in saveAnnoyNum.
		mFinalDb = DBHelper.getInstance(this).getFinalDb();
	}

	/**
	 * Reports RESULT_OK to the caller; onKeyDown and onDestroy set the same result.
	 */
	protected void leftButtonClick() {
		setResult(RESULT_OK);
	}

	protected void rightButtonClick() {

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		findViewById(R.id.view_top_line).setVisibility(View.GONE);
		findViewById(R.id.titlebar_layout).setBackgroundResource(R.color.c1);
		mGifParent = (RelativeLayout) findViewById(R.id.rl_update_gif);
		mLoadingGif = (WebView) findViewById(R.id.wv_load_gif);
		String gifPath = "file:///android_asset/annoy_num_loading" + ".gif";
		mLoadingGif.loadUrl(gifPath);
		Drawable drawable = getResources().getDrawable(R.drawable.white_left_icon);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds must be set
		// first or the icon stays invisible.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mLeftButton.setCompoundDrawables(drawable, null, null, null);
		mLeftButton.setTextColor(getResources().getColor(R.color.white));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mTitle.setText(getResources().getString(R.string.phone_blacklist));
		notificationDot = getResources().getDrawable(R.drawable.nofication_dot);
		// Bounds are set here for the same reason, because needUpdateNote passes this drawable to
		// setCompoundDrawables.
		notificationDot.setBounds(0, 0, notificationDot.getMinimumWidth(),
				notificationDot.getMinimumHeight());
		((TextView) findViewById(R.id.view_phone_protected).findViewById(R.id.title))
				.setText(getResources().getString(R.string.phone_blacklist));
		mHaveNewNote = (TextView) findViewById(R.id.tv_have_new);
		mUpdate = (TextView) findViewById(R.id.tv_update);
		mAnnoyNumCheckButton = (CheckBox) findViewById(R.id.view_phone_protected)
				.findViewById(R.id.check_button);
		// By the time onClick runs, the CheckBox has already flipped its checked state.
		// showNoteDialog therefore reads the new state, and cancelling there flips it back.
		mAnnoyNumCheckButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoteDialog();
			}
		});
		mUpdate.setOnClickListener(this);
		// Restores the switch from the stored flag. When the switch is on, the note follows the
		// shared HAS_NEW_BLACKNUM_LIST flag; when it is off, needUpdateNote(true) takes the
		// unchecked branch and shows the count still to install.
		if (SharedPrefrenceUtil.getInstance().getBoolean("has_evil_phone_list")) {
			mAnnoyNumCheckButton.setChecked(true);
			mAnnoyNumCheckButton.setBackgroundResource(R.drawable.check_button);
			needUpdateNote(Constants.HAS_NEW_BLACKNUM_LIST);
		} else {
			mAnnoyNumCheckButton.setBackgroundResource(R.drawable.uncheck_button);
			mAnnoyNumCheckButton.setChecked(false);
			needUpdateNote(true);
		}
		initFloatWindowDisplayState();
		initAvater();
	}
	
	/**
	 * 初始化悬浮窗是否显示
	 */
	private void initFloatWindowDisplayState() {
		((TextView) findViewById(R.id.view_incoming_phone_state).findViewById(R.id.title))
				.setText(getResources().getString(R.string.open_incoming_phone_float_window));
		mFloatWindowStateCheckButton = (CheckBox) findViewById(R.id.view_incoming_phone_state)
				.findViewById(R.id.check_button);
		boolean isFloatWindowOpen = SharedPrefrenceUtil.getInstance().getBoolean("is_float_window_open");
		mFloatWindowStateCheckButton.setChecked(isFloatWindowOpen);
		mFloatWindowStateCheckButton.setBackgroundResource(isFloatWindowOpen ? R.drawable.check_button : R.drawable.uncheck_button);
		mFloatWindowStateCheckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state, so false means the user is turning the
				// window off, which must be confirmed first.
				if (!mFloatWindowStateCheckButton.isChecked()) {
					NotifyDialog dialog = new NotifyDialog(
							TelphonePrevetionActivity.this);
					dialog.setDialogTitle(getString(R.string.sure_toclose_callerID_display));
					dialog.setDialogContent(R.string.if_close_cannot_get_callerID);
					dialog.setRightButtonTextAndColor(
							getString(R.string.sure_to_close),
							getResources().getColor(R.color.f1));
					dialog.setLeftButtonText(
							getString(R.string.button_cancel));
					dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

						@Override
						public void onRightDialogButtonClick() {
							mFloatWindowStateCheckButton.setBackgroundResource(R.drawable.uncheck_button);
							mFloatWindowStateCheckButton.setChecked(false);
							SharedPrefrenceUtil.getInstance().setBoolean("is_float_window_open", false);
							// 同时关闭电话拦截选项
							mAnnoyNumCheckButton.setChecked(false);
							// Closing the window also turns blocking off. closeAnnoyNum stops the
							// service, and through message -1 dimissContentLoading then stores
							// has_evil_phone_list as false.
							closeAnnoyNum();
						}

						@Override
						public void onLeftDialogButtonClick() {
							// Cancel flips the box back to checked; its background was never
							// changed, so nothing else needs restoring.
							mFloatWindowStateCheckButton.setChecked(!mFloatWindowStateCheckButton.isChecked());
						}
					});
					dialog.show();
				} else {
					// Turning the window on needs no dialog and only saves the preference; it does
					// not start PhoneStateService.
					mFloatWindowStateCheckButton.setBackgroundResource(R.drawable.check_button);
					mFloatWindowStateCheckButton.setChecked(true);
					SharedPrefrenceUtil.getInstance().setBoolean("is_float_window_open", true);
				}
			}
		});
	}

	private void initAvater() {
		avatars = drawableToByte();
	}

	/** 拦截电话提示 */
	private void showNoteDialog() {
		NotifyDialog mNDialog = new NotifyDialog(this);
		if (mAnnoyNumCheckButton.isChecked() == false) {
			mNDialog.setDialogContent(getString(R.string.close_phone_prevention));
		} else {
			mNDialog.setDialogContent(getString(R.string.open_phone_prevention));
		}
		mNDialog.setRightButtonText(getString(R.string.ok));
		mNDialog.setLeftButtonText(getString(R.string.button_cancel));
		mNDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				if (mAnnoyNumCheckButton.isChecked()) {
					checkMIUIPermission();
				} else {
					closeAnnoyNum();
				}
			}

			@Override
			public void onLeftDialogButtonClick() {
				mAnnoyNumCheckButton.setChecked(!mAnnoyNumCheckButton.isChecked());
			}
		});
		mNDialog.show();
	}
	
	/**
	 * Turns blocking off without touching the numbers already saved in FinalDb.
	 */
	private void closeAnnoyNum() {
		stopPhoneStateService();

		mAnnoyNumCheckButton.setBackgroundResource(R.drawable.uncheck_button);
		showContentLoading();
		msg = Message.obtain();
		msg.what = -1;
		// Message -1 goes through the same path as a finished save. With the box unchecked,
		// dimissContentLoading stores has_evil_phone_list=false and HAS_NEW_BLACKNUM_LIST=true.
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update:
			// Updating only works while blocking is on, and it downloads only when the shared flag
			// says a newer list exists.
			if (mAnnoyNumCheckButton.isChecked()) {
				if (Constants.HAS_NEW_BLACKNUM_LIST) {
					downloadBlackListNumber();
				} else {
					ToastUtil.showMsg(R.string.already_newest);
				}
			}else{
				ToastUtil.showMsg(R.string.please_open_annoynumdb);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Counts every call to downloadBlackListNumber, including the call made again after fetching
	 * an address, and is reset when a download succeeds or fails. The fourth call gives up with an error.
	 */
	private int reTryTimes=0;
	/**
	 * 下载骚扰电话号码列表
	 */
	private void downloadBlackListNumber() {
		showContentLoading();
		// This address is written by checkNewBlackListNum from the server's s_address.
		String blackNumListName = SharedPrefrenceUtil.getInstance().getString("evil_phone_address");
		reTryTimes++;
		if(reTryTimes>3){
			ToastUtil.showMsg(R.string.download_annoynumdb_failed);
			onError();
			return;
		}
		// With no address, the server is queried first, and on success it calls this method again.
		// A first download therefore takes two calls, and both count toward reTryTimes.
		if (TextUtils.isEmpty(blackNumListName)) {
			checkNewBlackListNum();
		}else{
			DownLoadFileOnline dlfo = new DownLoadFileOnline(this);
			// The result arrives through onSuccess or onError, because this activity registers
			// itself as the download listener.
			dlfo.startDownLoad(blackNumListName, EVIL_FILE_NAME, true, true);
			dlfo.setOnDownLoadingListener(this);
		}
	}

	/**
	 * Shared by the callbacks and the worker threads, and each send obtains a fresh Message.
	 * handleMessage reads its own parameter, not this field.
	 */
	private Message msg;
	/**
	 * Empty, as no download progress is shown on this screen.
	 */
	@Override
	public void onConnected(long total) {

	}

	@Override
	public void onProgress(int percent, long progress, long total) {

	}

	@Override
	public void onSuccess(File file) {
		reTryTimes = 0;
		msg = Message.obtain();
		msg.what=1;
		// Case 1 in mHandler saves the file and starts the service.
		mHandler.sendMessage(msg);
		// The rescan flag is raised after each successful download, for other code to read.
		Constants.NEED_RESCAN = true;
	}

	@Override
	public void onError() {
		// Also reached from the retry limit and from a failed server query. Case 0 shows a toast
		// and turns the switch off.
		reTryTimes = 0;
		msg = Message.obtain();
		msg.what=0;
		mHandler.sendMessage(msg);
	}
	

	/**
	 * 把骚扰电话存入手机通讯录中
	 */
	@Deprecated
	private void handlePhoneToLocalContactBook() {
		// Reads a tab-style list of name and number pairs and adds each name as a device contact
		// holding its numbers. It posts -1 whether it succeeds or fails.
		new Thread() {
			String[] pbArray = null;

			public void run() {
				try {
					new LocalFile();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							new FileInputStream(new File(Environment.getExternalStorageDirectory()
									.toString() + LocalFile.getSdcardDirPath() + File.separator
									+ SharedPrefrenceUtil.getInstance().getString("evil_phone_address"))),
							"UTF-8"));
					String s1 = "";
					String currentName = "";
					List<String> numberList = new ArrayList<String>();
					int totalCount = 0;

					// Reading also stops at the first empty line, not only at the end of the file.
					while ((s1 = br.readLine()) != null && s1.length() > 0) {
						// 开始插入通讯录
						totalCount++;
						pbArray = s1.split(split);
						if (pbArray != null && pbArray.length == 2) {
							if (TextUtils.isEmpty(currentName)) {
							    currentName = pbArray[0];
							}
							// Numbers are grouped by runs of equal names. For lines A/1, A/2, B/3,
							// reaching B flushes splitList(A,[1,2]) and starts [3], and the call
							// after the loop flushes B.
							if (!pbArray[0].equals(currentName) && numberList.size() > 0) {
								splitList(currentName, numberList);
								currentName = pbArray[0];
								numberList = new ArrayList<String>();
								numberList.add(pbArray[1]);
							}else{
								numberList.add(pbArray[1]);
							}
						} else {
							LogUtil.showE("have a exception line:" + s1);
						}
					}
					br.close();
					splitList(currentName, numberList);
					msg = Message.obtain();
					msg.what = -1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					msg = Message.obtain();
					msg.what = -1;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 
	 * 按每次最多200条分批插入号码
	 **/
	private void splitList(String name, List<String> numberList) {
		// Writes at most 200 numbers per insert. For 450 numbers, times=2 gives the ranges
		// [0,200), [200,400) and [400,450); fewer than 200 numbers go in one call.
		int max = 200;
		int times = numberList.size() / max;
		List<String> one;
		if (times > 0) {
			for (int i = 0; i <= times; i++) {
				if (i == times) {
					// subList returns views of numberList, so the list must not change while the
					// inserts run.
					one = numberList.subList(i * max, numberList.size());
				} else {
					one = numberList.subList(i * max, (i + 1) * max);
				}
				insertFun(name, one);
			}
		} else {
			insertFun(name, numberList);
		}
	}

	private void insertFun(String name, List<String> numberList) {
		DeviceContactUtil.getInstance().insertAnnoyNumbers(getActivity(), name, numberList, avatars);
	}

	private void showContentLoading() {
		mGifParent.setVisibility(View.VISIBLE);
	}

	/**
	 * Commits the switch state: has_evil_phone_list follows the box, and HAS_NEW_BLACKNUM_LIST is
	 * its opposite. After a successful save, the update button therefore reports the list as
	 * newest until the server sets the flag again.
	 */
	private void dimissContentLoading() {
		mGifParent.setVisibility(View.GONE);
		Constants.HAS_NEW_BLACKNUM_LIST = !mAnnoyNumCheckButton.isChecked();
		SharedPrefrenceUtil.getInstance().setBoolean("has_evil_phone_list",
				mAnnoyNumCheckButton.isChecked());
		needUpdateNote(!mAnnoyNumCheckButton.isChecked());
		setResult(RESULT_OK, new Intent());
	}

	@Override
	protected void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		// hasBeenPermissionPage is set when the user chose the MIUI settings page. If the op is
		// allowed on return, the switch-on path resumes and now goes straight to the download.
		if (hasBeenPermissionPage && MIUIPermissionUtil.isOpAllowed(getActivity())) {
			checkMIUIPermission();
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	private byte[] drawableToByte() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.annoy_phone_img);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** 是否显示新黑名单提示点 */
	private void needUpdateNote(boolean isNeed) {
		// Three texts are possible. An update with the switch on shows the change count from
		// evil_phone_change_number. The switch off, or isNeed false, shows the total from
		// evil_phone_numbers. Each formatted string must contain 个 after its span start (1 or 3),
		// because indexOf returns -1 otherwise and setSpan throws.
		if (isNeed) {
			if (mAnnoyNumCheckButton.isChecked()) {
				mHaveNewNote.setVisibility(View.VISIBLE);
				String text = String
						.format(getResources().getString(R.string.has_phone_update),
								SharedPrefrenceUtil.getInstance().getString("evil_phone_change_number"));
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(getActivity().getResources().getColor(
								R.color.f1)), 1, text.indexOf("个"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHaveNewNote.setText(style);
				mHaveNewNote.setCompoundDrawables(null, null, notificationDot, null);
				mHaveNewNote.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
			} else {
				mHaveNewNote.setVisibility(View.VISIBLE);
				String text = String
						.format(getResources().getString(R.string.blacknum_need_to_update),
								String.valueOf(SharedPrefrenceUtil.getInstance().getInt("evil_phone_numbers")));
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(getActivity().getResources().getColor(
								R.color.f1)), 3, text.indexOf("个"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHaveNewNote.setText(style);
				mHaveNewNote.setCompoundDrawables(null, null, notificationDot, null);
				mHaveNewNote.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
			}
		} else {
			int color = R.color.f1;
			int string = R.string.blacknum_need_to_update;
			if (mAnnoyNumCheckButton.isChecked()) {
				// Clearing the field removes the dot here and in every later call until the
				// activity is recreated.
				notificationDot = null;
				color = R.color.c1;
				string = R.string.blacknum_no_need_to_update;
			}
			mHaveNewNote.setVisibility(View.VISIBLE);
			String text = String.format(getResources().getString(string),
					String.valueOf(SharedPrefrenceUtil.getInstance().getInt("evil_phone_numbers")));
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(color)), 3,
					text.indexOf("个"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHaveNewNote.setText(style);
			mHaveNewNote.setCompoundDrawables(null, null, notificationDot, null);
			mHaveNewNote.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
		}
	}

	/**
	 * 保存骚扰电话到本地
	 */
	private void saveAnnoyNum() {
		// Applies the downloaded list to FinalDb inside one transaction. endTransaction in finally
		// closes it whether or not setTransactionSuccessful was reached.
		new Thread() {
			String[] pbArray = null;
			int i=1;
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							new FileInputStream(new File(Environment.getExternalStorageDirectory()
									.toString() + LocalFile.getSdcardDirPath() + File.separator + EVIL_FILE_NAME)),
							"UTF-8"));
					String s1 = "";
					AnnoyNumberBean anb;
					mFinalDb.beginTransaction();
					while (true) {
						s1 = br.readLine();
						if (s1 == null) {
							break;
						}
						// 开始插入
						pbArray = s1.split("\t");
						if (pbArray != null && pbArray.length == 2) {
							// A leading "+" adds a number and a leading "-" removes one. For
							// example, "+123\tfoo" saves AnnoyNumberBean("123","foo"). A line with
							// neither prefix is skipped without a log.
							if (pbArray[0].startsWith("+")) {
								pbArray[0] = pbArray[0].substring(1, pbArray[0].length());
								anb = new AnnoyNumberBean(pbArray[0], pbArray[1]);
								mFinalDb.save(anb);
							}

							if (pbArray[0].startsWith("-")) {
								pbArray[0] = pbArray[0].substring(1, pbArray[0].length());
								anb = new AnnoyNumberBean(pbArray[0], pbArray[1]);
								mFinalDb.delete(anb);
							}

						} else {
							i++;
							LogUtil.showE("line"+i+"  have exception: " + s1);
						}
					}
					mFinalDb.setTransactionSuccessful();
					br.close();
					msg = Message.obtain();
					msg.what = -1;
					// Posted from the worker thread so that the view updates in case -1 run on the
					// main thread.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg = Message.obtain();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}finally{
					mFinalDb.endTransaction();
				}
			}
		}.start();
	}

	/**
	 * 启动反骚扰电话服务
	 */
	private void startPhoneStateService() {
		// Schedules rather than starts the service. The RTC_WAKEUP alarm fires now and then every
		// 60*1000 ms, and each firing starts PhoneStateService. Setting it again with an equal
		// PendingIntent replaces the earlier alarm.
		if (!ServiceUtil.isProessRunning(this, "com.cloud.addressbook.modle.main.service.PhoneStateService")) {
			Intent intent = new Intent(this, PhoneStateService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			Calendar cal = Calendar.getInstance();
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60 * 1000, pintent);
		}
	}

	/**
	 *  停止反骚扰电话服务
	 */
	private void stopPhoneStateService() {
		if (ServiceUtil.isProessRunning(this, "com.cloud.addressbook.modle.main.service.PhoneStateService")) {
			Intent intent = new Intent(this, PhoneStateService.class);
			// The repeating alarm stays set: it is shared with MainTabActivity and restarts the
			// service, which also serves the caller window and the call history.
			stopService(intent);
		}
	}

	private void checkMIUIPermission() {
		// Both dialog buttons close this screen. Only the settings button marks the visit, so
		// onResume can continue the download later.
		if (!MIUIPermissionUtil.isOpAllowed(getActivity())) {
			NotifyDialog permissionDialog = new NotifyDialog(getActivity());
			permissionDialog.setDialogContent(getString(R.string.miui_permissinon_note));
			permissionDialog.setRightButtonText(getString(R.string.action_settings));
			permissionDialog.setLeftButtonText(getString(R.string.button_cancel));
			permissionDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					MIUIPermissionUtil.goPermissionPage(TelphonePrevetionActivity.this,getActivity().getPackageName());
					TelphonePrevetionActivity.this.finish();
					hasBeenPermissionPage = true;
				}

				@Override
				public void onLeftDialogButtonClick() {
					TelphonePrevetionActivity.this.finish();
					hasBeenPermissionPage = false;
				}
			});
			permissionDialog.show();
		} else {
			// With the op allowed, this goes straight to the download.
			downloadBlackListNumber();
			showContentLoading();
		}
	}

	private boolean hasBeenPermissionPage = false;

	private void checkNewBlackListNum() {
		AjaxParams params = new AjaxParams();
		CommonParser parser = new CommonParser(this);
		parser.setDialogShow(false);
		// The query sends the user id, the OS code 2 and the stored list version, which the server
		// compares to decide whether a new list exists.
		params.put("u_id", SharedPrefrenceUtil.getInstance().getString("user_id"));
		params.put("u_os", String.valueOf(2));
		params.put("u_version", SharedPrefrenceUtil.getInstance().getString("evil_phone_version"));

		getFinalHttp().get(Constants.ServiceURL.URL_GET_EVILNUMBER, params, parser);
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				LogUtil.showE("checkNewBlackListNum----------------" + result);
				JsonResultBean resultBean = ResultUtil.parserJson(result);
				// An empty result means no newer list. "[]" changes nothing, and an object stores
				// the list details and restarts the download.
				if (TextUtils.isEmpty(resultBean.getResult()) == false) {
					try {
						if ("[]".equals(resultBean.getResult()) == false) {
							JSONObject jo = new JSONObject(resultBean.getResult());
							if (jo != null) {
								Constants.HAS_NEW_BLACKNUM_LIST = true;
								String version = jo.optString("s_version");
								String s_allcount = jo.optString("s_allcount");
								String s_isfull = jo.optString("s_isfull");
								String s_address = jo.optString("s_address");
								String s_split = jo.optString("s_split");
								split=s_split;
								// An empty count is stored as -1, and an empty version as "0".
								if (TextUtils.isEmpty(s_allcount)) {
									s_allcount = "-1";
								}
								SharedPrefrenceUtil.getInstance().setInt("evil_phone_numbers",
										Integer.valueOf(s_allcount));
								SharedPrefrenceUtil.getInstance().setString("evil_phone_version",
										TextUtils.isEmpty(version) ? "0" : version);
								SharedPrefrenceUtil.getInstance().setString("evil_phone_address",
										s_address);
								// Now that an address is stored, this second call downloads the
								// file.
								downloadBlackListNumber();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Constants.HAS_NEW_BLACKNUM_LIST = false;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// A network failure is logged and reported as a failed download.
				LogUtil.showE(strMsg);
				onError();
			}
		});
	}

	/**
	 * Created without a Looper, so it runs on the thread that built the activity, which is the
	 * main thread. Worker threads post here to touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				LogUtil.showE("end time---" + SystemClock.currentThreadTimeMillis());
				dimissContentLoading();
				// This second call overrides the note set inside dimissContentLoading, so the
				// final text comes from the isNeed=false branch.
				needUpdateNote(false);
				break;

			case 0:
				ToastUtil.showMsg(R.string.download_failed);
				mAnnoyNumCheckButton.setBackgroundResource(R.drawable.uncheck_button);
				mAnnoyNumCheckButton.setChecked(false);
				dimissContentLoading();
				needUpdateNote(true);
				break;
			case 1:
				// 下载成功: 保存号码并开启拦截电话服务
				mAnnoyNumCheckButton.setBackgroundResource(R.drawable.check_button);
				// The save runs on its own thread, so dimissContentLoading below runs before it
				// ends and stores has_evil_phone_list as true. Message -1 arrives when the save
				// finishes.
				saveAnnoyNum();
				startPhoneStateService();

				// Blocking relies on the float window, so the window is turned on together with
				// it, just as closing the window turns blocking off.
				mFloatWindowStateCheckButton.setBackgroundResource(R.drawable.check_button);
				mFloatWindowStateCheckButton.setChecked(true);
				SharedPrefrenceUtil.getInstance().setBoolean("is_float_window_open", true);
				dimissContentLoading();
				break;

			default:
				break;
			}
		}
	};

}
