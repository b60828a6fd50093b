/*
 * Maps panel kinds to fixed integer codes 1 to 7 and back; valueOf(int) returns null for any code
 * outside that range, so decoded codes need a null check.
 */
package com.cloud.addressbook.constant;

public enum PanelType {
    SAVE_TO_LOCAL(1),
    SAVE_TO_LOCAL_AND_APPLY(2),
    APPLY_FRIEND(3),
    UNBLOCK(4),
    INVITE_AND_CALL(5),
    TEXT_AND_CALL(6),
    INVITE(7);

    private int value = 0;

    private PanelType(int value) {
        this.value = value;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by code, e.g. 5 gives
     * INVITE_AND_CALL.
     */
    public static PanelType valueOf(int value) {
        switch (value) {
            case 1:
                return SAVE_TO_LOCAL;
            case 2:
                return SAVE_TO_LOCAL_AND_APPLY;
            case 3:
                return APPLY_FRIEND;
            case 4:
                return UNBLOCK;
            case 5:
                return INVITE_AND_CALL;
            case 6:
                return TEXT_AND_CALL;
            case 7:
                return INVITE;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
