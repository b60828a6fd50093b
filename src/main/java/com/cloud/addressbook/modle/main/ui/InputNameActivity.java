/*
 * Collects a new user's name, sex and optional avatar and saves them through the user-info-edit
 * endpoint. initView wires the views, shows any cached avatar from "icon_path", reads the
 * function_mode extra into performBind and, when a third-party icon URL is stored, loads that icon
 * and re-uploads it. Avatars picked from the bottom dialog come back through onActivityResult and
 * go to postImage. The Next button runs postData, which validates the input and on success stores
 * the profile locally, optionally binds the last-used third-party account, then moves to
 * MainTabActivity. Both uploads share one CommonParser, and each sets its listener right before
 * posting.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.AppAlertUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.FileUtils;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ThirdPartyUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three kinds of events itself: clicks on Next, choices from the bottom dialog (avatar
 * source) and changes in the sex radio group.
 */
public class InputNameActivity extends BaseTitleActivity implements
		View.OnClickListener, BottomDialog.OnBottomButtonClick, RadioGroup.OnCheckedChangeListener {

	protected static final String TAG = InputNameActivity.class.getSimpleName();

	private EditText mNameEditText;
	private TextView mInfoTextView;
	private Button mNextButton;

	private RadioGroup mRadioGroup;

	/**
	 * -1 means no sex has been chosen yet; onCheckedChanged sets 1 for men and 2 for women, and
	 * postData refuses to send while it is still -1.
	 */
	private int mSex = -1;
	/**
	 * True only when the launching intent carries function_mode true; in that case a successful
	 * profile save also binds a third-party account before leaving.
	 */
	private boolean performBind;
	private Intent inComing;
	private ImageView mIconImageView;
	private BottomDialog mBaseButtonDialog;
	private PictureCutUtil mPictureCutUtil;
	private CommonParser commonParser;
	/**
	 * File path of the avatar last returned through onActivityResult.
	 */
	private String mPath;
	/**
	 * Loader and round, bordered display settings used for every avatar drawn into mIconImageView.
	 */
	private FinalBitmap mBitmap;
	private BitmapDisplayConfig mConfig;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.input_name_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.input_name));
		mBaseButtonDialog = new BottomDialog(this);
		// The order of these strings fixes the positions onButtonClick receives: 0 for the first
		// and 1 for the second.
		mBaseButtonDialog.addButtons(R.string.select_in_piture,
				R.string.select_in_camera);
		mRadioGroup = (RadioGroup) findViewById(R.id.sex_group);
		mNameEditText = (EditText) findViewById(R.id.name_editText);
		mInfoTextView = (TextView) findViewById(R.id.info_text);
		mNextButton = (Button) findViewById(R.id.next_button);
		mIconImageView = (ImageView) findViewById(R.id.icon_tv);
		mIconImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseButtonDialog.show();
			}
		});
		setTextColor(R.string.set_name);
		setLeftAndRightButtonIsVisibale(false, false);
		mPictureCutUtil = new PictureCutUtil(this);
		commonParser = new CommonParser(getActivity());
		mBitmap = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);
		mConfig.setRoundBorder(true);
		// A previously uploaded avatar path is shown at once; initphoto may replace it later with
		// a third-party icon.
		String imagePath2 = SharedPrefrenceUtil.getInstance().getString(
				"icon_path");
		if (!TextUtils.isEmpty(imagePath2)) {
			mBitmap.displayDefaultBackground(mIconImageView, imagePath2, null,
					mConfig);
		}
		// performBind must be read before any postData reply arrives, since it decides where a
		// successful save leads.
		readData();

		bindListener();
		// Runs after mConfig is built, because the third-party icon is displayed with it.
		initphoto();
	}

	private void readData() {
		inComing = getIntent();
		if (inComing.hasExtra("function_mode")) {
			performBind = inComing.getBooleanExtra("function_mode",
					false);
		}
	}

	private void setTextColor(int id) {
		SpannableStringBuilder style = new SpannableStringBuilder(getResources()
				.getText(id));
		// Colours characters 5 through 10 of the resource text; setSpan throws if that text is
		// shorter than 11 characters.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.j0)), 5, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mInfoTextView.setText(style);
	}

	private void bindListener() {
		mBaseButtonDialog.setOnBottomButtonClick(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		mNextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			postData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 300 and 302 lead on to cropping, with 302 passing the returned URI along; 301
		// carries the cropped image that is then uploaded.
		if (300 == requestCode && resultCode == RESULT_OK) {
			mPictureCutUtil.cropImage();
		} else if (301 == requestCode && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// With no URI in the result, the path comes from the file PictureCutUtil keeps for the
			// icon.
			if (uri == null) {
				mPath = mPictureCutUtil.getIconFilePath();
			} else {
				mPath = ImageUtil.getRealPathFromURI(uri, getActivity());
			}
			mPictureCutUtil.deleteCutpic(mPath);
			postImage(mPath, false);
		} else if (302 == requestCode && resultCode == RESULT_OK) {
			mPictureCutUtil.cropImageUri(data.getData());
		}
	}

	/**
	 * Uploads an avatar file and stores the server path under "icon_path". The existence check
	 * and the upload both use the path argument. A third-party upload also clears
	 * "thirdIcon", so it is not fetched and uploaded again on the next visit.
	 */
	public void postImage(String path, final boolean isThirdIconUpload) {
		HashMap<String, String> fileMap = new HashMap<String, String>();
		// new File(null) throws NullPointerException, so a null path from saveBitmapFile also ends
		// here without uploading.
		try {
			File file=new File(path);
			if (!file.exists()) {
				return;
			}
		} catch (Exception e) {
			return ;
		}
		fileMap.put("image", path);
		commonParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {

					}

					@Override
					public void onAsyncEnd(String result, Object[] results,
							int tag) {
						// The reply is processed further only when showMessage accepts its error
						// field.
						JsonResultBean jsonResultBean = ResultUtil
								.parserJson(result.toString());
						if (ToastUtil.showMessage(getActivity(),
								jsonResultBean.getError(), true)) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(
										jsonResultBean.getResult());
								String imagePath = jsonObject.getString("image");
								// A local pick deletes the temporary picture and shows the new
								// avatar; a third-party upload only records the server path, since
								// initphoto has already displayed the icon.
								if (!isThirdIconUpload) {
									mPictureCutUtil.deletePic();
									if (!TextUtils.isEmpty(imagePath)) {
										SharedPrefrenceUtil.getInstance()
												.setString("icon_path",
														imagePath);
										mBitmap.displayDefaultBackground(
												mIconImageView, imagePath, null,
												mConfig);
									}
								} else {
									if (!TextUtils.isEmpty(imagePath)) {
										SharedPrefrenceUtil.getInstance()
												.setString("icon_path",
														imagePath);
									}
									// Cleared even when no image path came back, so initphoto
									// finds no third-party URL to upload again.
									SharedPrefrenceUtil.getInstance()
											.setString("thirdIcon", "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});
		getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_USER_INFO_EDIT, null, fileMap,
				commonParser);
	}

	public void postData() {
		if (TextUtils.isEmpty(mNameEditText.getText().toString().trim())) {
			ToastUtil.showMsg(getResources().getText(R.string.input_name_please));
		} else {
			// This check counts the untrimmed text, so a padded one-character name such as " a"
			// passes here and is then tested by isPureChinese as "a".
			if (mNameEditText.getText().toString().length() < 2) {
				ToastUtil
						.showMsg(getResources().getText(R.string.input_name_length));
			} else {
				final String username = mNameEditText.getText().toString()
						.trim();
				// Names that fail isPureChinese get the same message as names that are too short.
				if (CheckUtil.isPureChinese(username)) {
					if (mSex == -1) {
						ToastUtil.showMsg(getResources().getText(
								R.string.select_sex));
					} else {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("username", mNameEditText.getText()
									.toString().trim());
							jsonObject.put("sex", mSex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						commonParser
								.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg, int tag) {

									}

									@Override
									public void onAsyncEnd(String result,
											Object[] results, int tag) {
										JsonResultBean jsonResultBean = ResultUtil
												.parserJson(result);
										if (ToastUtil.showMessage(getActivity(),
												jsonResultBean.getError(), true)) {
											// Stores the trimmed name captured before the request
											// and the mSex value current when the reply arrives.
											SharedPrefrenceUtil.getInstance()
													.setString("user_name",
															username);
											SharedPrefrenceUtil.getInstance()
													.setInt("user_sex", mSex);
											if (performBind) {
												final ThirdPartyUtil thirdPartyUtil = ThirdPartyUtil
														.getInstance(getActivity());
												// The account comes from the platform saved as
												// "last_used"; its stored user id and user name are
												// sent for binding.
												Platform weChat = thirdPartyUtil.getPlatform("last_used");
												// Both outcomes lead to MainTabActivity, so a failed
												// bind is only logged and does not block entering
												// the app.
												thirdPartyUtil.setBindAccountListener(new ThirdPartyUtil.BindAccountListener() {
													@Override
													public void bindAccoutSuccess() {
														LogUtil.showI(TAG
																+ "---bindAccoutSuccess:" + "第三方账号绑定成功");
														toMainTabActivity();
													}

													@Override
													public void bindAccountFailed() {
														LogUtil.showE(TAG
																+ "---bindAccountFailed:" + "第三方账号绑定失败");
														toMainTabActivity();
													}
												});
												thirdPartyUtil.bindThirdAccount(weChat,
														(BaseActivity) getActivity(),
														weChat.getDb().getUserId(),
														weChat.getDb().getUserName());
											} else {
												toMainTabActivity();
											}
										}
									}
								});
						getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, jsonObject,
								commonParser);
					}
				} else {
					ToastUtil.showMsg(getResources().getText(
							R.string.input_name_length));
				}

			}
		}
	}

	private void toMainTabActivity() {
		// Reuses the launching intent so its extras travel on, with function_mode forced to true.
		Intent intent = getIntent();
		intent.setClass(getActivity(), MainTabActivity.class);
		intent.putExtra("function_mode", true);
		startActivity(intent);
		// Other tracked activities are closed first, then this one finishes after the analytics
		// event is sent.
		getAppApplication().getActivityManager().exitAllActivity();
		AppAlertUtil.getInstance().initDefaultBackFlags();
		MobclickAgent.onEvent(getActivity(), "USER_REGISTER");
		LogUtil.showI(getTagName() + "---USER_REGISTER");
		finish();
	}

	@Override
	public void onButtonClick(int position) {
		switch (position) {
		case 0:
			mPictureCutUtil.startIntentPicture();
			break;
		case 1:
			mPictureCutUtil.takePicture();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.men:
			// The chosen button gets colour c1 and the other colour d, so only the current
			// selection is highlighted.
			mSex = 1;
			((RadioButton) group.findViewById(R.id.men)).setTextColor(getResources().getColor(R.color.c1));
			((RadioButton) group.findViewById(R.id.women)).setTextColor(getResources().getColor(R.color.d));
			break;
		case R.id.women:
			mSex = 2;
			((RadioButton) group.findViewById(R.id.men)).setTextColor(getResources().getColor(R.color.d));
			((RadioButton) group.findViewById(R.id.women)).setTextColor(getResources().getColor(R.color.c1));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			// Back is consumed and nothing happens, so this screen cannot be left with the back
			// key.
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	private void initphoto() {
		String iconUrl = SharedPrefrenceUtil.getInstance().getString(
				"thirdIcon");
		// A URL ending in "40" has those two characters replaced by "100", for example
		// ".../icon/40" becomes ".../icon/100".
		if (iconUrl.endsWith("40")) {
			iconUrl = iconUrl.substring(0, iconUrl.length() - 2)
					+ "100";
		}
		if (!TextUtils.isEmpty(iconUrl)) {
			final FinalBitmap fb = FinalBitmap.create(getActivity());
			
			final String path = iconUrl;
			// The third-party URL is stored as icon_path right away; a later successful upload
			// replaces it with the server path.
			SharedPrefrenceUtil.getInstance().setString(
					"icon_path", iconUrl);

			mIconImageView.setBackground(null);
			fb.displayDefaultBackground(mIconImageView, iconUrl, null, mConfig);
			fb.setLoadAndDisplayListener(new FinalBitmap.LoadAndDisplayListener() {

				@Override
				public void onStartProccess() {

				}

				@Override
				public void onLoadFinished(boolean isSuccess) {
					// Only a successful load starts the upload; a failed load leaves the URL in
					// icon_path and "thirdIcon" unchanged.
					if (isSuccess) {
						uploadPhoto(path);
					}
				}
			});
		}
		
	}
	private void uploadPhoto(String path) {
		// Reads the decoded image back from mBitmap's disk cache; nothing is uploaded if it is not
		// found there.
		Bitmap obmp = mBitmap.getBitmapFromDiskCache(path);
		if (obmp == null) {
			return;
		}
		String newPath = saveBitmapFile(obmp);
		postImage(newPath, true);
		LogUtil.showE(newPath);
	}

	private String saveBitmapFile(Bitmap bitmap) {
		String filePath = null;
		try {
			// The same directory and file name are passed on every call.
			File file = FileUtils.createSDFile("/addressbook/phone_belong",
					"/thirdphoto.jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// JPEG at quality 100; on IOException null is returned and postImage then returns
			// without uploading.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			filePath = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}
}
