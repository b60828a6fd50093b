/*
 * Reads a conflict response, taking the sync "time" and an optional "contacts" list of
 * ConflictContactsBean, and passes both to setActivityResult. The background step always returns
 * null, so onAsyncEnd receives nothing.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ConflictContactsBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class SyncConflictParser extends
        BaseAsyncParser<Integer, ConflictContactsBean, Object> {

    public SyncConflictParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public ConflictContactsBean onAsyncBackground(String param) {
        List<ConflictContactsBean> cList = null;
        try {
            JsonResultBean resultBean = ResultUtil.parserJson(param);
            JSONObject obj = new JSONObject(resultBean.getResult());
            // getLong throws when "time" is missing, and the broad catch below then skips
            // setActivityResult entirely.
            long time = obj.getLong("time");
            if (obj.has("contacts")) {
                Gson gson = new Gson();
                cList = gson.fromJson(obj.getString("contacts"),
                        new TypeToken<List<ConflictContactsBean>>() {
                        }.getType());
            }
            // cList stays null when "contacts" is absent, so the activity result can carry a time
            // together with a null list.
            this.setActivityResult(time, cList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAsyncEnd(ConflictContactsBean result) {

    }
}
