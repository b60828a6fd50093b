/*
 * Turns a server reply into a JsonResultBean, copying error, result, encoded and emsg only when
 * each key is present. Text that does not parse as an object returns null. If a present field has
 * the wrong type, the remaining fields are skipped, but the partly filled bean created before the
 * failure is still returned.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.JsonResultBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {


	/**
	 * Static and synchronized, so calls from different threads run one at a time.
	 */
	public static synchronized JsonResultBean parserJson(String json) {

		JsonResultBean jsonResultBean = null;
		JSONObject jobject = null;

		try {
			jobject = new JSONObject(json);
			jsonResultBean = new JsonResultBean();

			if (jobject.has("error")) {
				jsonResultBean.setError(jobject.getInt("error"));
			}

			if (jobject.has("result")) {
				jsonResultBean.setResult(jobject.getString("result"));
			}

			if (jobject.has("encoded")) {
				jsonResultBean.setEncoded(jobject.getInt("encoded"));
			}

			if (jobject.has("emsg")) {
				jsonResultBean.setEmsg(jobject.getString("emsg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResultBean;

	}



}
