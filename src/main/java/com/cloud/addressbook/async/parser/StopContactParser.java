/*
 * Parses a response into the list of StopContactBean entries held under the result's "blacks"
 * array. org.json locates the array and Gson maps each element.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.StopContactBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StopContactParser extends
        BaseAsyncParser<Integer, List<StopContactBean>, String> {
    public StopContactParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public List<StopContactBean> onAsyncBackground(String param) {
        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
        String result = jsonResultBean.getResult();
        // Null is returned when the result is empty, when "blacks" is missing, or when the result
        // is not valid JSON, so callers must handle null as well as an empty list.
        if (null != result && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("blacks")) {
                    Gson gson = new Gson();
                    // The array is turned back into text because Gson maps from a string. The
                    // TypeToken keeps the element type, so entries become StopContactBean objects
                    // rather than generic maps.
                    return gson.fromJson(jsonObject.getJSONArray("blacks")
                            .toString(),
                            new TypeToken<List<StopContactBean>>() {
                            }.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onAsyncEnd(List<StopContactBean> result) {

    }
}
