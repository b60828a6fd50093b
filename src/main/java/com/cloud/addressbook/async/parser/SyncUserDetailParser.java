/*
 * Decodes the signed-in user's detail with Gson and mirrors parts of it into the local database.
 * The tag table is replaced as a whole. Jobs and educations are saved without clearing older rows.
 * The user's phone rows are deleted, then rewritten from the phones list and the primary mobile
 * entry. It also applies "talentrank" to the bean and stores "infoscore" in shared preferences.
 * The bean is returned, or null when "user" is absent or the JSON is invalid.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的详情
 */
public class SyncUserDetailParser extends
		BaseAsyncParser<Integer, UserBean, String> {

	public SyncUserDetailParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
	}

	@Override
	public void onProgressUpdate(Integer... value) {
	}

	@Override
	public UserBean onAsyncBackground(String param) {
		JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
		// parserBean is both the decoding step and the database side effect of this call.
		return parserBean(jsonResultBean.getResult());
	}

	@Override
	public void onAsyncEnd(UserBean result) {
	}

	private UserBean parserBean(String json) {
		JSONObject jsonObject;
		UserBean userBean = null;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("user")) {
				Gson gson = new Gson();
				userBean = gson.fromJson(
						jsonObject.getString("user"),
						UserBean.class);
				if (userBean.getLabels() != null) {
					// Old tags are cleared only when the response carries a labels list, so a
					// missing list leaves the stored tags untouched.
					getDataBase().deleteAll(UserTagBean.class);
					for (UserTagBean bean : userBean.getLabels()) {
						getDataBase().save(bean);
					}
				}
				if(userBean.getJobs()!=null){
					// Saved without a prior delete, unlike tags and phones.
					getDataBase().saveList(userBean.getJobs());
				}
				if(userBean.getEducations()!=null){
					getDataBase().saveList(userBean.getEducations());
				}
				// The primary mobile entry takes the number and the owning user id before the
				// delete, and is saved last, after the phones list.
				userBean.getMobileinfo().setPhone(userBean.getMobile());
				userBean.getMobileinfo().setPersonId(userBean.getId());
				// Single quotes in the id are doubled so the value stays one SQL string literal.
				getDataBase().deleteByWhere(PhoneBean.class,
						" personId='" + String.valueOf(userBean.getId()).replace("'", "''") + "'");
				if(userBean.getPhones()!=null){
					for (int i = 0; i < userBean.getPhones().size(); i++) {
						// Each phone is tagged with the user id so the delete above matches it on
						// the next run.
						userBean.getPhones().get(i).setPersonId(userBean.getId());
					}
					getDataBase().saveList(userBean.getPhones());
				}
				getDataBase().save(userBean.getMobileinfo());
			}
			if (jsonObject.has("talentrank") && userBean != null) {
				// "talentrank" is applied only when "user" was present.
				userBean.setTalentrank(jsonObject.getInt("talentrank"));
			}
			if(jsonObject.has("infoscore")){
				// The score is stored as text, and an empty value is written as an empty string.
				SharedPrefrenceUtil.getInstance().setString("user_info_completion_degree", TextUtils.isEmpty(jsonObject.getString("infoscore"))?"":jsonObject.getString("infoscore"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a later key fails to parse after "user" was handled, the handler prints the error,
		// and the bean is still returned with its database writes already done.
		return userBean;
	}
}
