package com.common.im.bean;

import java.io.Serializable;

/**
 * 聊天消息的基类；type：0 文字，1 系统，2 图片，3 语音，4 名片，5 位置，6 超级联系人，7 群通知。
 * content 为消息内容的 JSON，子类在 setContent 中解析各自的字段
 */
public class IMMessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Apart from conversationIcon and groupType, each field lines up with a column of the msg
     * table.
     */
    private long id;
    private String from;
    private String to;
    /**
     * The base class stores this string without parsing; parsed fields exist only on the typed
     * subclasses.
     */
    private String content;
    private int status;                 // 0 发送成功，1 发送失败，2 发送中
    private String extra;
    private String conversationId;
    private String conversationIcon;
    private boolean read;
    private long MTime;
    private int type;
    private String name;
    private String icon;
    private boolean groupMessage;
    private int groupType;              // 群消息类型：0 普通消息，1 加入，2 踢出，3 解散，4 改名，5 改头像
    private boolean recive;             // true 为收到的消息，false 为发出的消息
    private int color;

    public IMMessageBean() {
    }

    /**
     * 复制另一条消息的所有字段
     */
    public IMMessageBean(IMMessageBean messageBean) {
        // Copies base fields only and assigns content directly, bypassing setContent, so no
        // subclass parsing runs; copying a subclass instance yields a plain bean that keeps the
        // raw content.
        id = messageBean.id;
        from = messageBean.from;
        to = messageBean.to;
        content = messageBean.content;
        status = messageBean.status;
        extra = messageBean.extra;
        conversationId = messageBean.conversationId;
        conversationIcon = messageBean.conversationIcon;
        read = messageBean.read;
        MTime = messageBean.MTime;
        type = messageBean.type;
        name = messageBean.name;
        icon = messageBean.icon;
        groupMessage = messageBean.groupMessage;
        groupType = messageBean.groupType;
        recive = messageBean.recive;
        color = messageBean.color;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * No setter exists; only the copy constructor assigns this, so it is null on beans built any
     * other way.
     */
    public String getConversationIcon() {
        return conversationIcon;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getMTime() {
        return MTime;
    }

    public void setMTime(long MTime) {
        this.MTime = MTime;
    }

    public int getType() {
        return type;
    }

    /**
     * Subclass constructors set their own type; changing it later does not change the runtime
     * class, so the two can disagree.
     */
    public void setType(int type) {
        this.type = type;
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

    public boolean isGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public boolean isRecive() {
        return recive;
    }

    public void setRecive(boolean recive) {
        this.recive = recive;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Subclasses also set this from a "color" key when their content has one.
        this.color = color;
    }
}
