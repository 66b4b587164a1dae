/*
 * Stand-in for the AMap map SDK (not the real SDK): only what the app calls. There is no map; the
 * location overlay takes its fixes from the device's LocationManager.
 */
package com.amap.mapapi.core;

/** A point in micro-degrees. */
public class GeoPoint {
	private final int mLatitudeE6;

	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
