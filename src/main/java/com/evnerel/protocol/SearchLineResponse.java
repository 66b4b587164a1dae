/*
 * Reads each entry of res.linelist in a line-search reply into a BusLine. Each BusLine gets the
 * id, name, start and end stops, short name and reverse-line id, and is appended to mBusLineList
 * in reply order.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.BusLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLineResponse extends BaseJSONRsponse
{
	public List<BusLine> mBusLineList = new ArrayList<BusLine>();

	@Override
	protected boolean extractBody(JSONObject json)
	{
		// A missing field stops the loop at that entry. The exception is printed, earlier lines
		// stay in the list, and true is returned regardless.
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			JSONArray pathListJsonArray = dataJsonObject.getJSONArray("linelist");
			if (pathListJsonArray != null && pathListJsonArray.length() > 0)
			{
				for (int i = 0; i < pathListJsonArray.length(); ++i)
				{
					JSONObject busLineObject = pathListJsonArray.getJSONObject(i);
					BusLine oBusLine = new BusLine();
					
					oBusLine.mBusLineId = busLineObject.getString("lineid");
					oBusLine.mBusLineName = busLineObject.getString("linename");
					oBusLine.mEndName = busLineObject.getString("endstop");
					oBusLine.mChangeId = busLineObject.getString("rdirlineid");
					oBusLine.mSimpleName = busLineObject.getString("shortname");
					oBusLine.mStartName = busLineObject.getString("startstop");
					
					mBusLineList.add(oBusLine);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
