/*
 * Callback interface with one method that is handed an incoming message bean.
 */
package com.cloud.addressbook.im.manager;

import com.common.im.bean.IMMessageBean;

/**
 * 消息接收的监听
 */
public interface MessageReciveChangeCallBack {
    void messageRecive(IMMessageBean imMessageBean);
}
