/*
 * Decides whether a notification stamped with a time is still inside a three-day validity window.
 * It also holds an optional listener that callers can set and read back; nothing in this class
 * invokes it.
 */
package com.cloud.addressbook.util.notification;

import android.content.Context;

import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.Date;

public class NotificationUtil {

    protected static final String TAG = NotificationUtil.class.getSimpleName();
    // 提示间隔天数
    private static final int SYNC_NEW_REGISTERED_GAP = 3;

    private CheckValidListener checkValidListener;

    public CheckValidListener getCheckValidListener() {
        return checkValidListener;
    }

    public void setCheckValidListener(CheckValidListener checkValidListener) {
        this.checkValidListener = checkValidListener;
    }

    /**
     * 判断消息是否仍在有效期内
     */
    public static boolean checkNotificationValidDate(Context context, long vtime) {
        boolean isValidate = false;
        // 如果没有有效时间
        if (vtime <= 0) {
            LogUtil.showI(TAG + "---:待比较时间为零");
        } else {
            // With vtime two days ago, dayNum is 2 and the notification is valid; at 3 or more
            // days it is not, measured by the day count DateUtil.getBetweenDay gives between the
            // two dates.
            int dayNum = DateUtil.getBetweenDay(new Date(vtime), new Date());
            if (dayNum >= SYNC_NEW_REGISTERED_GAP) {
                LogUtil.showI(TAG + "---:大于等于" + SYNC_NEW_REGISTERED_GAP + "天===>" + dayNum);
            } else {
                isValidate = true;
                LogUtil.showE(TAG + "---:小于" + SYNC_NEW_REGISTERED_GAP + "天===>" + dayNum);
            }
        }
        return isValidate;
    }

    public interface CheckValidListener {
        void onResult();
    }

}
