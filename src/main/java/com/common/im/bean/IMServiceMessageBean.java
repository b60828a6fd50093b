/*
 * Service message bean that parses time, title, content and id from its JSON content and stores
 * that content in re-serialized form. Unlike the text and image beans, its constructor sets no
 * type code.
 */
package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMServiceMessageBean extends IMSystemMessageBean {

    private static final long serialVersionUID = 1L;

    private String msgtitle;

    private long msgtime;

    private String mContent;

    public IMServiceMessageBean() {
        super();
    }

    @Override
    public void setContent(String content) {
        // Nothing is stored in the base bean until parsing succeeds, so invalid JSON leaves the
        // previous content untouched and only prints a stack trace.
        try {
            JSONObject json = new JSONObject(content);
            super.setContent(json.toString());

            if (json.has("time")) {
                msgtime = json.getLong("time");
            }
            if (json.has("title")) {
                msgtitle = json.getString("title");
            }
            if (json.has("content")) {
                mContent = json.getString("content");
            }
            if (json.has("id")) {
                // The id key serves as both the conversation id and the sender.
                setConversationId(json.getString("id"));
                setFrom(json.getString("id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

}
