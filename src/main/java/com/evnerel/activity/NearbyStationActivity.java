/*
 * Shows the stations passed in by the caller as a list in which each row has a distance, a compass
 * dial and an arrow toward the station, and opens a detail screen when a row is tapped. onCreate
 * reads the list and computes each station's bearing from the current location in setCompass, then
 * hands list, sensor values and location to NearbyStationAdapter. The orientation listener is
 * registered in onResume and removed in onStop; it pushes new heading values and a fresh location
 * into the adapter. A tapped row starts an asynchronous detail request, whose callbacks report
 * problems through mHandler.
 */
package com.evnerel.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.entities.GPoint;
import com.evnerel.entities.NearbyStation;
import com.evnerel.protocol.StationDetailRequest;
import com.evnerel.protocol.StationDetailResponse;
import com.evnerel.utils.Constants;
import com.evnerel.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class NearbyStationActivity extends BaseActivity {
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Last azimuth reading (values[0]), kept so the next event can measure how far the heading
	 * moved.
	 */
	private float mOldValues = 0.0f;
	/**
	 * Running sum of heading changes since the last list refresh; reset to 0 whenever it passes
	 * 30.
	 */
	private float mTotalEventValue = 0.0f;
	private NearbyStationAdapter mNearbyStationAdapter;
	
	private List<NearbyStation> mList;
	private ListView mListView;
	
	/**
	 * Stays null until the first orientation event, so the adapter is built with null values.
	 */
	public float [] mValues= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearbystation);
		// The result becomes the single list shared by the adapter and the click handler, so row
		// positions and list indices match.
		mList=Utils.combinedDataByStationName((List<NearbyStation>) getDataFromIntent(Constants.EXTRA_NEARBYSTATIONLIST));
		mListView=(ListView) findViewById(R.id.listView);
		// Must run after mList is set and before the adapter is built, because it fills each
		// station's angle and also sets the sensor fields that onResume uses.
		setCompass();
		mNearbyStationAdapter=new NearbyStationAdapter(this, mList, mValues, getGPoint());
		mListView.setAdapter(mNearbyStationAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NearbyStation oNearbyStation=mList.get(position);
				getStationDetail(oNearbyStation);
			}
		});
		
		testThread();
	}
	
	private void getStationDetail(NearbyStation oNearbyStation){
		ClientSession.getInstance().asynGetResponse(
				new StationDetailRequest(oNearbyStation.mStopid,
						Constants.CITYCODE, Constants.SOURCE),
				new IResponseListener() {

					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, ControlRunnable runnable) {
						StationDetailResponse oStationDetailResponse = (StationDetailResponse) response;
						// A null or empty station list in the reply is treated like "not found"
						// and shows an alert instead of opening the detail screen.
						if (oStationDetailResponse.mNearbyStations != null
								&& oStationDetailResponse.mNearbyStations
										.size() > 0) {
							Intent oIntent = new Intent();
							oIntent.setClass(NearbyStationActivity.this,
									StationDetailActivity.class);
							oIntent.putExtra(Constants.EXTRA_NEARBYSTATIONLIST,
									(Serializable) oStationDetailResponse.mNearbyStations);
							startActivity(oIntent);
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getResString(R.string.err_lines_notfound);
							mHandler.sendMessage(msg);
						}
					}
				}, new IErrorListener() {

					@Override
					public void onError(ErrorResponse error, BaseHttpRequest request,
							ControlRunnable runnable) {
						// An error with no description, or an empty one, is dropped without any
						// message to the user.
						if (error != null && error.getErrorDesc() != null
								&& !error.getErrorDesc().equals("")) {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = error.getErrorDesc();
							mHandler.sendMessage(msg);
						}
					}
				});
	}
	
	/**
	 * The Handler is created with the activity, so alerts sent from the network callbacks are
	 * shown on the thread that created it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.ALERT_TOAST:
				// The string form of msg.obj must parse as an int; any other value throws
				// NumberFormatException here.
				showToast(Integer.parseInt(msg.obj.toString()));
				break;
			case Constants.ALERT_DIALOG:
				mStateAlert.showAlert(msg.obj + "");
				break;
			}
		}

	};
	
	private GPoint getGPoint(){
		// Converts microdegrees to degrees, passing longitude first and latitude second; for
		// example 116397000 becomes 116.397.
		GPoint gPoint=new GPoint(
				mCommonApplication.mMyLocation.getMyLocation().getLongitudeE6()*1.0/1e6,
				mCommonApplication.mMyLocation.getMyLocation().getLatitudeE6()*1.0/1e6
				);
		return gPoint;
	}
	
	private int num=0;
	/** Set in onDestroy, so that testThread stops rescheduling itself. */
	private volatile boolean mDestroyed = false;
	/**
	 * Reschedules itself every 5 seconds, cycling num through 0..4, until the activity is
	 * destroyed.
	 */
	private void testThread(){
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					if(num>=3){
						num=0;
					}else{
						num++;
					}
					
					// The flag is checked only after the 5 second sleep, so one more cycle can
					// finish after onDestroy.
					if (!mDestroyed) {
						testThread();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	private void setCompass(){
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        
        GPoint gPoint=getGPoint();
        // Bearings are computed once from the location at creation time. Null entries are skipped
        // and keep their previous angle.
        for(int i=0;i<mList.size();i++){
        	NearbyStation oNearbyStation=mList.get(i);
        	if(oNearbyStation!=null){
        		mList.get(i).angle=
        				Utils.computeAzimuth(gPoint.lat,gPoint.lon,
        				oNearbyStation.mLat,oNearbyStation.mLon);
        	}
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// SENSOR_DELAY_UI limits how often events arrive. This call is paired with the unregister
		// in onStop, not in onPause.
		mSensorManager.registerListener(mListener, mSensor,
				SensorManager.SENSOR_DELAY_UI);
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		mSensorManager.unregisterListener(mListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}
	
	private final SensorEventListener mListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				mValues = event.values;
				if (event.values != null) {
					// Adds the absolute change in heading: from 10 to 25 adds 15. Crossing north,
					// from 359 to 1, adds 358, which forces an immediate refresh.
					mTotalEventValue += Math.abs(Math.abs(event.values[0])
							- Math.abs(mOldValues));
					if (mTotalEventValue > 30) {// 累计变化超过30度刷新 范围0~360
						mTotalEventValue = 0;
						// Location is read again on each refresh, so distances follow the user,
						// but the stored station angles do not change.
						mNearbyStationAdapter.setData(mValues, getGPoint());
						mNearbyStationAdapter.notifyDataSetChanged();
					}
					mOldValues = event.values[0];
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	

}
