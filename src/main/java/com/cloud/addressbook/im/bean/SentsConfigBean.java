/*
 * Carries two host-and-port pairs, one for news traffic (newsip, newsport) and one for pictures
 * (pictureIp, picturePort), plus a newscount int, each set and read through a plain accessor.
 */
package com.cloud.addressbook.im.bean;

/**
 * 获取消息服务器IP地址的实体bean
 */
public class SentsConfigBean {

    /**
     * Ports are plain ints with no range check; an unset port reads as 0 and an unset IP string as
     * null.
     */
    private int newsport;
    private int newscount;
    private String newsip;
    private int picturePort;
    private String pictureIp;


    public int getNewsport() {
        return newsport;
    }

    public void setNewsport(int newsport) {
        this.newsport = newsport;
    }

    public int getNewscount() {
        return newscount;
    }

    public void setNewscount(int newscount) {
        this.newscount = newscount;
    }

    public int getPicturePort() {
        return picturePort;
    }

    public void setPicturePort(int picturePort) {
        this.picturePort = picturePort;
    }

    public String getNewsip() {
        return newsip;
    }

    public void setNewsip(String newsip) {
        this.newsip = newsip;
    }

    public String getPictureIp() {
        return pictureIp;
    }

    public void setPictureIp(String pictureIp) {
        this.pictureIp = pictureIp;
    }
}
