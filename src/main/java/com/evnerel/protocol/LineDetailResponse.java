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
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			JSONArray pathListJsonArray = dataJsonObject.getJSONArray("linelist");
			if (pathListJsonArray != null && pathListJsonArray.length() > 0)
			{
				for (int i = 0; i < pathListJsonArray.length(); ++i)
				{
					JSONObject busLineObject = pathListJsonArray.getJSONObject(i).getJSONObject("linedetail");
							
					BusLine omBusLine = new BusLine();
					omBusLine.mBusLineId = busLineObject.getString("lineid");
					omBusLine.mBusLineName = busLineObject.getString("linename");
					omBusLine.mEndName = busLineObject.getString("endstop");
					omBusLine.mChangeId = busLineObject.getString("rdirlineid");
					omBusLine.mSimpleName = busLineObject.getString("shortname");
					omBusLine.mStartName = busLineObject.getString("startstop");
					
					omBusLine.mNearbyStations = new ArrayList<NearbyStation>();
					
					JSONArray pathListJsonArray1 = pathListJsonArray.getJSONObject(i).getJSONObject("stopdetail").getJSONArray("detail");
					if (pathListJsonArray1 != null && pathListJsonArray1.length() > 0)
					{
						for (int j = 0; j < pathListJsonArray1.length(); ++j)
						{
							NearbyStation oNearbyStation = new NearbyStation();
							JSONObject jsonboj1 = pathListJsonArray1.getJSONObject(j);
							
							oNearbyStation.mId = jsonboj1.getInt("id");
							oNearbyStation.mStopid = jsonboj1.getString("stopid");
							oNearbyStation.mName = jsonboj1.getString("stopname");
							oNearbyStation.mLon = jsonboj1.getDouble("stoplon");
							oNearbyStation.mLat = jsonboj1.getDouble("stoplat");
							oNearbyStation.mScore = (int)jsonboj1.getDouble("tonextlen");
							omBusLine.mNearbyStations.add(oNearbyStation);
						}
					}
					
					mBusLine.add(omBusLine);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
