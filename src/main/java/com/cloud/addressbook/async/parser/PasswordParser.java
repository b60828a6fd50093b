/*
 * Handles the reply to a password step. On success it stores server settings, the session key from
 * the launching intent and the user's profile fields in shared preferences and app singletons,
 * then resets local profile fields to empty. On an error code it shows a toast instead. onAsyncEnd
 * then opens InputNameActivity and finishes the current screen without looking at the error code.
 */
package com.cloud.addressbook.async.parser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.SentsConfigBean;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.main.ui.InputNameActivity;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.google.gson.Gson;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordParser extends BaseAsyncParser<Integer, String, String> {

	public PasswordParser(Activity activity) {
		super(activity);
	}

	@SuppressLint("DefaultLocale") 
	@Override
	public String onAsyncBackground(String param) {
		// Calling toString on a String returns the same string. A null param throws here, before
		// any parsing.
		JsonResultBean jsonResult = ResultUtil.parserJson(param.toString());
		if (jsonResult.getError() == 0) {
			// The launching intent supplies login_key, cncode and phone_number below. It is read
			// both through this local and through repeated getIntent calls.
			Intent intent= getIntent();
			try {
				JSONObject jsonObject = new JSONObject(jsonResult.getResult());
				if (jsonObject.has("app_id")) {
					SharedPrefrenceUtil.getInstance().setString(
							"app_id",
							jsonObject.getString("app_id"));
				}
				if (jsonObject.has("sserver")) {
					SharedPrefrenceUtil.getInstance().setString(
							"sserver",
							jsonObject.getString("sserver"));
				}
				// The cookie ID comes from the intent's login_key, not from the reply. It is set
				// whenever the reply parses as JSON, even if none of the optional keys exist.
				AddressBookApplication.getApplication().setCookieID(
						getIntent().getStringExtra("login_key"));

				if (jsonObject.has("secretkey")) {
					AddressBookApplication
							.getApplication()
							.setSecretkey(jsonObject.getString("secretkey"));
				}

				if (jsonObject.has("config")) {
					ConfigFile.getInstance().setConfigValue(
							jsonObject.getString("config"));
				}
				if (jsonObject.has("sentsConfig")) {
					Gson gson = new Gson();
					String sentsConfig = jsonObject.getString("sentsConfig");
					SentsConfigBean sentsConfigBean = gson.fromJson(
							sentsConfig, SentsConfigBean.class);
					IMManager.getInstance().setSentsConfigBean(sentsConfigBean);
				}
				if (jsonObject.has("user")) {
					// From here on, jsonObject refers to the nested user object, so top-level keys
					// must be read before this reassignment.
					jsonObject = jsonObject.getJSONObject("user");
					if (jsonObject.has("usercode")) {
						SharedPrefrenceUtil.getInstance().setString(
								"user_code",
								jsonObject.getString("usercode"));
					}
					if(jsonObject.has("id")){
						SharedPrefrenceUtil.getInstance().setString("cloud_id", jsonObject.getString("id"));
						SharedPrefrenceUtil.getInstance().setString("user_id", jsonObject.getString("id"));
						TalkingDataAppCpa.onRegister(jsonObject.getString("id"));
					}
					if (jsonObject.has("qrcode")) {
						// The stored QR path is the resource service prefix joined directly to the
						// relative path from the reply.
						String QRPath = Constants.RESOURC_SERVICE
								+ jsonObject.getString("qrcode");
						SharedPrefrenceUtil.getInstance().setString(
								"user_qrcoad", QRPath);
					}
					if (jsonObject.has("password")) {
						SharedPrefrenceUtil.getInstance().setString(
								"cloud_password",
								jsonObject.getString("password"));
					}
					if (jsonObject.has("privacy")) {
						SharedPrefrenceUtil.getInstance().setInt(
								"user_privacy",
								jsonObject.getInt("privacy"));
					}
					// Resets the new-message setting to 3 on every successful reply that contains
					// a user object.
					SharedPrefrenceUtil.getInstance().setInt(
							"user_new_message", 3);
					// Only the "+" is rewritten, so an intent cncode of "+86" is stored as "0086".
					SharedPrefrenceUtil.getInstance().setString("area_code", 
							getIntent().getStringExtra("cncode").replace("+", "00"));
				}
				SharedPrefrenceUtil.getInstance().setString("phone_number",
						intent.getStringExtra("phone_number"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the profile fields are cleared to empty defaults even
			// if JSON parsing stopped partway. The commit call writes them synchronously.
			SharedPreferences sharedPreferences = SharedPrefrenceUtil
					.getSharedPreference();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("icon_path", "");
			editor.putString("user_company", "");
			editor.putString("user_signature", "");
			editor.putString("user_position", "");
			editor.putString("user_name", "");
			editor.putString("user_qq", "");
			editor.putString("user_address", "");
			editor.putString("user_weichat", "");
			editor.putString("user_email", "");
			editor.putString("user_bind_email", "");
			editor.putBoolean("is_updata", false);
			editor.putBoolean("edu_or_work_past", false);
			editor.putString("user_info_completion_degree", "0");
			editor.commit();
		} else {
			// An error code skips all storage, and the method still returns null.
			ToastUtil.showMessage(getActivity(), jsonResult.getError(), true);
		}
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {

		// Starts InputNameActivity, then finishes the current activity before dismissing the
		// dialog.
		Intent intent = new Intent();
		intent.setClass(getActivity(), InputNameActivity.class);
		startActivity(intent);
		finish();
		dismissDialog();
	}
	
	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(Integer... value) {

		// A progress update only dismisses the dialog.
		dismissDialog();
	}

}
