/*
 * Records the send outcome of the MessageBean given as parameter 0. The background step marks it
 * successful and the error callback marks it failed, and each then saves it through the database's
 * saveBindId; the response body is ignored.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.MessageBean;

public class SendMessageParser extends
        BaseAsyncParser<Integer, MessageBean, MessageBean> {

    public SendMessageParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {
        MessageBean bean = getParam(0);
        bean.setSuccess(false);
        getDataBase().saveBindId(bean);
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public MessageBean onAsyncBackground(String param) {
        MessageBean bean = getParam(0);
        bean.setSuccess(true);
        getDataBase().saveBindId(bean);
        // onAsyncEnd receives null and does nothing with it.
        return null;
    }

    @Override
    public void onAsyncEnd(MessageBean result) {

    }

}
