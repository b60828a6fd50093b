/*
 * Red-point system message that reads state, conflicts and an inner content string from its JSON
 * content.
 */
package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRedPointBean extends IMSystemMessageBean {


    private static final long serialVersionUID = 1L;

    private int state;

    private int conflicts;

    private String mRedContent;

    @Override
    public void setContent(String content) {
        // The raw string is stored first, so it stays in the base bean if parsing fails.
        super.setContent(content);
        try {
            JSONObject json = new JSONObject(content);
            // After a successful parse, the stored content is replaced by the compact form that
            // JSONObject.toString() produces.
            super.setContent(json.toString());

            if (json.has("state")) {
                state = json.getInt("state");
            }
            if (json.has("conflicts")) {
                conflicts = json.getInt("conflicts");
            }
            // The inner content key goes to mRedContent, kept apart from the base bean's content.
            if (json.has("content")) {
                mRedContent = json.getString("content");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }


    public int getConflicts() {
        return conflicts;
    }


    public String getRedContent() {
        return mRedContent;
    }

    public void setRedContent(String mContent) {
        this.mRedContent = mContent;
    }

}
