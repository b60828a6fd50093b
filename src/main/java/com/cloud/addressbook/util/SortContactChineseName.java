/*
 * Orders conflict groups by the name of each group's top contact using Chinese-locale collation,
 * and maps the collator's result to -1, 0 or 1.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ConflictContactListBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按中文名字排序
 */
public class SortContactChineseName implements Comparator<ConflictContactListBean> {
    /**
     * A Collator for Locale.CHINA, created once for each comparator instance.
     */
    Collator cmp = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(ConflictContactListBean o1, ConflictContactListBean o2) {
        if (cmp.compare(o1.getTop().getName(), o2.getTop().getName()) > 0) {
            return 1;
        } else if (cmp.compare(o1.getTop().getName(), o2.getTop().getName()) < 0) {
            return -1;
        } else {
            return 0;
        }
    }


}
