/*
 * Bundles one message bean with an int action code and an int index, exposed through plain getters
 * and setters, with no logic of its own.
 */
package com.cloud.addressbook.im.bean;

import com.common.im.bean.IMMessageBean;

public class IMSenderBean {
    /**
     * An unset action reads as 0, which matches neither ConstantsAction.ACTION_ADD (1) nor
     * ACTION_DELETE (2).
     */
    private int action;
    private IMMessageBean imMessageBean;

    private int index;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public IMMessageBean getImMessageBean() {
        return imMessageBean;
    }

    public void setImMessageBean(IMMessageBean imMessageBean) {
        this.imMessageBean = imMessageBean;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
