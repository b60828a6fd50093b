/*
 * Saves parameter 0 as the "user_sex" integer preference in the background step and ignores the
 * response body. On completion it reports RESULT_OK to the calling activity and finishes it.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

public class SexParser extends BaseAsyncParser<Integer, String, Integer> {

    public SexParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public String onAsyncBackground(String param) {
        SharedPrefrenceUtil.getInstance().setInt("user_sex", getParam(0));
        return null;
    }

    @Override
    public void onAsyncEnd(String result) {
        // The result is set before finish() so that it is in place when the activity closes.
        getActivity().setResult(Activity.RESULT_OK);
        finish();

    }

}
