/*
 * Shows the bus lines that pass the stations handed in through the intent, with live arrival data
 * fetched from a bus-stop service, and lets the user save the station set as a favorite. onCreate
 * flattens the stations' lines into mList, then posts GET_REALBUS so the first query runs through
 * the handler; a shake triggers the same query. searchBus sends the request on a worker thread,
 * and the response and error callbacks reach the UI only through mHandler messages, which update
 * the adapter, show toasts or dialogs and restart the shake listener. onResume and onPause toggle
 * isVibrator and the listener so shakes are handled only while the screen is visible.
 */
package com.evnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.data.FavoritesData;
import com.evnerel.database.SaveManager;
import com.evnerel.entities.BusLine;
import com.evnerel.entities.BusStop;
import com.evnerel.entities.NearbyStation;
import com.evnerel.listener.ShakeListener;
import com.evnerel.protocol.BusstopRequest;
import com.evnerel.protocol.BusstopResponse;
import com.evnerel.utils.Constants;
import com.evnerel.utils.NetUtil;
import com.evnerel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationDetailActivity extends BaseActivity {
	/**
	 * favorite
	 */
	private ImageView mImageView;
	/**
	 * title
	 */
	private TextView mTextView;
	/**
	 * list
	 */
	private ListView mListView;
	/**
	 * bus lines
	 */
	public List<BusLine> mList;
	/**
	 * array of nearbystation
	 */
	private List<NearbyStation> mNearbyStations;
	/**
	 * current station
	 */
	private NearbyStation mNearbyStation;
	/**
	 * lineid to stopid
	 */
	private Map<String, String> mLineToBusMap;
	/**
	 * Adapter
	 */
	private StationDetailAdapter mStationDetailAdapter;
	/**
	 * bus stops
	 */
	private List<BusStop> mBusStops = new ArrayList<BusStop>();
	
	private ShakeListener mShakeListener;

	/**
	 * Set false in onPause so that a late network reply does not restart the shake listener while
	 * the screen is hidden.
	 */
	private boolean isVibrator = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stationdetail);

		mImageView = (ImageView) findViewById(R.id.favoriteImage);
		mListView = (ListView) findViewById(R.id.listView);
		mTextView = (TextView) findViewById(R.id.stationNameTextView);
		// Every station's lines and stop id feed setData, the favorite record and the request
		// string, so this list must be read before setData runs.
		mNearbyStations = (List<NearbyStation>) getDataFromIntent(Constants.EXTRA_NEARBYSTATIONLIST);

		// setData also fills mLineToBusMap and mNearbyStation, which the title below and every
		// later lookup depend on.
		mList = setData();

		mTextView.setText(mNearbyStation.mName);

		mStationDetailAdapter = new StationDetailAdapter(mContext, mList);
		mListView.setAdapter(mStationDetailAdapter);
		// The icon reflects whether the favorite table already holds a record built from the
		// current stations and lines.
		if (isFavorite(mList, mNearbyStation))
			mImageView.setImageResource(R.drawable.favorite_selected);
		else
			mImageView.setImageResource(R.drawable.favorite_disselected);

		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFavorite(mList, mNearbyStation)) {
					delFavorite(mList, mNearbyStation);
				} else {
					saveFavorite(mList, mNearbyStation);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine oBusLine = mList.get(position);

				NearbyStation oNearbyStation = new NearbyStation();
				// The stop id comes from the station that owns this line, not necessarily the
				// first one, so the next screen queries the right stop; the name stays the first
				// station's.
				oNearbyStation.mStopid = mLineToBusMap.get(oBusLine.mBusLineId);
				oNearbyStation.mName = mNearbyStation.mName;

				Intent oIntent = new Intent(StationDetailActivity.this,
						StationDetailToLineActivity.class);
				oIntent.putExtra(Constants.EXTRA_LINE_ENTITY, oBusLine);
				oIntent.putExtra(Constants.EXTRA_STATION_ENTITY, oNearbyStation);
				StationDetailActivity.this.startActivityForResult(oIntent, 1);
			}

		});
		
        mShakeListener = new ShakeListener(this); 
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				searchBus(true);
			}
		});
        
        // Posting GET_REALBUS runs the first query through mHandler on the thread that created the
        // activity, after the views and adapter above are set up.
        new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(Constants.GET_REALBUS);
			}
        }).start();
	}
	
	
	
	/**
	 * Every path ends with a handler message that restarts the shake listener while the screen
	 * shows; the listener is stopped while a request is in flight, so repeated shakes cannot stack
	 * requests.
	 */
	private void searchBus(boolean isVib) {
		Message msg = new Message();
		msg.what = Constants.ALERT_TOAST;
		// Without a connection only a toast is posted; its handler case restarts the shake
		// listener, which this path never stopped.
		if(!NetUtil.isConnectingToInternet(mContext)) {
			msg.obj = R.string.err_net;
			mHandler.sendMessage(msg);
		} else {
			mShakeListener.stop();
			// Cleared before the request, so a REFRESH_LISTVIEW posted meanwhile by the change
			// button shows placeholders instead of the previous reply's stops.
			mBusStops = new ArrayList<BusStop>();
			mStateAlert.showWaitDialog(getResString(R.string.toast_search));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// -1 asks for every line in mList; num 1 makes a successful reply refresh the
					// list rather than redirect.
					getRealBus(getRealBusId(-1), 1);
				}
			}).start();
		}
		
		// Vibration happens on both paths; shakes pass true, while the automatic queries from
		// GET_REALBUS pass false.
		if(isVib) {
			Utils.onVibrator(mContext);
		}
	}

	private void saveFavorite(List<BusLine> list, NearbyStation nearbyStation) {
		FavoritesData oFavoritesData = getFavoritesData(list, nearbyStation);
		SaveManager.saveData(Constants.TABLE_FAVORITE, oFavoritesData, 0);

		mImageView.setImageResource(R.drawable.favorite_selected);
		showToast(R.string.favorite_save);
	}

	private boolean isFavorite(List<BusLine> list, NearbyStation nearbyStation) {
		FavoritesData favorite = getFavoritesData(list, nearbyStation);
		return SaveManager.isExistData(Constants.TABLE_FAVORITE, favorite);
	}

	private void delFavorite(List<BusLine> list, NearbyStation nearbyStation) {
		FavoritesData favorite = getFavoritesData(list, nearbyStation);
		SaveManager.deleteData(Constants.TABLE_FAVORITE, favorite);

		mImageView.setImageResource(R.drawable.favorite_disselected);
		showToast(R.string.favorite_del);
	}

	private FavoritesData getFavoritesData(List<BusLine> list,
			NearbyStation nearbyStation) {
		String lineIds = "";

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				BusLine oBusLine = list.get(i);
				if (i != 0) {
					lineIds += ",";
				}
				lineIds += oBusLine.mBusLineId;
			}
		}

		FavoritesData oFavoritesData = new FavoritesData(mContext);
		String id = "";
		if (mNearbyStations != null && mNearbyStations.size() > 0) {

			for (int i = 0; i < mNearbyStations.size(); i++) {
				if (i != 0) {
					id += ",";
				}
				id += mNearbyStations.get(i).mStopid;
			}
		}

		oFavoritesData.mCityCode = nearbyStation.mAdminCode;
		oFavoritesData.mCityName = nearbyStation.mAdminName;
		oFavoritesData.mEntityId = id;
		oFavoritesData.mEntityName = nearbyStation.mName;
		oFavoritesData.mTypeId = "0";
		oFavoritesData.mIds = lineIds;

		return oFavoritesData;
	}

	/**
	 * Data format
	 * 
	 * @return
	 */
	private List<BusLine> setData() {
		// Returns null when no stations were passed, leaving mLineToBusMap and mNearbyStation null
		// as well.
		List<BusLine> oBusLine = null;

		if (mNearbyStations != null && mNearbyStations.size() > 0) {
			mLineToBusMap = new HashMap<String, String>();
			oBusLine = new ArrayList<BusLine>();

			for (int i = 0; i < mNearbyStations.size(); i++) {
				NearbyStation oNearbyStation = mNearbyStations.get(i);

				if (oNearbyStation.mBusLine != null
						&& oNearbyStation.mBusLine.size() > 0) {
					for (int j = 0; j < oNearbyStation.mBusLine.size(); j++) {
						// When two stations serve the same line id, the later station's stop id
						// wins in the map, while both line entries are added to the list.
						mLineToBusMap.put(
								oNearbyStation.mBusLine.get(j).mBusLineId,
								oNearbyStation.mStopid);
						oBusLine.add(oNearbyStation.mBusLine.get(j));
					}
				}
				// The first station supplies the title, the favorite's city and name, and the stop
				// id for single-position queries.
				if (i == 0) {
					mNearbyStation = oNearbyStation;
				}
			}
		}
		return clearRepeatLines(oBusLine);
	}

	/**
	 * delete repeat lines
	 * 
	 * @param busLine
	 * @return
	 */
	private List<BusLine> clearRepeatLines(List<BusLine> busLine) {
		List<BusLine> list = null;

		if (busLine != null && busLine.size() > 0) {
			list = new ArrayList<BusLine>();

			for (int i = 0; i < busLine.size(); i++) {
				BusLine oBusLine = busLine.get(i);
				boolean isHave = false;

				// Matches are removed from the input list itself, so the outer loop never visits
				// them; j-- keeps the element shifted into slot j from being skipped.
				for (int j = i + 1; j < busLine.size(); j++) {
					BusLine tBusLine = busLine.get(j);

					if (oBusLine.mChangeId != null
							&& oBusLine.mChangeId.equals(tBusLine.mBusLineId)) {
						busLine.remove(j);
						j--;
						isHave = true;
					}
				}

				// A line whose counterpart was not found after it gets an empty mChangeId.
				// Example: A (change B), B (change A), C (change D) yields A with change B and C
				// with change "".
				if (!isHave) {
					oBusLine.mChangeId = "";
				}
				list.add(oBusLine);
			}
			return list;
		}
		return list;
	}

	/**
	 * Search for information /lineid1:stopid1;lineid2:stopid2;...
	 * 
	 * @param postion
	 *            The position of the item,-1 is all lines
	 */
	private String getRealBusId(int postion) {
		StringBuilder sb = new StringBuilder();
		if (mList != null && mList.size() > 0) {
			if (postion == -1) {
				for (int i = 0; i < mList.size(); i++) {
					String stopId = mLineToBusMap.get(mList.get(i).mBusLineId);
					sb.append(mList.get(i).mBusLineId + ":" + stopId + ";");
				}
			} else {
				// A single position pairs the line with the first station's stop id instead of the
				// map entry.
				sb.append(mList.get(postion).mBusLineId + ":"
						+ mNearbyStation.mStopid + ";");
			}
		}
		return sb.toString();
	}
	
	/**
	 * send request.
	 */
	private void getRealBus(String busIds, final int num) {
		ClientSession.getInstance().setDefStateReceiver(null);
		ClientSession.getInstance().asynGetResponse(
				new BusstopRequest(busIds, num, Constants.CITYCODE, Constants.SOURCE),
				new IResponseListener() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, ControlRunnable runnable) {
						BusstopResponse oBusstopResponse = (BusstopResponse) response;
						// Success needs a positive numrdata and a non-empty stop list; otherwise a
						// not-found toast is posted, whose handler case still hides the wait
						// dialog and restarts shaking.
						if (oBusstopResponse.numrdata > 0
								&& oBusstopResponse.mBusStops != null
								&& oBusstopResponse.mBusStops.size() > 0) {
							mBusStops = oBusstopResponse.mBusStops;

							// num 3 posts REDIRECT_LINE_DETAIL; any other value, including the 1
							// that searchBus passes, refreshes the list.
							if (num == 3) {
								mHandler.sendEmptyMessage(Constants.REDIRECT_LINE_DETAIL);
							} else {
								mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
							}
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_TOAST;
							msg.obj = R.string.err_busstop_notfound;
							mHandler.sendMessage(msg);
						}
					}
				}, new IErrorListener() {
					@Override
					public void onError(ErrorResponse error,
							BaseHttpRequest request, ControlRunnable runnable) {
						// An error without a description is reported as a network failure.
						if (error != null && error.getErrorDesc() != null
								&& !error.getErrorDesc().equals("")) {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = error.getErrorDesc();
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getResString(R.string.err_net);
							mHandler.sendMessage(msg);
						}
					}
				});
	}
	
	/**
	 * Created during activity construction, so messages are handled on that thread's looper and
	 * the view updates below run there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.REFRESH_LISTVIEW:
				// The adapter pairs stops with lines by position, so the reply's stop order must
				// follow the mList order used to build the request.
				mStationDetailAdapter.setData(mList, mBusStops);
				mStationDetailAdapter.notifyDataSetChanged();
				
				if (isVibrator) mShakeListener.start(isVibrator);
				if(mStateAlert != null){
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.ALERT_TOAST:
				// ALERT_TOAST carries a string resource id, parsed back from msg.obj.
				showToast(Integer.parseInt(msg.obj.toString()));
				if (isVibrator) mShakeListener.start(isVibrator);
				if(mStateAlert != null){
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.ALERT_DIALOG:
				// ALERT_DIALOG carries the message text itself.
				mStateAlert.showAlert(msg.obj + "");
				if (isVibrator) mShakeListener.start(isVibrator);
				if(mStateAlert != null){
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.GET_REALBUS:
				searchBus(false);
				break;
			default:
				break;
			}
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Live data is fetched again when the line screen returns resultCode 1 or puts an isBack
		// extra in its result.
		if(resultCode == 1 || data.getSerializableExtra("isBack") != null) {
			mHandler.sendEmptyMessage(Constants.GET_REALBUS);
		}
	}
	
	protected void onResume() {
		super.onResume();
		// The flag is set before starting so replies arriving while visible may restart the
		// listener again.
		isVibrator = true;
		if(mShakeListener != null) {
			mShakeListener.start(isVibrator);
		}
	}

	protected void onPause() {
		super.onPause();
		isVibrator = false;
		if(mShakeListener != null) {
			mShakeListener.stop();
		}
	}
}
