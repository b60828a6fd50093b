/*
 * Listens for connectivity broadcasts and keeps the active network's type name in a static string.
 * isNetWorkAvailable both reports whether the active network is connected and, as a side effect,
 * stores its type name; onReceive calls it on connectivity changes and clears the string to empty
 * when nothing is connected.
 */
package com.cloud.addressbook.im.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cloud.addressbook.util.logutil.LogUtil;

public class NetStateListener extends BroadcastReceiver {
    /**
     * Null until either method runs, empty after a disconnect, otherwise a type name such as
     * "WIFI" or "MOBILE".
     */
    private static String CURRENT_NET_STATUS;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other broadcast action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if(!isNetWorkAvailable(context)){
                CURRENT_NET_STATUS = "";
            }
        }

    }

    /**
     * 判断是否有网络连接
     *
     * @param context
     * @return
     */
    public static boolean isNetWorkAvailable(Context context) {
        // Becomes true for any connected active network, mobile as well as Wi-Fi.
        boolean haveConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, so this check
            // covers the disconnected case.
            if(networkInfo!=null && networkInfo.isConnected()){
                haveConnectedWifi = true;
                LogUtil.showI("当前网络状态：" + networkInfo.getTypeName());
                CURRENT_NET_STATUS = networkInfo.getTypeName();
            }
        }
        return haveConnectedWifi;
    }

    private static String getTypeName(ConnectivityManager conMan) {
        String type = "";
        NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
        // Each state stays UNKNOWN when no info exists for that type, which falls through to the
        // empty result.
        if(conMan.getNetworkInfo(1)!=null)
            wifi = conMan.getNetworkInfo(1).getState();
        NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
        if(conMan.getNetworkInfo(0)!=null)
            mobile = conMan.getNetworkInfo(0).getState();

        // Wi-Fi wins when both are connected or connecting; if neither is, the result is an empty
        // string.
        if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING)
            type = "WIFI";
        else if(mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING)
            type = "MOBILE";
        return type;
    }
}
