/*
 * Callback interface with one argument-free method signalling a message status change without
 * saying which.
 */
package com.cloud.addressbook.im.manager;

public interface MessageStatusChangeCallBack {
    void messageStatusChange();
}
