/*
 * A header-name item that holds only a header char and a name; it keeps no pinyin, so setPinyin
 * ignores its input and getPinyin always returns null.
 */
package com.cloud.addressbook.modle.bean;

import com.cloud.addressbook.base.interf.HeaderNameInter;

public class CharBean implements HeaderNameInter {
    private char header;
    private String name;
    @Override
    public void setHeader(char headchar) {
        this.header = headchar;
    }
    @Override
    public char getHeader() {
        return header;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }
    @Override
    public String getName() {
        return name;
    }
    @Override
    public void setPinyin(char[][] chars) {
    }
    @Override
    public char[][] getPinyin() {
        return null;
    }

}
