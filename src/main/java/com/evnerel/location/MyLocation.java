/*
 * Wraps the map's my-location overlay so that no position is reported until a location has been
 * stored. Tasks given to runOnFirstFix run at once on a new thread if a location exists; otherwise
 * they wait in a queue. The next location update starts each queued task on its own thread and
 * then empties the queue.
 */
package com.evnerel.location;

import android.content.Context;
import android.location.Location;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;

import java.util.LinkedList;

public class MyLocation extends MyLocationOverlay
{
	public MyLocation(Context context, MapView mapView)
	{
		super(context, mapView);
	}
	
    private Location mLocation;
    private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<Runnable>();
    
    @Override
    public GeoPoint getMyLocation()
    {
        return mLocation == null ? null : super.getMyLocation();
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
    	// A null location resets this field to null, so getMyLocation returns null again and
    	// runOnFirstFix goes back to queueing.
    	mLocation = location;
    	
    	for (Runnable runnable : mRunOnFirstFix)
    	{
    		new Thread(runnable).start();
    	}
    	
    	// The queue is cleared only after every task has been started, so each queued task runs
    	// exactly once.
    	mRunOnFirstFix.clear();
    	
        super.onLocationChanged(location);
    }


	@Override
    public boolean runOnFirstFix(Runnable runnable) 
	{
        if (mLocation != null) 
        {
            new Thread(runnable).start();
            
            return true;
        } 
        else 
        {
            mRunOnFirstFix.addLast(runnable);
            
            return false;
        }
	}

}
