/*
 * Sorts job entries newest first by end time, with end time 0 placed before every nonzero end
 * time; equal end times put the later begin time first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ContactJobBean;

import java.util.Comparator;

public class SortContactJobTime implements Comparator<ContactJobBean> {

    @Override
    public int compare(ContactJobBean lhs, ContactJobBean rhs) {
        if (lhs.getEtime() == rhs.getEtime()) {
            if (lhs.getBtime() > rhs.getBtime()) {
                return -1;
            } else {
                return 1;
            }
        }

        if (lhs.getEtime() == 0 && rhs.getEtime() != 0) {
            return -1;
        }
        if (rhs.getEtime() == 0 && lhs.getEtime() != 0) {
            return 1;
        }

        // A larger end time goes first: 2020 precedes 2012, and 0 was already handled above.
        return lhs.getEtime() < rhs.getEtime() ? 1 : -1;
    }

}
