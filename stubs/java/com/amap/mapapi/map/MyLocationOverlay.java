/*
 * Stand-in for the AMap map SDK (not the real SDK): only what the app calls. There is no map; the
 * location overlay takes its fixes from the device's LocationManager.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;

public class MyLocationOverlay {
	private final LocationManager mLocationManager;

	private Location mLastFix;

	/** Keeps each fix before onLocationChanged hears of it, so getMyLocation has it there. */
	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLastFix = location;
			MyLocationOverlay.this.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		// The map view is ignored here, while the SDK's overlay draws the user's position on it.
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Asks the GPS and network providers the device has for fixes. */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, mListener);
				enabled = true;
			}
		}
		return enabled;
	}

	/** The last fix, or null before the first. */
	public GeoPoint getMyLocation() {
		return mLastFix == null ? null : new GeoPoint((int) (mLastFix.getLatitude() * 1e6),
				(int) (mLastFix.getLongitude() * 1e6));
	}

	public void onLocationChanged(Location location) {
		mLastFix = location;
	}

	/** Runs the runnable on a new thread once there is a fix; false while there is none yet. */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLastFix == null) {
			return false;
		}
		new Thread(runnable).start();
		return true;
	}
}
