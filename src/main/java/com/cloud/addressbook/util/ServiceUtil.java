/*
 * Checks whether a service with the given class name is among the running services reported by
 * ActivityManager.
 */
package com.cloud.addressbook.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * <包括各种Service 操作办法>
 */
public class ServiceUtil {

    /**
     * <检查进程是否在运行>
     *
     * @return boolean 服务是否运行
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 30 running services are inspected; a match beyond those yields false.
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(30);
        Iterator<ActivityManager.RunningServiceInfo> iterator = servicesList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo si = iterator.next();
            // Compares the full class name; the loop keeps going after a match, which does not
            // change the result.
            if (si.service.getClassName().equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
