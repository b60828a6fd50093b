/*
 * Turns a server response into a list of UserWorkingBean. ResultUtil unwraps the envelope, the
 * inner result is parsed as JSON, and the "jobs" value is deserialized with Gson; the other
 * callbacks are empty.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class UserJobsParser extends BaseAsyncParser<Integer, List<UserWorkingBean>, Object>
{

    public UserJobsParser(Activity activity)
    {
        super(activity);
    }

    @Override
    public List<UserWorkingBean> onAsyncBackground(String argument)
    {
        JsonResultBean jsonResultBean = ResultUtil.parserJson(argument);

        List<UserWorkingBean> list = null;

        JSONObject object;
        try
        {
            object = new JSONObject(jsonResultBean.getResult());
            if (object.has("jobs"))
            {
                // The jobs value is read back as text so Gson can parse the whole array in one
                // call.
                String jobsStr = object.getString("jobs");
                Gson gson = new Gson();

                // The anonymous TypeToken subclass keeps the List element type that erasure would
                // otherwise lose, so Gson builds UserWorkingBean objects.
                list = gson.fromJson(jobsStr, new TypeToken<List<UserWorkingBean>>()
                {
                }.getType());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when the "jobs" key is missing or when any exception occurred while parsing.
        return list;
    }

    @Override
    public void onAsyncEnd(List<UserWorkingBean> result)
    {

    }

    @Override
    public void onErrorCallBack(Integer code)
    {

    }

    @Override
    public void onProgressUpdate(Integer... values)
    {

    }

}
