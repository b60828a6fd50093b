/*
 * Sorts the user's work entries newest first by end time, with end time 0 ahead of all others;
 * equal end times put the later begin time first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.UserWorkingBean;

import java.util.Comparator;

public class SortUserJobTime implements Comparator<UserWorkingBean> {

    @Override
    public int compare(UserWorkingBean lhs, UserWorkingBean rhs) {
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

        // Example: end times 2013 and 2021 sort as 2021, 2013.
        return lhs.getEtime() < rhs.getEtime() ? 1 : -1;
    }

}
