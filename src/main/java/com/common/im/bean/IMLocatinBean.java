package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置消息：{"color","type":5,"longitude","latitude","address"}
 */
public class IMLocatinBean extends IMMessageBean {

    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;
    private String address;

    public IMLocatinBean() {
        super();
        setType(5);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        try {
            JSONObject json = new JSONObject(content);
            // Each key is read only when present; absent ones keep their value, 0.0 or null on a
            // new bean.
            if (json.has("longitude")) {
                longitude = json.getDouble("longitude");
            }
            if (json.has("latitude")) {
                latitude = json.getDouble("latitude");
            }
            if (json.has("address")) {
                address = json.getString("address");
            }
            if (json.has("color")) {
                setColor(json.getInt("color"));
            }
        } catch (JSONException e) {
            // A value of the wrong type stops the remaining keys; those already read stay set.
            e.printStackTrace();
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }
}
