/*
 * Builds the query URL for one line's details by line id, with fl asking for start and end stops,
 * short name, length and reverse-line id; LineDetailResponse parses the reply.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class LineDetailRequest extends BaseHttpRequest
{

	public LineDetailRequest(String lineId,String andminCode,String sourse)
	{
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_GETLINESTOPS_BYLINEID
				+ "&lineid=" + lineId
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse
				+"&fl=startstop,shortname,length,endstop,rdirlineid";
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new LineDetailResponse();
	}

}
