/*
 * Single no-argument callback, onChanged, for reacting to a list change.
 */
package com.cloud.addressbook.base.interf;

/**
 * 联系人列表变化  实现接口
 */
public interface AdapterChangeInter {

    void onChanged();
}
