/*
 * Wraps the AMap LocationManagerProxy for network-only location: the constructor obtains the proxy
 * with GPS disabled, a listener is set, then a request method registers it for one fix or for
 * periodic updates until stopLocation.
 */
package com.cloud.addressbook.util;

import android.app.Activity;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationUtil {

    /** 一次请求 **/
    protected static final int SINGLE_REQUEST = -1;
    /** 默认positioning时间间隔--持续获取 **/
    public static final int DEFAULT_TIME_GAP = 60 * 1000;
    /** 默认positioning移动距离--间隔100米 **/
    public static final int DEFAULT_RANGE = 100;
    private LocationManagerProxy mLocationManagerProxy;
    private AMapLocationListener mLocationListener;

    /**
     * 短时间单次请求定位(网络定位)
     */
    public void requestLocationOnce() {
        // setLocationListener must be called first; the stored listener is the one that receives
        // results.
        mLocationManagerProxy.requestLocationData(
                "lbs", SINGLE_REQUEST,
                DEFAULT_RANGE, mLocationListener);
    }

    /**
     * 持续性定位(网络定位)--- 60s获取一次
     */
    public void requestConstantLocation() {
        mLocationManagerProxy.requestLocationData(
                "lbs", DEFAULT_TIME_GAP,
                DEFAULT_RANGE, mLocationListener);
    }

    /**
     * 请求定位--自定义
     * 
     * @param minTime
     *            定位时间间隔
     * @param minDistance
     *            定位移动距离
     */
    public void requestLocation(int minTime, int minDistance) {
        // minTime is in milliseconds like DEFAULT_TIME_GAP (60*1000 = 60000) and minDistance in
        // metres like DEFAULT_RANGE.
        mLocationManagerProxy.requestLocationData(
                "lbs", minTime, minDistance,
                mLocationListener);
    }

    /**
     * 停止锁定位
     */
    public void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mLocationListener);
            mLocationManagerProxy.destroy();
        }
        // With the proxy destroyed and dropped, this instance cannot request again; a new
        // LocationUtil is needed.
        mLocationManagerProxy = null;
    }

    public LocationUtil(Activity ac) {
        mLocationManagerProxy = LocationManagerProxy.getInstance(ac);
        // 不使用GPS定位
        mLocationManagerProxy.setGpsEnable(false);
    }

    public void setLocationListener(AMapLocationListener locationListener) {
        this.mLocationListener = locationListener;
    }
}
