/*
 * Builds the query URL for the real-time bus method from line id, bus number, area code and
 * source, and has BusstopResponse parse the reply.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class BusstopRequest extends BaseHttpRequest
{

	public BusstopRequest(String lineId,int busNum,String andminCode,String sourse)
	{
		// Values are appended as given, with no URL encoding, and busNum is written in decimal by
		// string concatenation.
		String url = ProtocolDef.ABSOLUTEURI + ProtocolDef.METHOD_BUSSTOP 
				+ "&lineid=" + lineId
				+ "&busnum=" + busNum
				+ "&admincode=" + andminCode
				+ "&sourse=" + sourse;
		
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new BusstopResponse();
	}

}
