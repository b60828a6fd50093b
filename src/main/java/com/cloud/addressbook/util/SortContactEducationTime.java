/*
 * Sorts education entries newest first by end time, placing entries with end time 0 ahead of all
 * others; equal end times put the later begin time first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ContactEducationBean;

import java.util.Comparator;

public class SortContactEducationTime implements Comparator<ContactEducationBean> {

    @Override
    public int compare(ContactEducationBean lhs, ContactEducationBean rhs) {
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

        // Example: end times 2015, 0 and 2018 sort as 0, 2018, 2015.
        return lhs.getEtime() < rhs.getEtime() ? 1 : -1;
    }

}
