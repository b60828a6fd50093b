package com.common.im.bean;

import java.util.List;

/**
 * 一个会话（单聊或群聊）
 */
public class Conversation {
    /**
     * Fields line up with the message_conversation columns, whose id is the text primary key, so
     * one stored row exists per conversation id.
     */
    private String id;
    private String name;
    private String icon;
    private int color;
    private long time;
    private int unReadCount;
    private boolean group;
    private boolean top;
    private boolean allowRecive;  // true 表示屏蔽消息提醒
    private IMMessageBean lastMessageBean;
    private List<IMMessageBean> imMessageBeans;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isAllowRecive() {
        return allowRecive;
    }

    public void setAllowRecive(boolean allowRecive) {
        this.allowRecive = allowRecive;
    }

    public IMMessageBean getLastMessageBean() {
        return lastMessageBean;
    }

    public void setLastMessageBean(IMMessageBean lastMessageBean) {
        this.lastMessageBean = lastMessageBean;
    }

    /**
     * Returns the held list itself, so changes made through it are seen by every holder of this
     * conversation.
     */
    public List<IMMessageBean> getImMessageBeans() {
        return imMessageBeans;
    }

    /**
     * Keeps the caller's list by reference; null is accepted as is.
     */
    public void setImMessageBeans(List<IMMessageBean> imMessageBeans) {
        this.imMessageBeans = imMessageBeans;
    }
}
