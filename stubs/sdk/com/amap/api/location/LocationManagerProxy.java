// Stand-in for AMap's LocationManagerProxy: keeps the registered listeners; it has no fix of its own, only those handed to deliver().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final List<LocationManagerProxy> PROXIES = new ArrayList<LocationManagerProxy>();
	/** 监听 -> 是否只要一次定位（minTime 为 -1）；都在主线程使用 */
	private final Map<AMapLocationListener, Boolean> mListeners = new LinkedHashMap<AMapLocationListener, Boolean>();

	public static LocationManagerProxy getInstance(Context context) {
		LocationManagerProxy proxy = new LocationManagerProxy();
		PROXIES.add(proxy);
		return proxy;
	}

	/** 没有 GPS，开关无效 */
	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Only records the listener. Nothing here locates, unlike AMap, so a callback comes only from
	 * deliver().
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (listener != null) {
			mListeners.put(listener, minTime == -1);
		}
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
	}

	public void destroy() {
		mListeners.clear();
		PROXIES.remove(this);
	}

	public void destory() {
		destroy();
	}

	/** 把一次定位在主线程交给所有已登记的监听；单次请求的监听随后移除 */
	public static void deliver(final AMapLocation location) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				for (LocationManagerProxy proxy : new ArrayList<LocationManagerProxy>(PROXIES)) {
					for (AMapLocationListener l : new ArrayList<AMapLocationListener>(proxy.mListeners.keySet())) {
						Boolean once = proxy.mListeners.get(l);
						if (once == null) {
							continue; // 前面的回调已将它移除
						}
						if (once) {
							proxy.mListeners.remove(l);
						}
						l.onLocationChanged(location);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			new Handler(Looper.getMainLooper()).post(run);
		}
	}
}
