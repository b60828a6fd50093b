/*
 * Decodes up to five optional share-info arrays: user name, sex, company, position and
 * institution. They are merged into one list in that order. The five separate lists go to
 * setActivityResult, with null for each key the response lacks. Any exception stops parsing and
 * skips setActivityResult. The merged list still keeps the entries added before the failure, and
 * it is always returned.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.ShareInfoBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncShareInfoParser extends
		BaseAsyncParser<Integer, ArrayList<ShareInfoBean>, Object> {

	public SyncShareInfoParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {

	}

	@Override
	public void onProgressUpdate(Integer... value) {

	}

	@Override
	public ArrayList<ShareInfoBean> onAsyncBackground(String param) {
		// Combined list returned to the caller; the separate lists below go only to the activity
		// result.
		ArrayList<ShareInfoBean> resultList = new ArrayList<ShareInfoBean>();
		List<ShareInfoBean> nameList = null;
		List<ShareInfoBean> genderList = null;
		List<ShareInfoBean> companyList = null;
		List<ShareInfoBean> positionList = null;
		List<ShareInfoBean> insitutionList = null;

		try {
			JsonResultBean resultBean = ResultUtil.parserJson(param);
			JSONObject obj = new JSONObject(resultBean.getResult());
			// Each block runs only when its key is present, so the matching list variable stays
			// null otherwise.
			if (obj.has("username")) {
				nameList = new Gson().fromJson(obj.getString("username"),
						new TypeToken<List<ShareInfoBean>>() {
						}.getType());
				resultList.addAll(nameList);
			}
			if (obj.has("sex")) {
				genderList = new Gson().fromJson(
						obj.getString("sex"),
						new TypeToken<List<ShareInfoBean>>() {
						}.getType());
				resultList.addAll(genderList);
			}
			if (obj.has("company")) {
				companyList = new Gson().fromJson(
						obj.getString("company"),
						new TypeToken<List<ShareInfoBean>>() {
						}.getType());
				resultList.addAll(companyList);
			}
			if (obj.has("position")) {
				positionList = new Gson().fromJson(
						obj.getString("position"),
						new TypeToken<List<ShareInfoBean>>() {
						}.getType());
				resultList.addAll(positionList);
			}
			if (obj.has("institution")) {
				insitutionList = new Gson().fromJson(
						obj.getString("institution"),
						new TypeToken<List<ShareInfoBean>>() {
						}.getType());
				resultList.addAll(insitutionList);
			}
			// Reached only if every earlier step succeeded; the argument order matches the merge
			// order above.
			setActivityResult(nameList, genderList, companyList, positionList,
					insitutionList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Never null; empty when nothing was decoded or when parsing failed before the first key.
		return resultList;
	}

	@Override
	public void onAsyncEnd(ArrayList<ShareInfoBean> result) {

	}

}
