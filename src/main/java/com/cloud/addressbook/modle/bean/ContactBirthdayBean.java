/*
 * Extends ContactListBean with one flag telling whether the contact's birthday changed; it is
 * false until set.
 */
package com.cloud.addressbook.modle.bean;

/*****
 * 带生日更新标记的联系人bean
 * */
public class ContactBirthdayBean extends ContactListBean {

    private static final long serialVersionUID = 1L;
    /**生日是否有更新**/
    private boolean birthupdate;

    public boolean getBirthupdate() {
        return birthupdate;
    }

    public void setBirthupdate(boolean birthupdate) {
        this.birthupdate = birthupdate;
    }
}
