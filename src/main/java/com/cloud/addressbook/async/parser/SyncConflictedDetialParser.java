/*
 * Parses a result that is itself a JSON array of users into UserBean objects with Gson and passes
 * the list to setActivityResult. The return value is always null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SyncConflictedDetialParser extends
        BaseAsyncParser<Integer, UserBean, Object> {
    public SyncConflictedDetialParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public UserBean onAsyncBackground(String param) {
        try {
            JsonResultBean resultBean = ResultUtil.parserJson(param);
            List<UserBean> userList = new Gson().fromJson(
                    resultBean.getResult(), new TypeToken<List<UserBean>>() {
                    }.getType());
            // Any failure, from parserJson through the Gson mapping, is caught below, and
            // setActivityResult is then not called at all.
            this.setActivityResult(userList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAsyncEnd(UserBean result) {

    }
}
