/*
 * Message bean whose constructor fixes the type code to 7, carrying one extra string of group-type
 * content through plain get and set methods.
 */
package com.common.im.bean;

public class IMGroupTypeMessage extends IMMessageBean {


    private static final long serialVersionUID = 4083631020060039402L;

    private String GroupTypeContent;

    public IMGroupTypeMessage() {
        super();
        setType(7);
    }

    public String getGroupTypeContent() {
        return GroupTypeContent;
    }

    public void setGroupTypeContent(String groupTypeContent) {
        GroupTypeContent = groupTypeContent;
    }


}
