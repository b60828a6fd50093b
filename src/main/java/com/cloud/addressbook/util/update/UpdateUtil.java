/*
 * Checks a server for a newer build of the app, applies the other settings sent in the same reply,
 * and then downloads and installs the update. checkAppUpdate sets the updating flag and sends a
 * GET with the user id, an OS flag and the installed version name. The reply is read in a fixed
 * order: server config, then splash image, then function buttons, then the version block. The
 * version block leads to no update, an optional two-button dialog or a forced one-button dialog,
 * and accepting either dialog starts an APK download whose progress reaches the views through
 * mHandler. The downloaded file is installed only when its package name and signing certificates
 * match the running app, and the UpdateListener is told when the check ends with no update, a
 * failure or a declined dialog.
 */
package com.cloud.addressbook.util.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.DetailNotifyDialog;
import com.cloud.addressbook.modle.bean.FunctionButton;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.ServerConfig;
import com.cloud.addressbook.modle.bean.UpdateConfigFile;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DownLoadFileOnline;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateUtil implements DownLoadFileOnline.DownLoadingListener {

	protected static final String TAG = UpdateUtil.class.getSimpleName();
	/**
	 * This starting value is never requested: checkVersion overwrites it with the host_type string
	 * resource before each request.
	 */
	public String URL_GET_APP_VERSION = "http://update.example/config/index_cs.php";
	private static final String OS_FLAG = "2";
	private static final String NO_UPDATE = "0";
	/**
	 * Values of the server's v_type field: NO_UPDATE skips the dialog, FORCE_UPDATE shows the
	 * one-button dialog, and any other value gets the optional two-button dialog.
	 */
	private static final String FORCE_UPDATE = "2";

	private Activity mActivity;
	private UpdateConfigFile mUpdateConfig;
	private UpdateListener mUpdateListener;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private LinearLayout mProgressHolder;
	private boolean showDetail;
	/**
	 * True from checkAppUpdate until a listener callback ends the check; every reset sits inside a
	 * mUpdateListener null check, so with no listener set the flag stays true.
	 */
	private boolean updating;
	private boolean showLoading;
	private SharedPrefrenceUtil mPrefUtil;

	public UpdateUtil(Activity ac) {
		mActivity = ac;
		mPrefUtil = SharedPrefrenceUtil.getInstance();
	}

	public boolean isUpdating() {
		return updating;
	}

	/**
	 * The holder must contain views with ids data_detail_text and data_pb; otherwise the fields
	 * end up null and mHandler skips every progress update.
	 */
	public void setProgressHolder(LinearLayout holder) {
		mProgressHolder = holder;
		mProgressText = (TextView) holder.findViewById(R.id.data_detail_text);
		mProgressBar = (ProgressBar) holder.findViewById(R.id.data_pb);
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public boolean isShowDetail() {
		return showDetail;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	public UpdateListener getUpdateListener() {
		return mUpdateListener;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.mUpdateListener = updateListener;
	}

	public interface UpdateListener {
		public void onUpdateFinished(String msg);
	}

	private void downloadProperty() {
		new AsyncTask<Long, Integer, Properties>() {
			static final long DEFAULT_GAP = 1000;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Properties doInBackground(Long... params) {
				Properties prop = null;
				try {
					DownLoadFileOnline fileOnline = new DownLoadFileOnline(
							mActivity);
					Thread.sleep(params == null ? DEFAULT_GAP : params[0]);
					prop = fileOnline.getServerProperty(Constants.RESOURC_SERVICE + "3I7OrFw7RNmOVlX4cuqkLs");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return prop;
			}

			@Override
			protected void onPostExecute(Properties result) {
				super.onPostExecute(result);
			}
		}.execute(new Long[] { 0l });
	}

	@SuppressWarnings("unused")
	private boolean isNewest(String version) {
		boolean newest = true;
		String local = getVersion();
		LogUtil.showE(TAG + "--Local version:" + local);
		if (TextUtils.isEmpty(version) || TextUtils.isEmpty(local)) {
			newest = false;
		} else {
			if (local.equals(version)) {
				newest = true;
			} else {
				String[] localArr = local.split(".");
				String[] serverArr = version.split(".");
				if (localArr.length == serverArr.length) {
					newest = false;
					for (int i = 0; i < localArr.length; i++) {
						if (Integer.valueOf(localArr[i]).intValue() > Integer
								.valueOf(serverArr[i]).intValue()) {
							newest = true;
							break;
						}
					}
				} else {
					LogUtil.showE("\u672c\u5730\u7248\u672c\u53f7\u4e0e\u670d\u52a1\u7248\u672c\u53f7\u683c\u5f0f\u4e0d\u4e00\u81f4!!!\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6");
					newest = false;
				}
			}
		}
		return newest;
	}
 
	/**
	 * 获取当前版本
	 * 
	 * @return
	 */
	public String getVersion() { 
		PackageInfo info = null;
		try {
			info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}

	/**
	 * 获取格式化之后的OS版本号：ANDROID-版本号(2.3.1)-机型(HTC M9 w)
	 * 
	 * @return
	 */
	public String getFormatedOsVersion() {
		return "ANDROID" + "-" + Build.VERSION.RELEASE + "-"
				+ Build.MODEL;
	}

	/**
	 * Entry point. The flag is set before the request goes out, so isUpdating already reports true
	 * while the reply is still pending.
	 */
	public void checkAppUpdate(BaseActivity ac) {
		updating = true;
		checkVersion(ac);
	}

	private void checkVersion(final BaseActivity ac) {
		FinalHttp http = new FinalHttp(ac);
		URL_GET_APP_VERSION = ac.getResources().getString(R.string.host_type);

		AjaxParams params = new AjaxParams();
		// Stored preferences supply the user id, and getVersion supplies the installed
		// versionName, which the server uses to decide the reply.
		params.put("u_id", mPrefUtil.getString("user_id"));
		params.put("u_os", OS_FLAG);// 操作系统
		params.put("u_version", getVersion());// 版本号
		CommonParser parser = new CommonParser(ac);
		parser.setDialogShow(false);
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// An empty result or a literal "[]" means there is nothing to apply, so the
				// listener is told no update is needed.
				JsonResultBean resultBean = ResultUtil.parserJson(result);
				if ((!TextUtils.isEmpty(resultBean.getResult()))
						&& (!resultBean.getResult().equals("[]"))) {
					try {
						JSONObject obj = new JSONObject(resultBean.getResult());
						// The config string is stored first and reFreshInstanceParams is then
						// called, so the instance's derived parameters are rebuilt from the new
						// value.
						if(obj.has("config")){
							ServerConfig.getInstance().setConfigValue(obj.getString("config"));
							ServerConfig.reFreshInstanceParams();
							LogUtil.showI(TAG+"config:"+ServerConfig.getInstance().toString());
						}
						// All four steps share one try block. A parse exception in an early step
						// therefore skips the later ones, including the version check, and falls
						// through to the no-update callback.
						checkLoadingImage(ac, obj);
						checkFunctionButtons(results, obj);
						checkVersionCode(obj);
					} catch (Exception e) {// 服务端返回数据解析异常时无需更新，继续进入程序
						e.printStackTrace();
						if (mUpdateListener != null) {
							LogUtil.showI(TAG
									+ "---\u8fd0\u8425\u670d\u52a1\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u5f02\u5e38\uff01\u7ee7\u7eed\u8fdb\u5165\u7a0b\u5e8f");
							mUpdateListener
									.onUpdateFinished(mActivity
											.getString(R.string.no_need_to_update));
							updating = false;
						}
					}
				} else {// 服务端返回空数据时无需更新，继续进入程序
					if (mUpdateListener != null) {
						LogUtil.showI(TAG + "---\u65e0\u9700\u66f4\u65b0\uff01\u7ee7\u7eed\u8fdb\u5165\u7a0b\u5e8f");
						LogUtil.showI(TAG
								+ "---\u8fd0\u8425\u670d\u52a1\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u5f02\u5e38\uff01\u4e0d\u5e94\u4e3a\u7a7a,\u7ee7\u7eed\u8fdb\u5165\u7a0b\u5e8f");
						mUpdateListener
								.onUpdateFinished(mActivity
										.getString(R.string.no_need_to_update));
						updating = false;
					}
				}
			}

			private void checkVersionCode(JSONObject obj)
					throws JSONException {
				// With no "version" key the check ends here as no update needed; the config, image
				// and button steps have already run.
				if (obj.has("version")) {
					mUpdateConfig = new Gson().fromJson(
							obj.getString("version"),
							new TypeToken<UpdateConfigFile>() {
							}.getType());
					String downloadUrl = mUpdateConfig.getV_url();
					String updateType = mUpdateConfig.getV_type();
					// updateType comes straight from the parsed bean with no null check. For
					// example, "0" ends the check, "2" forces the update, and "1" shows the
					// optional dialog with a "next time" button.
					if (updateType.equals(NO_UPDATE)) {
						if (mUpdateListener != null) {
							LogUtil.showI(TAG + "---\u65e0\u9700\u66f4\u65b0\uff01\u7ee7\u7eed\u8fdb\u5165\u7a0b\u5e8f");
							mUpdateListener.onUpdateFinished(mActivity
									.getString(R.string.no_need_to_update));
							updating = false;
						}
					} else {
						performUpdate(downloadUrl, FORCE_UPDATE
								.equals(updateType));
					}

				} else if (mUpdateListener != null) {
					mUpdateListener.onUpdateFinished(mActivity
							.getString(R.string.no_need_to_update));
					updating = false;
				}
			}

			private void checkLoadingImage(final BaseActivity ac,
					JSONObject obj) throws JSONException {
				if (obj.has("loading")) {
					JSONObject loadingObj = obj.getJSONObject("loading");
					if (loadingObj.has("images")) {
						String[] images = loadingObj.getString("images")
								.replace("[", "").replace("]", "")
								.replace("\\", "").replace("\"", "")
								.split(",");
						for (int i = 0; i < images.length; i++) {
							// Only the first URL containing 720x1280 is stored; if none matches,
							// the stored preference keeps its earlier value.
							if (images[i].contains("720x1280")) {
								mPrefUtil.setString("intro_loading_image",
										images[i]);

								FinalBitmap fb = FinalBitmap
										.create(mActivity);
								// FinalBitmap fetches the image into a View that is never attached
								// to a layout, so the bitmap is loaded before the splash screen
								// needs it.
								fb.display(new View(ac), images[i]);
								break;
							}
						}
					} else {
						mPrefUtil.setString("intro_loading_image", "");
					}
					// The delay is stored even when images is missing. An absent delay is saved as
					// an empty string, so an old value never survives.
					mPrefUtil.setString(
							"intro_loading_delay", loadingObj.has("delay") ? loadingObj
									.getString("delay") : "");
				}
			}

			private void checkFunctionButtons(final Object[] results,
					JSONObject obj) throws JSONException {
				if (obj.has("icon_list")) {
					// An empty list "[]" leaves Constants.funcBtns as it was, while a missing key
					// clears it to null; the two cases differ on purpose.
					if (!obj.getString("icon_list").equals("[]")) {
						Constants.funcBtns = new Gson().fromJson(obj
								.getString("icon_list"),
								new TypeToken<List<FunctionButton>>() {
								}.getType());
					}
				} else {
					Constants.funcBtns = null;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// A network failure is not treated as blocking: the app is told no update is
				// needed and startup goes on.
				LogUtil.showE(TAG + "---:" + strMsg + "----errorNo:" + errorNo);
				if (mUpdateListener != null) {
					mUpdateListener.onUpdateFinished(mActivity
							.getString(R.string.no_need_to_update));
					updating = false;
				}
			}
		});
		http.get(URL_GET_APP_VERSION, params, parser);
	}

	/**
	 * 下载apk
	 * 
	 * @param url
	 */
	private void downloadApk(String url) {
		DownLoadFileOnline apkUtil = new DownLoadFileOnline(mActivity);
		apkUtil.setOnDownLoadingListener(this);
		// The file name is the application name, then the server's version number, then ".apk".
		// mUpdateConfig must already be set, which checkVersionCode does before any dialog can
		// start a download.
		apkUtil.startDownLoad(url, apkUtil.getApplicationName() + mUpdateConfig.getV_no() + ".apk", CheckUtil.hasSdcard(), true);
		showProgressHolder();
	}

	private void showProgressHolder() {
		// The holder is optional. Without one, the download still runs but shows no progress.
		if (mProgressHolder != null)
			mProgressHolder.setVisibility(View.VISIBLE);
	}

	private void performUpdate(final String downloadUrl,
			final boolean isForceUpdate) {
		final DetailNotifyDialog dialog = new DetailNotifyDialog(mActivity);
		dialog.setDialogContent(formatContentText());// 设置升级的内容文本
		// A forced update gets a single button and the optional path gets two. Neither path can be
		// dismissed by touching outside or by the back key, so the user must choose.
		dialog.setOneButtonDialog(isForceUpdate);
		dialog.setDialogTitle(R.string.check_update_hint_title);// 检查更新的标题文字
		dialog.setSubTitleHolderVisible();// 设置更新的版本号，并可见
		dialog.setSubTitleLeftText(formatSubTitleLeftText());// 设置更新版本号的文本左边内容
		dialog.setSubTitleRightText(formatSubTitleRightText());// 设置更新版本号的文本右侧内容
		dialog.setCanceledOnTouchOutside(false);
		// 强制升级
		if (isForceUpdate) {
			dialog.setOneButtonText(R.string.preform_update_now);
			dialog.setOneButtonClickLinstener(new DetailNotifyDialog.OnOneButtonClickLinstener() {

				@Override
				public void onOneButtonClick() {

					// With showDetail on, the dialog is replaced by the welcome layout and its
					// download_layout becomes the progress holder. This must happen before
					// downloadApk so that showProgressHolder shows the new holder.
					if (showDetail) {
						dialog.dismiss();
						mActivity.setContentView(R.layout.wellcome_layout);
						setProgressHolder((LinearLayout) mActivity
								.findViewById(R.id.download_layout));
					}
					downloadApk(downloadUrl);

				}
			});
		} else {// 非强制升级
			dialog.setLRButtonText(R.string.next_time,
					R.string.preform_update_now);
			dialog.setButtonOnClick(new DetailNotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					if (showDetail) {
						dialog.dismiss();
						mActivity.setContentView(R.layout.wellcome_layout);
						setProgressHolder((LinearLayout) mActivity
								.findViewById(R.id.download_layout));
					}
					downloadApk(downloadUrl);

				}

				@Override
				public void onLeftDialogButtonClick() {
					if (mUpdateListener != null) {
						// Declining reports an empty message instead of the no-update string, so
						// listeners can tell a postponed update from one that was not needed.
						mUpdateListener.onUpdateFinished("");
						updating = false;
					}
				}
			});
		}
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽返回键
				if (keyCode == 4) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Builds the left side of the dialog subtitle: a label with the version number, a line break,
	 * then a label with the start time formatted by DateUtil.
	 */
	private String formatSubTitleLeftText() {
		StringBuffer sb = new StringBuffer();
		sb.append("\u7248\u672c\uff1a");
		sb.append(mUpdateConfig.getV_no());
		sb.append("\n");
		sb.append("\u66f4\u65b0\u65f6\u95f4\uff1a");
		sb.append(DateUtil.formatTimeWithDate(mUpdateConfig
				.getV_starttime()));
		return sb.toString();
	}

	/**
	 * The size string is shown exactly as the server sent it, with no unit conversion.
	 */
	private String formatSubTitleRightText() {
		StringBuffer sb = new StringBuffer();
		sb.append("\u5927\u5c0f\uff1a");
		sb.append(mUpdateConfig.getV_size());
		return sb.toString();
	}
	private String formatContentText() {
		StringBuffer sb = new StringBuffer();
		sb.append("\u66f4\u65b0\u5185\u5bb9\uff1a\n");
		sb.append(mUpdateConfig.getV_info());
		return sb.toString();
	}

	private void installAPK(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The current activity is finished right after the installer is launched, so the old build
		// is no longer in the foreground.
		mActivity.startActivity(intent);
		// 结束当前界面
		mActivity.finish();
	}

	private boolean isSignedAsInstalledApp(File file) {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Returns false when the file cannot be parsed as a package, carries no signatures, or
		// belongs to another package name.
		if (archive == null || archive.signatures == null
				|| !mActivity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// The two signature arrays are compared as sets, so order does not matter, but the
			// archive must have exactly the same certificates as the installed app.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (mProgressBar == null || mProgressText == null) {
				return;
			}
			// Both args are sizes in kilobytes. For example, 512 of 2048 gives 512*100/2048 = 25
			// on a bar whose max onConnected set to 100. A zero total skips the bar update so
			// there is no division by zero, and only the text is updated.
			if (msg.arg2!=0) {
				mProgressBar.setProgress(msg.arg1 * 100 / msg.arg2);
			}
			String content = String.format(mActivity.getString(R.string.download_data_size),msg.arg1,msg.arg2);
			mProgressText.setText(content);
		}
		
	};

	@Override
	public void onConnected(long totalSize) {
		if (mProgressBar != null)
			mProgressBar.setMax(100);
	}

	@Override
	public void onProgress(int percent, long progress, long total) {
		LogUtil.showI(TAG + "--percent:" + percent + "--progress\uff1a" + progress
				+ "--total:" + total);
		Message msg = mHandler.obtainMessage();
		// Byte counts are divided by 1024 before the int cast, so files up to about 2 TB fit in a
		// message arg without overflow.
		msg.arg1 = (int) (progress/1024);
		msg.arg2 = (int) (total/1024);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onSuccess(File file) {
		LogUtil.showI(TAG + "--\u4e0b\u8f7d\u5b8c\u6210");
		// A file that fails the signature check is deleted before onError, so a mismatched package
		// is never installed or left on disk.
		if (file != null && isSignedAsInstalledApp(file)) {
			installAPK(file);
		} else {
			if (file != null) {
				file.delete();
			}
			onError();
		}
	}

	@Override
	public void onError() {

	}

}
