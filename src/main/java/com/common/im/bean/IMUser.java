package com.common.im.bean;

/**
 * IM 登录账号：服务器地址、用户 id、token
 */
public class IMUser {
    /**
     * AccountDataUtil saves these to the im_account preferences; a missing port loads as 0,
     * missing text fields as empty strings.
     */
    private String id;
    private String ip;
    private int port;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
