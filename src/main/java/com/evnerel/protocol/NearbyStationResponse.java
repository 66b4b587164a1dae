/*
 * Turns the res.detail array of a nearby-stop reply into NearbyStation items, in reply order. Each
 * item takes its stop id, name, coordinates, category, area code, area name and score from its
 * entry.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.NearbyStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyStationResponse extends BaseJSONRsponse
{
	public List<NearbyStation> mNearbyStations = new ArrayList<NearbyStation>();

	@Override
	protected boolean extractBody(JSONObject json)
	{
		// If a key is missing or has the wrong type, the loop stops at that entry. The error is
		// printed, earlier stations are kept, and true is returned anyway.
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			JSONArray pathListJsonArray = dataJsonObject.getJSONArray("detail");
			if (pathListJsonArray != null && pathListJsonArray.length() > 0)
			{
				for (int i = 0; i < pathListJsonArray.length(); ++i)
				{
					JSONObject nearbyStationObject = pathListJsonArray.getJSONObject(i);
					NearbyStation oNearbyStation = new NearbyStation();
					
					oNearbyStation.mStopid = nearbyStationObject.getString("stopid");
					oNearbyStation.mName = nearbyStationObject.getString("name");
					oNearbyStation.mLon = nearbyStationObject.getDouble("lon");
					oNearbyStation.mLat = nearbyStationObject.getDouble("lat");
					oNearbyStation.mCat = nearbyStationObject.getString("cat");
					oNearbyStation.mAdminCode = nearbyStationObject.getString("admincode");
					oNearbyStation.mAdminName = nearbyStationObject.getString("adminname");
					// getInt converts a numeric score to int, so a fractional score loses its
					// fraction.
					oNearbyStation.mScore = nearbyStationObject.getInt("score");
					
					mNearbyStations.add(oNearbyStation);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
