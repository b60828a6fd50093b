package com.cloud.addressbook.im.bean;

import java.io.Serializable;

/**
 * 群聊
 */
public class GroupChatBean implements Serializable {
    /**
     * A fixed UID keeps serialized groups readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String image;
    private String owner;
    private int message;  // 消息设置掩码

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOwner() {
        return owner;
    }

    public int getMessage() {
        return message;
    }

    /**
     * Replaces the whole settings mask, not a single bit.
     */
    public void setMessage(int message) {
        this.message = message;
    }
}
