/*
 * Image message bean with type code 2 whose image fields come from parsing its JSON content. Each
 * setContent call stores the raw string in the base bean, then copies the optional fid, url, w, h
 * and color keys into fields. The copying constructor reuses this path.
 */
package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMImageMessageBean extends IMMessageBean {

    private static final long serialVersionUID = 1L;

    private String fid;
    private long imageW;
    private long imageH;
    private String url;

    public IMImageMessageBean(IMMessageBean messageBean) {
        super(messageBean);
        setType(2);
        // Content is set again after the base copy so that the image fields are parsed from the
        // source's JSON instead of staying empty.
        setContent(messageBean.getContent());
    }


    public IMImageMessageBean() {
        super();
        setType(2);
    }

    /***
     *  更具content解析字段
     */
    @Override
    public void setContent(String content) {
        // Stored before parsing, so the raw text is kept even when it is not valid JSON; absent
        // keys leave earlier values, e.g. {"w":640,"h":480} sets imageW 640 and imageH 480 and
        // keeps fid and url.
        super.setContent(content);
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("fid")) {
                fid = json.getString("fid");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("w")) {
                imageW = json.getLong("w");
            }
            if (json.has("h")) {
                imageH = json.getLong("h");
            }
            if (json.has("color")) {
                int color = json.getInt("color");

                setColor(color);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getImageH() {
        return imageH;
    }

    public long getImageW() {
        return imageW;
    }

    public String getUrl() {
        return url;
    }

    public String getFid() {
        return fid;
    }

}
