/*
 * Builds a GET query to the general service's app-update method. It passes a fixed product name,
 * version, publish time and channel, plus the source constant, and UpdateResponse parses the
 * reply.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

import com.evnerel.utils.Constants;

public class UpdateRequest extends BaseHttpRequest
{

	public UpdateRequest()
	{
		setMethod(METHOD_GET);
		String url = ProtocolDef.TOTLEURI + ProtocolDef.METHOD_APPUPDATE + "&proname=EvneRel_Android&prover=1.0.7.0_20130928_Android&pubdate=20130928165000&channel=360RJGJ";
		url += "&sourse=" + Constants.SOURCE;
		
		Log.e("EvneRel", url);
		setAbsoluteURI(url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new UpdateResponse();
	}

}
