/*
 * Sorts visitors by seetype, lowest value first, and within seetype 0 or 1 by time, most recent
 * first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.VisitorBean;

import java.util.Comparator;

public class SortVisitorBean implements Comparator<VisitorBean> {

    @Override
    public int compare(VisitorBean lhs, VisitorBean rhs) {

        // Same seetype, 1 or 0: the larger time goes first, and equal times return -1.
        if (lhs.getSeetype() == rhs.getSeetype()
                && lhs.getSeetype() == 1) {
            if (lhs.getTime() >= rhs.getTime()) {
                return -1;
            } else {
                return 1;
            }
        } else if (lhs.getSeetype() == rhs.getSeetype()
                && lhs.getSeetype() == 0) {
            if (lhs.getTime() >= rhs.getTime()) {
                return -1;
            } else {
                return 1;
            }
        } else {
            // Different seetypes put 0 before 1; equal seetypes other than 0 or 1 also reach this
            // branch and return -1.
            if (lhs.getSeetype() <= rhs.getSeetype()) {
                return -1;

            } else {
                return 1;

            }
        }
    }


}
