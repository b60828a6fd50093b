/*
 * A mutable holder that pairs a chat conversation with the data shown for it: a linked contact
 * record, stranger and pinned flags, an id, a colour int, and nickname, icon, company and
 * contact-id strings. It has no logic of its own; each field is read and written through a plain
 * getter and setter, and both flags start false until set.
 */
package com.cloud.addressbook.im.bean;

import com.cloud.addressbook.modle.bean.ContactListBean;
import com.common.im.bean.Conversation;

public class IMMessage {
    private Conversation emConversation;
    /**
     * Stays false until setStranger is called; nothing here derives it from contactListBean.
     */
    private boolean isStranger=false;
    private ContactListBean contactListBean;
    private boolean isTop =false;
    private String id;
    private int color;

    /**
     * These four strings are kept apart from contactListBean, and nothing in this class keeps them
     * in step with it.
     */
    private String nikename;
    private String icon;
    private String company;
    private String contactId;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public ContactListBean getContactListBean() {
        return contactListBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContactListBean(ContactListBean contactListBean) {
        this.contactListBean = contactListBean;
    }

    public boolean isStranger() {
        return isStranger;
    }

    public void setStranger(boolean stranger) {
        isStranger = stranger;
    }

    public Conversation getEmConversation() {
        return emConversation;
    }

    public void setEmConversation(Conversation emConversation) {
        this.emConversation = emConversation;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
