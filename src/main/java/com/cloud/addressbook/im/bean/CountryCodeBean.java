/*
 * Holds a name and one header character for a list entry, and orders entries by that character
 * alone so a list of them can be sorted by it.
 */
package com.cloud.addressbook.im.bean;

import com.cloud.addressbook.base.interf.HeaderNameInter;

public class CountryCodeBean implements HeaderNameInter, Comparable<HeaderNameInter> {
    private char mHeader;
    private String name;

    @Override
    public void setHeader(char headchar) {
        this.mHeader = headchar;
    }
    @Override
    public char getHeader() {
        return mHeader;
    }

    @Override
    public void setName(String s) {
        this.name = s;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Pinyin is not stored: this setter discards its argument and getPinyin always returns null.
     */
    @Override
    public void setPinyin(char[][] chars) {

    }

    @Override
    public char[][] getPinyin() {
        return null;
    }

    /**
     * Compares headers as integer code points, e.g. 'A' (65) sorts before 'B' (66); names are
     * ignored, so entries with equal headers compare as 0.
     */
    @Override
    public int compareTo(HeaderNameInter another) {
        return Integer.valueOf(mHeader).compareTo(Integer.valueOf(another.getHeader()));
    }
}
