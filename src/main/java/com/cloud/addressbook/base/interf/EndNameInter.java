/*
 * Getter and setter contract for one string property named endName.
 */
package com.cloud.addressbook.base.interf;

public interface EndNameInter {

    String getEndName();

    void setEndName(String endName);
}
