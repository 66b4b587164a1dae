package com.evnerel.utils;

import android.content.Context;
import android.os.Vibrator;

import com.evnerel.entities.NearbyStation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

	/**
	 * Mean Earth radius in metres.
	 */
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Stops of one name become one entry: the first of them, its mStopid the ids of all of them
	 * joined by ",", in list order. Null gives an empty list.
	 */
	public static List<NearbyStation> combinedDataByStationName(List<NearbyStation> list) {
		List<NearbyStation> oList = new ArrayList<NearbyStation>();
		if (list == null) {
			return oList;
		}
		// Keyed by name, so all null names also fall into one group.
		Map<String, NearbyStation> oFirstByName = new HashMap<String, NearbyStation>();
		for (NearbyStation oNearbyStation : list) {
			NearbyStation oFirst = oFirstByName.get(oNearbyStation.mName);
			if (oFirst == null) {
				oFirstByName.put(oNearbyStation.mName, oNearbyStation);
				oList.add(oNearbyStation);
			} else {
				// This changes the first input object. 1003 and 1103 under one name give
				// "1003,1103".
				oFirst.mStopid += "," + oNearbyStation.mStopid;
			}
		}
		return oList;
	}

	/**
	 * Bearing from point 1 to point 2 in degrees clockwise from north, 0 to 360.
	 */
	public static double computeAzimuth(double lat1, double lon1, double lat2, double lon2) {
		double f1 = Math.toRadians(lat1);
		double f2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(f2);
		double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
		// atan2 gives a value in (-180, 180]. For example, -90 becomes 270 and 0 stays 0.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distanceByLngLat(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula. One degree of latitude comes to about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	public static void onVibrator(Context context) {
		Vibrator oVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms.
		oVibrator.vibrate(200);
	}

	/**
	 * Writes the stream into the file and closes both.
	 */
	public static void copyToFile(InputStream inputStream, File file) throws IOException {
		// FileOutputStream truncates an existing file at this path.
		OutputStream oOutputStream = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				oOutputStream.write(buffer, 0, length);
			}
		} finally {
			// The output is closed first, so the written data is flushed before the input is
			// released.
			oOutputStream.close();
			inputStream.close();
		}
	}
}
