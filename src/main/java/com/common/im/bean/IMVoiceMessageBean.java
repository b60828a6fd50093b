package com.common.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息：{"color","type":3,"fid","url","time"}；发送前 url 为本地录音文件，time 为秒数
 */
public class IMVoiceMessageBean extends IMMessageBean {

    private static final long serialVersionUID = 1L;

    private String fid;
    private String url;
    private long time;

    public IMVoiceMessageBean() {
        super();
        setType(3);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("fid")) {
                fid = json.getString("fid");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            // time is taken as a whole number of seconds; without the key it keeps its previous
            // value, 0 on a new bean.
            if (json.has("time")) {
                time = json.getLong("time");
            }
            if (json.has("color")) {
                setColor(json.getInt("color"));
            }
        } catch (JSONException e) {
            // A wrong-typed value skips the keys after it; the raw content is still stored.
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
