/*
 * Builds the query URL that lists a stop's bus lines by stop id, with fl asking for bus lines and
 * area fields; StationDetailResponse parses the reply.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class StationDetailRequest extends BaseHttpRequest
{

	public StationDetailRequest(String stopId,String andminCode,String sourse)
	{
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_GETSTOPLINES_BYSTOPID 
				+ "&stopid=" + stopId
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse
				+ "&fl=busline,admincode,adminname";
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new StationDetailResponse();
	}

}
