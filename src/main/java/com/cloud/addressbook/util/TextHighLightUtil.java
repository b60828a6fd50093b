/*
 * Works with text in which query hits are wrapped in "[@]" and "[$]" tags. replaceString strips
 * the tags for display, and getColorIndex returns the start and end offsets of each tagged span in
 * that stripped text.
 */
package com.cloud.addressbook.util;

import android.text.TextUtils;

public class TextHighLightUtil {
    private final String startTag = "[@]";    //检索部分开始标签
    private final String endTag = "[$]";       //检索部分结束标签
    private final String endAndStart = "[$][@]";

    public TextHighLightUtil() {

    }

    /**
     * 获取去掉所有标签的实际显示的内容
     *
     * @param string
     * @return
     */
    public String replaceString(String string) {
        String text = "";
        if (!TextUtils.isEmpty(string)) {
            // String.replace is literal, so only the exact tag sequences are removed.
            text = string.replace(startTag, "").replace(endTag, "");
        }
        return text;
    }

    /**
     * 返回一个二维数组，每一个一维数组保存检索部分开始和结束的索引
     *
     * @param string
     * @return
     */
    public int[][] getColorIndex(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        int[][] cc = null;
        if (!TextUtils.isEmpty(string)) {
//            cc矩阵无法确定假设只有连续的startTag和endTag采用这种方法
            string = string.replace(endAndStart, "");
            // split takes a regex, and "[$]" is a character class that matches "$" alone, so each
            // piece keeps a trailing "[" and the next piece starts with "]".
            String[] content = string.split(endTag);

            cc = new int[content.length][2];
            int length = 0;
            for (int i = 0; i < content.length; i++) {
                int start = content[i].indexOf(startTag);

                if (start != -1) {
                    cc[i][0] = start + length;
                    // Example: "ab[@]cd[$]ef" splits into "ab[@]cd[" and "]ef". The first piece
                    // gives start 2 and end 8 - 4 = 4 (the 3-character start tag plus the leftover
                    // "["), marking "cd" in "abcdef". Carrying end - 1 as the offset discounts the
                    // "]" at the head of the next piece.
                    cc[i][1] = content[i].length() + length - 4;
                    length = cc[i][1] - 1;
                }else {
                    // A piece with no start tag, such as the trailing "]ef", gets a -1, -1 row.
                    cc[i][0] = -1;
                    cc[i][1] = -1;
                }

            }
        }
        return cc;
    }
}
