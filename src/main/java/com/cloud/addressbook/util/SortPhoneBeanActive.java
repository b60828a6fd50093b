package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.Active;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.Comparator;

/**
 * Compares by activity data. Entries without activity data go last.
 */
public class SortPhoneBeanActive implements Comparator<PhoneBean> {

    @Override
    public int compare(PhoneBean lhs, PhoneBean rhs) {
        Active la = lhs.getActive();
        Active ra = rhs.getActive();

        if (la == null || ra == null) {
            return la == null ? (ra == null ? 0 : 1) : -1;
        }

        // Week, then month, then year. Higher counts go first; equal counts give 0.
        if (la.getWeek() > ra.getWeek()) {
            return -1;
        }
        if (la.getWeek() < ra.getWeek()) {
            return 1;
        }

        if (la.getMonth() > ra.getMonth()) {
            return -1;
        }
        if (la.getMonth() < ra.getMonth()) {
            return 1;
        }

        if (la.getYear() > ra.getYear()) {
            return -1;
        }
        if (la.getYear() < ra.getYear()) {
            return 1;
        }

        return 0;

    }

}
