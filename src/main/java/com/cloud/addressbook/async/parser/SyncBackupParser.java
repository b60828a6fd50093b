/*
 * Reads backup records from the "backups" field of a response result and returns them as
 * BackupData objects parsed with Gson. Progress values are typed as Intent, but onProgressUpdate
 * does nothing with them.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncBackupParser extends
        BaseAsyncParser<Intent, List<BackupData>, String> {

    public SyncBackupParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Intent... values) {

    }

    @Override
    public List<BackupData> onAsyncBackground(String param) {
        JsonResultBean jsonResult = ResultUtil.parserJson(param);
        // The list starts out empty, so an empty result, a missing "backups" key or a
        // JSONException all return an empty list rather than null.
        List<BackupData> list = new ArrayList<BackupData>();
        try {
            if (!TextUtils.isEmpty(jsonResult.getResult())) {
                JSONObject mJsonObject = new JSONObject(jsonResult.getResult());
                if (mJsonObject.has("backups")) {
                    Gson gson = new Gson();
                    // getString accepts the array value and yields its JSON text. Gson then maps
                    // that text into BackupData elements through the TypeToken.
                    list = gson.fromJson(mJsonObject.getString("backups"),
                            new TypeToken<List<BackupData>>() {
                            }.getType());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void onAsyncEnd(List<BackupData> result) {

    }

}
