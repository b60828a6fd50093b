/*
 * Reads card history from the unwrapped result. The "quakes" array is mapped by Gson into a list
 * of CardHistoryBean, which the background step returns. The callbacks are empty.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CardHistoryBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardHistorySyncParser extends BaseAsyncParser<Integer, ArrayList<CardHistoryBean>, String> {

	public CardHistorySyncParser(Activity activity) {
		super(activity);
	}

	@Override
	public ArrayList<CardHistoryBean> onAsyncBackground(String t) {
		ArrayList<CardHistoryBean> list = null;
		try {
			JsonResultBean resultBean = ResultUtil.parserJson(t);
			JSONObject obj = new JSONObject(resultBean.getResult());
			// Without a "quakes" key the result stays null rather than an empty list. A parse
			// failure is printed and also yields null.
			if(obj.has("quakes")){
				Gson gson = new Gson();
				list = gson.fromJson(obj.getString("quakes"),new TypeToken<ArrayList<CardHistoryBean>>() {
		        }.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(ArrayList<CardHistoryBean> result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
