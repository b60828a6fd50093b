/*
 * Parses a friend-activity feed into FriendActionBean items and marks each as read or unread
 * against the server's read time. onAsyncBackground stores "rtime" in a field that callers can get
 * through getmReTime once parsing has run. It decodes the "changes" array with Gson and fills in
 * each item's read flag and last character of its user name.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendActionParser extends BaseAsyncParser<Integer, List<FriendActionBean>, String> {

    /**
     * The field keeps its previous value, starting at 0, when a reply has no "rtime". Entries are
     * then compared against that older time.
     */
    private long mReTime;

    public FriendActionParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {

    }

    @Override
    public void onProgressUpdate(Integer... value) {

    }

    public long getmReTime() {
        return mReTime;
    }

    @Override
    public List<FriendActionBean> onAsyncBackground(String param) {

        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
        String result = jsonResultBean.getResult();

        List<FriendActionBean> actionBeans = null;

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("rtime")) {
                mReTime = jsonObject.getLong("rtime");
            }

            if (jsonObject.has("changes")) {
                Gson gson = new Gson();
                actionBeans = gson.fromJson(jsonObject.getString("changes"), new TypeToken<List<FriendActionBean>>() {
                }.getType());

                // Gson can give null for an empty or null array, so an empty list is used and
                // callers get a list rather than null whenever "changes" exists.
                if (actionBeans == null) {
                    actionBeans = new ArrayList<FriendActionBean>();
                }

                for (int i = 0; i < actionBeans.size(); i++) {
                    FriendActionBean friendActionBean = actionBeans.get(i);
                    // An entry counts as unread only when it is strictly newer than the read time;
                    // with rtime 100, time 101 is unread and time 100 is read.
                    if (friendActionBean.getTime() > mReTime) {
                        friendActionBean.setRead(false);
                    } else {
                        friendActionBean.setRead(true);
                    }
                    friendActionBean.setEndName(String.valueOf(CheckUtil.getLastChar(friendActionBean.getUsername())));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is null when "changes" is absent or the JSON cannot be parsed.
        return actionBeans;
    }

    @Override
    public void onAsyncEnd(List<FriendActionBean> result) {

    }

}
