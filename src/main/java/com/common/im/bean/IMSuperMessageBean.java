/*
 * Message bean with type code 6 that parses a color, a content string and a uid out of its JSON
 * content.
 */
package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSuperMessageBean extends IMMessageBean {

    private static final long serialVersionUID = -7810852074853527650L;

    private String text;

    private String uid;

    public IMSuperMessageBean() {
        super();
        setType(6);
    }


    @Override
    public void setContent(String content) {

        // Fields are parsed before the raw string is stored; any absent key leaves the earlier
        // value.
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("color")) {
                int color = json.getInt("color");
                setColor(color);
            }
            if (json.has("content")) {
                text = json.getString("content");
            }
            if (json.has("uid")) {
                uid = json.getString("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the original string is stored even when it failed to parse.
        super.setContent(content);
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
