package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

public class UpdateRequest extends BaseHttpRequest
{

	public UpdateRequest()
	{
		setMethod(1);
		String url = "http://bussvc.example:8000/bussvc/index.php?appupdate&proname=EvneRel_Android&prover=1.0.7.0_20130928_Android&pubdate=20130928165000&channel=360RJGJ";
		url += "&sourse=androidShapeS";
		
		Log.e("EvneRel", url);
		setAbsoluteURI(url);
	}

	@Override
	public BaseHttpResponse createResponse()
	{
		return new UpdateResponse();
	}

}
