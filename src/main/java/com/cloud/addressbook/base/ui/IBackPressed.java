/*
 * Contract for an object that may consume a back press, returning whether it handled it.
 */
package com.cloud.addressbook.base.ui;

public interface IBackPressed {
    public boolean handleBackPressed();
}
