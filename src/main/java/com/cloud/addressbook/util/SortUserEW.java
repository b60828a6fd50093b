/*
 * Sorts mixed work and education history newest first, whatever the concrete type. Begin and end
 * times are read from UserWorkingBean, UserEducationBean, ContactEducationBean or ContactJobBean,
 * and one rule then orders them. End time 0 comes first, then larger end times, and ties on end
 * time are broken by the later begin time.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.modle.bean.ContactEducationBean;
import com.cloud.addressbook.modle.bean.ContactJobBean;
import com.cloud.addressbook.modle.bean.History;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;

import java.util.Comparator;

public class SortUserEW implements Comparator<History> {

    @Override
    public int compare(History lhs, History rhs) {
        // Times stay 0 for a History of any other type, so such entries sort alongside those whose
        // end time is 0.
        long lEtime = 0;
        long rEtime = 0;
        long lBtime = 0;
        long rBtime = 0;

//		时间排序
//		倒序，时间顺序为最近的时间与远古时间
        if (lhs instanceof UserWorkingBean
                ) {

            lBtime = ((UserWorkingBean) lhs).getBtime();
            lEtime = ((UserWorkingBean) lhs).getEtime();

        }
        if (lhs instanceof UserEducationBean) {


            lBtime = ((UserEducationBean) lhs).getBtime();
            lEtime = ((UserEducationBean) lhs).getEtime();

        }
        if (lhs instanceof ContactEducationBean) {


            lBtime = ((ContactEducationBean) lhs).getBtime();
            lEtime = ((ContactEducationBean) lhs).getEtime();

        }
        if (lhs instanceof ContactJobBean) {

            lBtime = ((ContactJobBean) lhs).getBtime();
            lEtime = ((ContactJobBean) lhs).getEtime();

        }
        if (rhs instanceof UserWorkingBean) {

            rBtime = ((UserWorkingBean) rhs).getBtime();
            rEtime = ((UserWorkingBean) rhs).getEtime();

        }
        if (rhs instanceof UserEducationBean) {

            rBtime = ((UserEducationBean) rhs).getBtime();
            rEtime = ((UserEducationBean) rhs).getEtime();

        }
        if (rhs instanceof ContactEducationBean) {

            rBtime = ((ContactEducationBean) rhs).getBtime();
            rEtime = ((ContactEducationBean) rhs).getEtime();

        }
        if (rhs instanceof ContactJobBean) {

            rBtime = ((ContactJobBean) rhs).getBtime();
            rEtime = ((ContactJobBean) rhs).getEtime();

        }
        // Equal end times, for example both 0: a begin time of 2016 goes before 2012.
        if (lEtime == rEtime) {
            if (lBtime > rBtime) {
                return -1;
            } else {
                return 1;
            }
        }
        if (lEtime == 0 && rEtime != 0) {
            return -1;
        }
        if (rEtime == 0 && lEtime != 0) {
            return 1;
        }

        // Example: with end times 2019 (lhs) and 2014 (rhs), this returns -1, putting 2019 first.
        return lEtime < rEtime ? 1 : -1;

    }

}
