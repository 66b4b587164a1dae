/*
 * Parses a line-detail reply into BusLine objects. Each entry of res.linelist holds a linedetail
 * object with the line's names and reverse-line id. It also holds a stopdetail.detail array, whose
 * stops become NearbyStation items in reply order on that line. Callers read mBusLine after
 * parsing.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.BusLine;
import com.evnerel.entities.NearbyStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineDetailResponse extends BaseJSONRsponse
{
	public List<BusLine> mBusLine = new ArrayList<BusLine>();

	@Override
	protected boolean extractBody(JSONObject json)
	{
		// A missing key or wrong type anywhere stops the rest of the parse. The exception is
		// printed, lines already added remain, and true is still returned.
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			JSONArray pathListJsonArray = dataJsonObject.getJSONArray("linelist");
			if (pathListJsonArray != null && pathListJsonArray.length() > 0)
			{
				for (int i = 0; i < pathListJsonArray.length(); ++i)
				{
					JSONObject busLineObject = pathListJsonArray.getJSONObject(i).getJSONObject("linedetail");
							
					BusLine oBusLine = new BusLine();
					oBusLine.mBusLineId = busLineObject.getString("lineid");
					oBusLine.mBusLineName = busLineObject.getString("linename");
					oBusLine.mEndName = busLineObject.getString("endstop");
					oBusLine.mChangeId = busLineObject.getString("rdirlineid");
					oBusLine.mSimpleName = busLineObject.getString("shortname");
					oBusLine.mStartName = busLineObject.getString("startstop");
					
					oBusLine.mNearbyStations = new ArrayList<NearbyStation>();
					
					// Stops come from the stopdetail object beside linedetail in the same list
					// entry; a line whose detail array is empty gets an empty station list.
					JSONArray pathListJsonArray1 = pathListJsonArray.getJSONObject(i).getJSONObject("stopdetail").getJSONArray("detail");
					if (pathListJsonArray1 != null && pathListJsonArray1.length() > 0)
					{
						for (int j = 0; j < pathListJsonArray1.length(); ++j)
						{
							NearbyStation oNearbyStation = new NearbyStation();
							JSONObject nearbyStationObject = pathListJsonArray1.getJSONObject(j);
							
							oNearbyStation.mId = nearbyStationObject.getInt("id");
							oNearbyStation.mStopid = nearbyStationObject.getString("stopid");
							oNearbyStation.mName = nearbyStationObject.getString("stopname");
							oNearbyStation.mLon = nearbyStationObject.getDouble("stoplon");
							oNearbyStation.mLat = nearbyStationObject.getDouble("stoplat");
							// The distance to the next stop is truncated to an int and kept in
							// mScore, so 412.8 becomes 412.
							oNearbyStation.mScore = (int)nearbyStationObject.getDouble("tonextlen");
							oBusLine.mNearbyStations.add(oNearbyStation);
						}
					}
					
					mBusLine.add(oBusLine);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
