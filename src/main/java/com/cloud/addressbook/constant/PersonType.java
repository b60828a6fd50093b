/*
 * Kinds of relationship a person has to the user, each tied to a fixed integer 1 to 6;
 * valueOf(int) maps a code back to its constant and returns null for anything else, e.g. 6 gives
 * FRIEND_OF_FRIEND while 0 or 7 give null, so callers must check.
 */
package com.cloud.addressbook.constant;

public enum PersonType {
    // 陌生人－已注册
    STRANGER_REGISTERED(1),
    // 陌生人－未注册
    STRANGER_UNREGISTERED(2),
    // 已获取授权－已注册
    CONTACT_REGISTERED(3),
    // 已获取授权－未注册
    CONTACT_UNREGISTERED(4),
    // 已注册
    RESGISTERED_USER(5),
    // 朋友的朋友
    FRIEND_OF_FRIEND(6);

    private int value = 0;

    private PersonType(int value) {
        this.value = value;
    }

    public static PersonType valueOf(int value) {
        switch (value) {
            case 1:
                return STRANGER_REGISTERED;
            case 2:
                return STRANGER_UNREGISTERED;
            case 3:
                return CONTACT_REGISTERED;
            case 4:
                return CONTACT_UNREGISTERED;
            case 5:
                return RESGISTERED_USER;
            case 6:
                return FRIEND_OF_FRIEND;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
