package com.cloud.addressbook.modle.bean;

/**
 * @Description 综合联系人生日数据和生日广告Bean
 */
public class BirthdaySwipeBean {
    /**
     * 当天联动生日提醒
     */
    public final static int CurrentDay = 1;
    /**
     * 七天联动生日提醒
     */
    public final static int SevenDay = 2;
    /**
     * 三个月生日提醒
     */
    public final static int ThreeMonth = 3;
    /**
     * 超过三个月的生日提醒
     */
    public final static int MoreDay = 4;
    /**
     * One entry of the birthday list: either a contact's birthday or an ad, chosen by isContact.
     */
    private ContactListBean contactListBean;
    private String birthdayText;
    private boolean isContact;
    /**
     * Holds one of CurrentDay, SevenDay, ThreeMonth or MoreDay; 0 when never set.
     */
    private int dayType;// 1:当天 2:七天内 3:三个月内 4:以上

    public boolean isContact() {
        return isContact;
    }

    public void setContact(boolean isContact) {
        this.isContact = isContact;
    }

    /**
     * @return the contactListBean
     */
    public ContactListBean getContactListBean() {
        return contactListBean;
    }

    /**
     * @param contactListBean
     *        the contactListBean to set
     */
    public void setContactListBean(ContactListBean contactListBean) {
        this.contactListBean = contactListBean;
    }

    /**
     * @return the dayType
     */
    public int getDayType() {
        return dayType;
    }

    /**
     * @param dayType
     *        the dayType to set
     */
    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    /**
     * @return the birthdayText
     */
    public String getBirthdayText() {
        return birthdayText;
    }

    /**
     * @param birthdayText
     *        the birthdayText to set
     */
    public void setBirthdayText(String birthdayText) {
        this.birthdayText = birthdayText;
    }

}
