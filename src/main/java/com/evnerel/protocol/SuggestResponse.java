/*
 * Accepts any feedback reply without reading it; extractBody always reports success.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import org.json.JSONObject;

public class SuggestResponse extends BaseJSONRsponse
{

	@Override
	protected boolean extractBody(JSONObject json)
	{
		
		return true;
	}

}
