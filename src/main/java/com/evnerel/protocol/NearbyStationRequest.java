/*
 * Builds the nearby-stop query URL from a longitude, latitude and search distance. pageIndex
 * becomes start and pageSize becomes rows, and fl asks for area code, area name, category and
 * score. NearbyStationResponse parses the reply.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class NearbyStationRequest extends BaseHttpRequest
{

	public NearbyStationRequest(double longitude,double latitude,int pageIndex,int pageSize,int dis,String andminCode,String sourse)
	{
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_SEARCH_NEARBY 
				+ "&lon=" + longitude
				+ "&lat=" + latitude
				+ "&dis=" + dis
				+ "&start=" + pageIndex
				+ "&rows=" + pageSize
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse
				+ "&fl=admincode,adminname,cat,score";
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new NearbyStationResponse();
	}

}
