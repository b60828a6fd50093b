/*
 * Copies the "state" from the server's reply to a card-sharing request onto the NewFriendBean
 * passed as param 0. The bean is changed in place and the returned string is always empty.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.util.ResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveCardParser extends BaseAsyncParser<Integer, String, NewFriendBean> {

    public GiveCardParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {

    }

    @Override
    public void onProgressUpdate(Integer... value) {

    }

    @Override
    public String onAsyncBackground(String param) {
        NewFriendBean newFriendBean = this.getParam(0);

        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);

        try {
            JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
            // Without a "state" key, or when the JSON fails to parse, the bean's state is left
            // unchanged.
            if (jsonObject.has("state")) {
                newFriendBean.setState(jsonObject.getInt("state"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onAsyncEnd(String result) {

    }

}
