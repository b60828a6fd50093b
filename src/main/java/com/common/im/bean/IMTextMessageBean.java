/*
 * Text message bean with type code 0 that stores its JSON content and pulls out an optional color
 * and text. Its toString lists the text together with every base getter for debugging.
 */
package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTextMessageBean extends IMMessageBean {


    private static final long serialVersionUID = -3333784992763513152L;

    private String text;

    public IMTextMessageBean() {
        super();
        setType(0);
    }

    @Override
    public void setContent(String content) {
        // Stored before parsing, so the raw string survives invalid JSON; a missing color or text
        // key leaves the earlier value, e.g. {"text":"hi"} sets text to hi and keeps the color.
        super.setContent(content);
        try {
            this.toString();

            JSONObject json = new JSONObject(content);
            if (json.has("color")) {
                int c = json.getInt("color");
                setColor(c);
            }

            if (json.has("text")) {
                text = json.getString("text");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public String toString() {
        // Includes the whole raw content and the hash code, so the output grows with the payload.
        return "IMTextMessageBean [text=" + text + ", getGroupType()="
                + getGroupType() + ", getIcon()=" + getIcon() + ", getColor()="
                + getColor() + ", getId()=" + getId() + ", isRecive()="
                + isRecive() + ", isGroupMessage()=" + isGroupMessage()
                + ", getName()=" + getName() + ", getMTime()=" + getMTime()
                + ", getType()=" + getType() + ", isRead()=" + isRead()
                + ", getFrom()=" + getFrom() + ", getTo()=" + getTo()
                + ", getContent()=" + getContent() + ", getStatus()="
                + getStatus() + ", getExtra()=" + getExtra()
                + ", getConversationId()=" + getConversationId()
                + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
                + "]";
    }


}
