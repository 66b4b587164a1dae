/*
 * Checks three Utils helpers: merging stops that share a name, the compass bearing between two
 * points, and the distance between two points in metres.
 */
package com.evnerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerel.entities.NearbyStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	private static NearbyStation station(String id, String name) {
		NearbyStation station = new NearbyStation();
		station.mStopid = id;
		station.mName = name;
		return station;
	}

	@Test
	public void stopsOfOneNameBecomeOneEntryWithAllTheirIds() {
		// The expected order follows each name's first appearance, and ids are joined with commas
		// in input order, so 1003 and 1103 become "1003,1103", ahead of "1002".
		List<NearbyStation> merged = Utils.combinedDataByStationName(new ArrayList<NearbyStation>(Arrays.asList(
				station("1003", "武林广场"), station("1002", "黄龙体育中心"), station("1103", "武林广场"),
				station("2003", "体育场路"), station("2103", "体育场路"))));
		assertEquals(3, merged.size());
		assertEquals("1003,1103", merged.get(0).mStopid);
		assertEquals("1002", merged.get(1).mStopid);
		assertEquals("2003,2103", merged.get(2).mStopid);
		// Null input must give an empty list, not null.
		assertTrue(Utils.combinedDataByStationName(null).isEmpty());
	}

	@Test
	public void bearingIsClockwiseFromNorth() {
		// computeAzimuth takes latitude first: only the first and third arguments change in the
		// north and south cases, which give 0 and 180.
		assertEquals(0, Utils.computeAzimuth(30.27, 120.15, 30.28, 120.15), 0.01);
		assertEquals(90, Utils.computeAzimuth(30.27, 120.15, 30.27, 120.16), 0.1);
		assertEquals(180, Utils.computeAzimuth(30.27, 120.15, 30.26, 120.15), 0.01);
		assertEquals(270, Utils.computeAzimuth(30.27, 120.15, 30.27, 120.14), 0.1);
	}

	@Test
	public void distanceIsInMetresAndTakesLongitudeFirst() {
		// 0.01 degree of latitude is about 1112 m; 0.01 degree of longitude at 30.27°N about 960 m
		assertEquals(1112, Utils.distanceByLngLat(120.15, 30.27, 120.15, 30.28), 1);
		assertEquals(960, Utils.distanceByLngLat(120.15, 30.27, 120.16, 30.27), 1);
	}
}
