package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片消息：{"color","type":4,"mobileTel","cardHeadImage","contactId","userName","userId","cardIconColor","cid"}
 */
public class IMCardMessageBean extends IMMessageBean {

    private static final long serialVersionUID = 1L;

    private String mobileTel;
    private String cardHeadImage;
    private String contactId;
    private String userName;
    private String userId;
    private int cardIconColor;
    private String cid;

    public IMCardMessageBean() {
        super();
        // Type 4 is set before any content arrives, so it holds even when parsing fails.
        setType(4);
    }

    @Override
    public void setContent(String content) {
        // Raw JSON is stored first, so getContent returns it even if parsing below fails.
        super.setContent(content);
        try {
            JSONObject json = new JSONObject(content);
            // optString falls back to the current value, so content missing a key leaves that
            // field as it was.
            mobileTel = json.optString("mobileTel", mobileTel);
            cardHeadImage = json.optString("cardHeadImage", cardHeadImage);
            contactId = json.optString("contactId", contactId);
            userName = json.optString("userName", userName);
            userId = json.optString("userId", userId);
            cid = json.optString("cid", cid);
            cardIconColor = json.optInt("cardIconColor", cardIconColor);
            // A non-numeric color throws here, after the text fields are already set.
            if (json.has("color")) {
                setColor(json.getInt("color"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; fields keep their earlier values.
            e.printStackTrace();
        }
    }

    public String getMobileTel() {
        return mobileTel;
    }

    public String getCardHeadImage() {
        return cardHeadImage;
    }

    public String getContactId() {
        return contactId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public int getCardIconColor() {
        return cardIconColor;
    }

    public String getCid() {
        return cid;
    }
}
