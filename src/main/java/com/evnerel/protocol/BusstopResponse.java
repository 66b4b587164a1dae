/*
 * Parses a real-time bus reply. From the res object it reads numrdata and the linlist stops. For
 * each stop whose isrtime flag is 2, it also reads the listed buses with their time, distance,
 * stop count, serial number, next time, distance to this stop and position string. Callers read
 * the public fields once parsing is done.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.BusStop;
import com.evnerel.entities.RealBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusstopResponse extends BaseJSONRsponse
{
	public List<BusStop> mBusStops = new ArrayList<BusStop>();
	public int numrdata = 0;


	@Override
	protected boolean extractBody(JSONObject json)
	{
		// Any missing key or wrong type ends the whole parse. The exception is printed, stops
		// already added stay in mBusStops, and the method still returns true.
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			numrdata = dataJsonObject.getInt("numrdata");
			JSONArray pathListJsonArray = dataJsonObject.getJSONArray("linlist");
			if (pathListJsonArray != null && pathListJsonArray.length() > 0)
			{
				for (int i = 0; i < pathListJsonArray.length(); ++i)
				{
					BusStop oBusStop = new BusStop();
					JSONObject busStopsObject = pathListJsonArray.getJSONObject(i);
					
					oBusStop.mLineId = busStopsObject.getString("lineid");
					oBusStop.mWaitStationId = busStopsObject.getString("waitstation");
					oBusStop.mIsRtime = busStopsObject.getInt("isrtime");
					oBusStop.mRealBuss = new ArrayList<RealBus>();
					
					// Only isrtime 2 makes the parser read buslist; for any other value mRealBuss
					// stays an empty list, not null.
					if (oBusStop.mIsRtime == 2)
					{
						JSONArray buslistArray = busStopsObject.getJSONArray("buslist");
						if (buslistArray != null && buslistArray.length() > 0)
						{
							for (int j = 0; j < buslistArray.length(); ++j)
							{
								RealBus oRealBus = new RealBus();
								JSONObject realBusObject = buslistArray.getJSONObject(j);
								oRealBus.mTime = realBusObject.getInt("time");
								oRealBus.mDist = realBusObject.getInt("dist");
								oRealBus.mStopCount = realBusObject.getInt("stopcount");
								oRealBus.mSerialNum = realBusObject.getInt("serialnum");
								oRealBus.mNextTime = realBusObject.getInt("nexttime");
								oRealBus.mThisStopDis = realBusObject.getInt("thisstopdis");
								oRealBus.mBusLonLat = realBusObject.getString("buslonlat");
								oBusStop.mRealBuss.add(oRealBus);
							}
						}
					}
					
					mBusStops.add(oBusStop);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
