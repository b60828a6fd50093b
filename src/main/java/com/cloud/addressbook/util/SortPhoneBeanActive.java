package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.Active;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.Comparator;

/**
 * Compares only while both have activity data. Otherwise returns 0.
 */
public class SortPhoneBeanActive implements Comparator<PhoneBean> {

    @Override
    public int compare(PhoneBean lhs, PhoneBean rhs) {
        Active la = lhs.getActive();
        Active ra = rhs.getActive();

        if (la == null || ra == null) {
            return 0;
        }

        // Week, then month, then year. Each counts only when lhs is positive and higher. Otherwise
        // rhs goes first.
        if (la.getWeek() > 0 && la.getWeek() > ra.getWeek()) {
            return -1;
        }

        if (la.getMonth() > 0 && la.getMonth() > ra.getMonth()) {
            return -1;
        }

        if (la.getYear() > 0 && la.getYear() > ra.getYear()) {
            return -1;
        }

        return 1;

    }

}
