/*
 * Ignores the response body entirely and finishes the hosting activity once the request completes.
 * The background step returns null.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class StopListDeleteParser extends
        BaseAsyncParser<Integer, String, String> {

    public StopListDeleteParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public String onAsyncBackground(String param) {
        return null;
    }

    @Override
    public void onAsyncEnd(String result) {
        // The activity is closed only here; onErrorCallBack leaves it open.
        getActivity().finish();
    }

}
