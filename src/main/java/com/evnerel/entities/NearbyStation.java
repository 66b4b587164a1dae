/*
 * Describes a stop near a location, with its coordinates, a score, an angle and the lines that
 * serve it. It converts to and from org.json objects in the same way as BusLine, and each class
 * nests the other's JSON form.
 */
package com.evnerel.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyStation implements Serializable{

	private static final long serialVersionUID = 1L;
	/**行政区域代码*/
	public String mAdminCode;
	/**行政区域名称*/
	public String mAdminName;
	/**名称*/
	public String mName;
	
	public String mStopid;
	
	public int mId;
	/**x*/
	public double mLon;
	/**y*/
	public double mLat;
	
	public String mCat;
	
	public int mScore;
	/**夹角*/
	public double angle;
	
	/**同点站名 */
	public List<BusLine> mBusLine;


	public JSONObject packageJson() {
	    JSONObject jo = new JSONObject();   

	    try {   
	    	jo.put("mId", this.mId);   
	    	// JSONObject.put rejects NaN and infinite doubles with a JSONException, which stops
	    	// writing at that point and leaves the later keys out.
	    	jo.put("mLon", this.mLon); 
	    	jo.put("mLat", this.mLat);   
	    	jo.put("mStopid", this.mStopid); 
	    	jo.put("mName", this.mName);
	    	jo.put("mAdminCode", this.mAdminCode);
	    	jo.put("mAdminName", this.mAdminName);
	    	jo.put("mCat", this.mCat);   
	    	jo.put("mScore", this.mScore); 
	    	jo.put("angle", this.angle);
        
	        JSONArray jsonArray1 = new JSONArray();
	        if (this.mBusLine!= null && this.mBusLine.size()>0){
	        	for(BusLine oBusLine:mBusLine){	        	
	        		jsonArray1.put(oBusLine.packageJson());
	        	}
	        }  
	        if(jsonArray1==null||jsonArray1.length()<1){
	        	jsonArray1 = new JSONArray();
	        }
	        jo.put("mBusLine", jsonArray1);	        	        	        
	    } catch (JSONException e) {   
	    	Log.d("packageJson", e.getMessage());  
	    }   	
	    
	    return jo;
	}
	
	/**
	 * Text fields that were null are left out on writing and read back as null. Any other missing
	 * key ends parsing early; fields after it keep their default values.
	 */
	public NearbyStation setJSONObjectToObject(JSONObject jsonObj){
		NearbyStation oNearbyStation = new NearbyStation();
		try{	
			// mId, mLon and mLat are read first and are required; if mId is missing, nothing else
			// is read and every field keeps its default.
			oNearbyStation.mId = jsonObj.getInt("mId");
			oNearbyStation.mLon = jsonObj.getDouble("mLon"); 
			oNearbyStation.mLat = jsonObj.getDouble("mLat");
			oNearbyStation.mStopid = jsonObj.optString("mStopid", null); 
			oNearbyStation.mName = jsonObj.optString("mName", null);
			oNearbyStation.mAdminCode =jsonObj.optString("mAdminCode", null);
			oNearbyStation.mAdminName =jsonObj.optString("mAdminName", null);
			oNearbyStation.mCat = jsonObj.optString("mCat", null);
			oNearbyStation.mScore = jsonObj.getInt("mScore");
			oNearbyStation.angle = jsonObj.getDouble("angle");

			// The list is created only after mScore and angle parse, so if either is missing
			// mBusLine stays null rather than empty; a missing mBusLine key gives an empty list.
			oNearbyStation.mBusLine = new ArrayList<BusLine>();
	        JSONArray listJsonArray1 = jsonObj.getJSONArray("mBusLine");
	        if (listJsonArray1!= null && listJsonArray1.length()>0){
	        	for(int i=0;i<listJsonArray1.length();i++){	
	        		JSONObject jo1 = listJsonArray1.getJSONObject(i);
	        		BusLine oBusLine = new BusLine();
	        		oNearbyStation.mBusLine.add(oBusLine.setJSONObjectToObject(jo1));
	        	}
	        } 
		}catch(JSONException ex){
			// The error is logged and the partly filled object is still returned.
			Log.d("packageJson", ex.getMessage());  
		}
		return oNearbyStation;
	}
}
