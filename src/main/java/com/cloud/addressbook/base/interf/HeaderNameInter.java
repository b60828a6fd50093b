/*
 * Serializable contract for items carrying a header char, a name string and a two-dimensional char
 * array of pinyin, each with its own getter and setter.
 */
package com.cloud.addressbook.base.interf;

import java.io.Serializable;

public interface HeaderNameInter extends Serializable{
    void setHeader(char header);

    char getHeader();

    void setName(String name);

    String getName();

    void setPinyin(char[][] pinyin);

    char[][] getPinyin();
}
