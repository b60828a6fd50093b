/*
 * Single no-argument callback, onShow, for reacting when a fragment is shown.
 */
package com.cloud.addressbook.base.interf;

/**
 * Fragment 显示回调
 */
public interface OnFragmentShow {

    void onShow();
}
