/*
 * Parses a stop-detail reply. Each entry of res.detail becomes a NearbyStation with name,
 * coordinates and area. Each string in its busline array is split into a BusLine attached to that
 * station, so every BusLine field comes from splitting that packed string.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.BusLine;
import com.evnerel.entities.NearbyStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationDetailResponse extends BaseJSONRsponse
{
	public List<NearbyStation> mNearbyStations = new ArrayList<NearbyStation>();

	@Override
	protected boolean extractBody(JSONObject json)
	{
		// Any exception, including one raised while splitting line strings, stops the whole parse.
		// It is printed, earlier stations remain, and true is returned.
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
					oNearbyStation.mAdminCode = nearbyStationObject.getString("admincode");
					oNearbyStation.mAdminName = nearbyStationObject.getString("adminname");
					oNearbyStation.mBusLine = new ArrayList<BusLine>();
					
					
					JSONArray pathListJsonArray1 = nearbyStationObject.getJSONArray("busline");
					if (pathListJsonArray1 != null && pathListJsonArray1.length() > 0)
					{
						for (int j= 0; j < pathListJsonArray1.length(); ++j)
						{
							BusLine oBusLine = new BusLine();
							//构造oBusLine
							//格式：线路id:线路名(起点-终点)||反向线路id
							String line = pathListJsonArray1.getString(j);
							// Strings with no colon are skipped. With more than one colon, the
							// name keeps only the text between the first and second colon.
							if (line != null && line.split(":").length > 1)
							{
								oBusLine.mBusLineId = line.split(":")[0];
								// For 12:L5(North-South)||13 this gives id 12, name
								// L5(North-South)||13 with the reverse suffix still attached, and
								// mChangeId 13.
								oBusLine.mBusLineName = line.split(":")[1];
								if (line != null && line.split("\\|\\|").length > 1)
									oBusLine.mChangeId = line.split("\\|\\|")[1];
								
								if (oBusLine.mBusLineName != null && oBusLine.mBusLineName.split("\\(").length > 1)
								{
									int firstIndex = oBusLine.mBusLineName.indexOf("(");
									int lastIndex = oBusLine.mBusLineName.lastIndexOf(")");
									// The short name is the text before the first parenthesis
									// (L5). Start and end come from the text between the first (
									// and the last ), split on hyphens (North, South). A ( with no
									// later ) throws and ends the parse.
									oBusLine.mSimpleName = oBusLine.mBusLineName.substring(0, firstIndex);
									String str = oBusLine.mBusLineName.substring(firstIndex + 1, lastIndex);
									if (str != null && str.split("\\-").length > 1)
									{
										oBusLine.mStartName = str.split("\\-")[0];
										oBusLine.mEndName = str.split("\\-")[1];
									}
								}
								
								oNearbyStation.mBusLine.add(oBusLine);
								
							}
								
						}
					}
					
					mNearbyStations.add(oNearbyStation);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
