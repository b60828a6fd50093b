/*
 * Pairs a unit of background work with a callback that receives a flag and that work's result.
 */
package com.cloud.addressbook.base.interf;

public interface AsyncTaskInterface {
    void threadCallBack(int flag, Object object);

    Object runBackGround();
}
