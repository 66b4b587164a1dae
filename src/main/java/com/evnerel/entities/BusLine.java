/*
 * Describes one direction of a bus line and converts it to and from org.json objects. packageJson
 * writes each field under its own name and nests the nearby stations through
 * NearbyStation.packageJson, which in turn nests their lines. Because the two classes recurse into
 * each other, the objects must not form a loop. setJSONObjectToObject turns such JSON back into a
 * new object, and setChangeData turns a line into its opposite direction.
 */
package com.evnerel.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLine implements Serializable {


	private static final long serialVersionUID = 1L;
	
	/** 往/返 */
	public String mBusLineId ;
	/** 往/返*/
	public String mChangeId ;
	/** 路线 */
	public String mSimpleName ;
	/** 站点名称 */
	public String mStartName;
	
	public String mEndName ;
	/**路线名称*/
	public String mBusLineName;
	/** 0往程,1返程 */
	public int mChangeNum = 0;
	/**同点站名*/
	public List<NearbyStation> mNearbyStations ;

	public JSONObject packageJson() {
	    JSONObject jo = new JSONObject();   
	    try {   
	    	jo.put("mBusLineId", this.mBusLineId);   
	        jo.put("mBusLineName", this.mBusLineName); 
	        jo.put("mChangeId", this.mChangeId);
	        jo.put("mSimpleName", this.mSimpleName);   
	        jo.put("mStartName", this.mStartName); 
	        jo.put("mEndName", this.mEndName);
	        jo.put("mChangeNum", this.mChangeNum);
	        JSONArray jsonArray1 = new JSONArray();
	        if (this.mNearbyStations!= null && this.mNearbyStations.size()>0){
	        	for(NearbyStation oNearbyStation:mNearbyStations){	        	
	        		jsonArray1.put(oNearbyStation.packageJson());
	        	}
	        }  
	        if(jsonArray1==null||jsonArray1.length()<1){
	        	jsonArray1 = new JSONArray();
	        }
	        // A null or empty station list is written as an empty array rather than being left
	        // out.
	        jo.put("mNearbyStations", jsonArray1);
	    } catch (JSONException e) {   
	    	// A JSONException is logged, and the object is returned with whatever keys were put
	    	// before the error.
	    	Log.d("packageJson", e.getMessage());  
	    }   	
	    
	    return jo;
	}
	
	/**
	 * Returns a new object rather than filling this one. Text fields that were null are left out on
	 * writing and read back as null; any other missing key stops parsing and keeps only the fields
	 * set so far.
	 */
	public BusLine setJSONObjectToObject(JSONObject jsonObj){
		BusLine oBusLine = new BusLine();
		try{
			oBusLine.mBusLineId = jsonObj.optString("mBusLineId", null);
			oBusLine.mBusLineName = jsonObj.optString("mBusLineName", null); 
			oBusLine.mChangeId = jsonObj.optString("mChangeId", null);
			oBusLine.mSimpleName = jsonObj.optString("mSimpleName", null); 
			oBusLine.mStartName = jsonObj.optString("mStartName", null);
			oBusLine.mEndName =jsonObj.optString("mEndName", null);
			oBusLine.mChangeNum = jsonObj.getInt("mChangeNum");
			// The list is created before the array is read, so a missing mNearbyStations key gives
			// an empty list, not null.
			oBusLine.mNearbyStations = new ArrayList<NearbyStation>();
	        JSONArray listJsonArray1 = jsonObj.getJSONArray("mNearbyStations");
	        if (listJsonArray1!= null && listJsonArray1.length()>0){
	        	for(int i=0;i<listJsonArray1.length();i++){	
	        		JSONObject jo1 = listJsonArray1.getJSONObject(i);
	        		NearbyStation oNearbyStation = new NearbyStation();
	        		oBusLine.mNearbyStations.add(oNearbyStation.setJSONObjectToObject(jo1));
	        	}
	        }  		
		}catch(JSONException ex){
			Log.d("packageJson", ex.getMessage());  
		}
		return oBusLine;
	}
	
	/**
	 * Takes the ids and names from oBusLine, swapping the two ids and the two end names and
	 * flipping the direction flag; any value other than 0 becomes 0. Example: ids 12A and 12B,
	 * short name 12, running North to South, give 12B:12(South-North)||12A.
	 */
	public void setChangeData(BusLine oBusLine){
		mBusLineId = oBusLine.mChangeId  ;
		mChangeId = oBusLine.mBusLineId  ;
		mSimpleName = oBusLine.mSimpleName;
		mStartName = oBusLine.mEndName;
		mEndName = oBusLine.mStartName;
		if(oBusLine.mChangeNum==0){
			mChangeNum = 1;
		}else{
			mChangeNum = 0 ;
		}		
		// Stations are copied only when this object already has a non-empty list; otherwise its
		// list is left unchanged.
		if (mNearbyStations!= null && mNearbyStations.size()>0){
        	mNearbyStations.clear() ;
        	mNearbyStations.addAll(oBusLine.mNearbyStations);
        }          
		String sBusLineName = mBusLineId+":"+mSimpleName+"("+mStartName+"-"+mEndName+")" ;
		if(mChangeId!=null&&!mChangeId.equals("")){
			sBusLineName += "||"+ mChangeId ;
		}
		mBusLineName = sBusLineName;
	}
	

}
