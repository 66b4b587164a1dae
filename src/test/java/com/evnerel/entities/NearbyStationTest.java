/*
 * Round-trips a stop through packageJson and setJSONObjectToObject. It checks that the name, the
 * score and the nested bus line survive while the unset admin code stays null.
 */
package com.evnerel.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyStationTest {

	@Test
	public void aStopWithoutAdminFieldsKeepsItsDistanceAndLinesThroughJson() {
		// as the line detail reply builds a stop: no admin code, admin name or category
		NearbyStation station = new NearbyStation();
		station.mStopid = "1002";
		station.mName = "黄龙体育中心";
		station.mScore = 577;
		BusLine line = new BusLine();
		line.mBusLineId = "901";
		station.mBusLine = new ArrayList<BusLine>();
		station.mBusLine.add(line);

		NearbyStation restored = new NearbyStation().setJSONObjectToObject(station.packageJson());
		assertEquals("黄龙体育中心", restored.mName);
		// mAdminCode was never set, and the round trip must keep it null.
		assertNull(restored.mAdminCode);
		assertEquals(577, restored.mScore);
		assertEquals("901", restored.mBusLine.get(0).mBusLineId);
	}
}
