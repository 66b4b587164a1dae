/*
 * Builds the station-search URL from a keyword, row count, area code and source. fl asks for area,
 * coordinates and bus lines, and SearchStationResponse parses the reply.
 */
package com.evnerel.protocol;

import android.net.Uri;
import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class SearchStationRequest extends BaseHttpRequest
{

	public SearchStationRequest(String key,int pageSize,String andminCode,String sourse)
	{
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_SEARCHSTATION 
				+ "&key=" + Uri.encode(key)
				+ "&rows=" + pageSize
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse
				+ "&fl=admincode,adminname,lon,lat,busline";
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new SearchStationResponse();
	}

}
