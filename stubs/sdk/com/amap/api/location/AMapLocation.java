// Stand-in for AMap's AMapLocation: a network fix with its city, district and error code (0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String mCity;
	private final String mDistrict;
	private final AMapLocException mException;

	public AMapLocation(double latitude, double longitude, String city, String district, int errorCode) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		mCity = city;
		mDistrict = district;
		mException = new AMapLocException(errorCode);
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public static class AMapLocException {

		private final int mErrorCode;

		AMapLocException(int errorCode) {
			mErrorCode = errorCode;
		}

		public int getErrorCode() {
			return mErrorCode;
		}
	}
}
