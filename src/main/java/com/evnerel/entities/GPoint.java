package com.evnerel.entities;

/**
 * A position in degrees.
 */
public class GPoint {

	public double lon;

	public double lat;

	public GPoint(double lon, double lat) {
		// The constructor takes longitude before latitude.
		this.lon = lon;
		this.lat = lat;
	}
}
