package com.selroren.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

	private static final int MAX_RESULTS = 1;
	private static LocationManager mLocationManager;
	private static LocationListener locationListener;
	private static double[] locationData = new double[] { -1.0d, -1.0d };
	private static long locationTime;

	public static double[] getLocation() {
		return locationData;
	}

	public static void initLocation(Context mContext) {
		boolean permission;
		if (SupportToAndroidXUtil.isV7ActivityCompat) {
			permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		} else {
			permission = androidx.core.app.ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		// 获取定位服务
		if (permission) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						if (locationData == null || 2 != locationData.length) {
							return;
						}
						locationData[0] = location.getLongitude();
						locationData[1] = location.getLatitude();
						locationTime = System.currentTimeMillis();
					}

					public void onProviderDisabled(String provider) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
				};
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100,
						locationListener);
			}

		}

	}

	public static long getLocationTime() {
		return locationTime;
	}

	public static void removeLocationListener() {
		if (mLocationManager != null && locationListener != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}

	private static String getAddress(Context context, double latitude, double longitude) {
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		List<Address> locationList = null;
		try {
			locationList = gc.getFromLocation(latitude, longitude, MAX_RESULTS);
		} catch (IOException ex) {
			Log.e(ex.getCause());
		}
		Address address = locationList == null || locationList.isEmpty() ? null : locationList.get(0);
		return address == null ? "" : address.getLocality();
	}
}
