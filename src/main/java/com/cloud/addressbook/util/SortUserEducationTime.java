/*
 * Sorts the user's education entries newest first by end time, with end time 0 ahead of all
 * others; equal end times put the later begin time first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.UserEducationBean;

import java.util.Comparator;

public class SortUserEducationTime implements Comparator<UserEducationBean> {

    @Override
    public int compare(UserEducationBean lhs, UserEducationBean rhs) {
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

        // Example: end times 2010 and 2017 sort as 2017, 2010.
        return lhs.getEtime() < rhs.getEtime() ? 1 : -1;
    }

}
