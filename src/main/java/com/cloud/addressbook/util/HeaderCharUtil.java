/*
 * Derives the index letter for a contact-list, country-code or recycled-contact entry from the
 * first character of its name, using pinyin4j to turn a Chinese character into its pinyin initial.
 * For contact-list entries it also stores the name's characters and a per-character pinyin table,
 * which ListSort later reads to order contacts inside a letter group, and it sets the header that
 * ListSort groups by.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.im.bean.CountryCodeBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.RecycleContactBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class HeaderCharUtil {

    /**
     * Header given to action-tagged contacts; ListSort sorts this character ahead of every other
     * header.
     */
    private static final char xing = '★';
    public static char setHeaderChar(HeaderNameInter headerNameInter) {

        String name = null;
        char[] nameChar = null;
        if (headerNameInter instanceof ContactListBean) {
            ContactListBean contactListBean = (ContactListBean) headerNameInter;
            name = contactListBean.getShowName();
        } else if (headerNameInter instanceof CountryCodeBean) {
            CountryCodeBean codeBean = (CountryCodeBean) headerNameInter;
            name = codeBean.getName();
        } else if (headerNameInter instanceof RecycleContactBean) {
            RecycleContactBean recycleBean = (RecycleContactBean) headerNameInter;
            name = recycleBean.getUsername();
        }
        // Precondition: the name must be non-null and non-empty, and any other HeaderNameInter
        // type leaves it null.
        nameChar = name.toCharArray();
        // 拼音头
        char header = nameChar[0];

        // 全拼
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(header);

        if (headerNameInter instanceof ContactListBean) {
            ContactListBean contactListBean = (ContactListBean) headerNameInter;
            if (nameChar != null) {
                contactListBean.setNameChar(nameChar);
                char[][] sArray = new char[nameChar.length][];
                for (int i = 0; i < nameChar.length; i++) {
                    // Each character becomes its first pinyin reading, or stays a one-char array
                    // if it has none, so the table has one row per name character.
                    String[] pinyins = PinyinHelper
                            .toHanyuPinyinStringArray(nameChar[i]);

                    if (pinyins != null) {
                        sArray[i] = pinyins[0].toCharArray();
                    } else {
                        sArray[i] = new char[] {(nameChar[i])};
                    }
                }
                contactListBean.setPinyin(sArray);
                contactListBean.setNameChar(nameChar);
            }
            if (contactListBean.isActionTag()) {
                contactListBean.setHeader(xing);
            } else if (pinyin == null) {
                if (isEnglishChar(header)) {
                    String charh = header + "";
                    headerNameInter.setHeader(charh.toUpperCase().charAt(0));
                } else {
                    headerNameInter.setHeader('#');
                }
            } else {
                // 拿到拼音字符
                header = pinyin[0].toUpperCase().charAt(0);
                headerNameInter.setHeader(header);
            }
        }
        // Only the pinyin branch rewrites header, so in every other case the caller gets the
        // name's first character unchanged.
        return header;
    }

    private static boolean isEnglishChar(char c) {
        String pattern = "[a-zA-Z]+";
        Pattern p = Pattern.compile(pattern);
        Matcher mat = p.matcher(c + "");
        return mat.matches(); // 是否匹配，返回true；否则返回false。
    }
}
