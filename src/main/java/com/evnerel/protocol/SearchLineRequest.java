/*
 * Builds the line-search URL from a keyword, row count, area code and source, with fl asking for
 * short name, reverse-line id and end stops.
 */
package com.evnerel.protocol;

import android.net.Uri;
import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class SearchLineRequest extends BaseHttpRequest
{

	public SearchLineRequest(String key,int pageSize,String andminCode,String sourse)
	{
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_SEARCHLINE 
				+ "&key=" + Uri.encode(key)
				+ "&rows=" + pageSize
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse
				+ "&fl=shortname,rdirlineid,startstop,endstop";
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new SearchLineResponse();
	}

}
