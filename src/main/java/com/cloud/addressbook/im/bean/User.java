package com.cloud.addressbook.im.bean;

import com.cloud.addressbook.modle.bean.ContactListBean;

import java.io.Serializable;

/**
 * 群聊成员
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String image;
    private int color;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getColor() {
        return color;
    }

    /**
     * time has no getter and is copied by neither conversion.
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 转换为注册联系人（cid 为用户 id）
     */
    public ContactListBean toContactBean() {
        // Sets cid only; id stays unset, so use toIMContactBean where both are needed.
        ContactListBean bean = new ContactListBean();
        bean.setCid(id);
        bean.setName(username);
        bean.setImageUrl(image);
        bean.setColor(color);
        return bean;
    }

    /**
     * 转换为聊天中显示用的联系人（id 与 cid 均为用户 id）
     */
    public ContactListBean toIMContactBean() {
        ContactListBean bean = toContactBean();
        bean.setId(id);
        return bean;
    }

    /**
     * 字符串形式即用户 id（IMCache 以用户 id 缓存成员）
     */
    @Override
    public String toString() {
        // IMCache keys members by this string, so changing it breaks member lookup; a user without
        // an id yields null.
        return id;
    }
}
