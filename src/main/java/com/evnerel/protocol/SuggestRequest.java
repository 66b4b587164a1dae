/*
 * Sends user feedback to the general service as a POST. The constructor stores content, area code,
 * session id, user id and source as Param pairs. getPostParams converts them to name-value pairs
 * each time it is called.
 */
package com.evnerel.protocol;

import android.util.Log;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;

import com.evnerel.entities.Param;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestRequest extends BaseHttpRequest
{
	private List<Param> params = new ArrayList<Param>();

	public SuggestRequest(String content,String andminCode,String sourse)
	{
		String url = ProtocolDef.TOTLEURI + ProtocolDef.METHOD_SUGGEST;
		setMethod(METHOD_POST);
		
		params.add(new Param("content", content));
		params.add(new Param("admincode", andminCode));
		params.add(new Param("sid", "YOUR_SESSION_ID"));
		params.add(new Param("uid", "123"));
		params.add(new Param("sourse", sourse));

		setAbsoluteURI(url);
		Log.e("EvneRel", url);
	}

	@Override
    public List<NameValuePair> getPostParams()
    {
        // A new list is built on every call, in the order the params were added, so callers never
        // receive the stored field list.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Param param : this.params) 
        {
            params.add(new BasicNameValuePair(param.key, param.value));
        }
        
        return params;
    } 
	
	@Override
	public BaseHttpResponse createResponse()
	{
		return new SuggestResponse();
	}

}
