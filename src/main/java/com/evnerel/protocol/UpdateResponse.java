/*
 * Reads the update-check reply from res into an UpdateInfo. The detail fields are filled only when
 * needupdate is 1; otherwise only needUpdate is set.
 */
package com.evnerel.protocol;

import cm.framework.protocol.BaseJSONRsponse;

import com.evnerel.entities.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponse extends BaseJSONRsponse
{
	public UpdateInfo mUpdateInfo;

	@Override
	protected boolean extractBody(JSONObject json)
	{
		// A JSONException is printed and true is still returned. If res is missing, mUpdateInfo
		// stays null; if a later key is missing, it is only partly filled.
		try {
			JSONObject dataJsonObject = json.getJSONObject("res");
			if (dataJsonObject != null)
			{
				mUpdateInfo = new UpdateInfo();
				mUpdateInfo.needUpdate = dataJsonObject.getInt("needupdate");
				if (mUpdateInfo.needUpdate == 1)//1需要升级 0不需要升级
				{
					mUpdateInfo.enforce = dataJsonObject.getInt("enforce");//是否强制升级  1强制升级  0非强制升级
					mUpdateInfo.proName = dataJsonObject.getString("proname");
					mUpdateInfo.proVer = dataJsonObject.getString("prover");
					mUpdateInfo.desc = dataJsonObject.getString("desc");
					mUpdateInfo.downloadUrl = dataJsonObject.getString("downloadurl");
					mUpdateInfo.fileSize = dataJsonObject.getInt("filesize");
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
