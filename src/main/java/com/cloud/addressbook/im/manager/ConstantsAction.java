/*
 * Integer action codes: 1 for add, 2 for delete.
 */
package com.cloud.addressbook.im.manager;

public class ConstantsAction {
    /**
     * 增加
     */
    public static final int ACTION_ADD = 1;

    /**
     * 删除
     */
    public static final int ACTION_DELETE = 2;
}
