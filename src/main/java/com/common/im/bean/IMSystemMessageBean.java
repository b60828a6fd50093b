/*
 * Base for system messages, adding an integer subtype held in a public field with matching
 * accessors.
 */
package com.common.im.bean;

public class IMSystemMessageBean extends IMMessageBean {

    private static final long serialVersionUID = 1L;

    public int systemType;

    public IMSystemMessageBean() {
        super();
    }

    public IMSystemMessageBean(IMMessageBean messageBean) {
        super(messageBean);
        // Only this copying constructor sets type code 1.
        setType(1);
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }
}
