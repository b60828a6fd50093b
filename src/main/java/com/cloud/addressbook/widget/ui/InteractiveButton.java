package com.cloud.addressbook.widget.ui;

/**
 * Implemented by buttons that can ask for a long press before their action runs.
 */
public interface InteractiveButton {

    /**
     * @return true to need the longpress to unlock the deal.<br>
     *         <b>Note </b>that when <b>FALSE</b> the short click will
     *         continuous work until the method return true.
     */
    public boolean needUnlock();
}
