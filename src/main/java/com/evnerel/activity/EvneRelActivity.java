/*
 * The app's main screen. The search text opens the search screen, and each of the four list rows
 * opens the screen at the same position in mMoreActivities. A tap on the picture or a shake runs
 * searchNearby. searchNearby stops shake listening, shows a wait dialog and, once a location fix
 * exists, asks the session for nearby stops. A non-empty reply opens NearbyStationActivity.
 * Otherwise the callback posts a message to mHandler, which on the main thread hides the dialog,
 * shows a toast or alert, and resumes shake listening. Shake listening runs only between onResume
 * and onPause.
 */
package com.evnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import com.amap.mapapi.core.GeoPoint;
import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.listener.ShakeListener;
import com.evnerel.protocol.NearbyStationRequest;
import com.evnerel.protocol.NearbyStationResponse;
import com.evnerel.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: search, a shake (or a tap on the shake picture) for the stops nearby, and the
 * entries to favourites, help, suggest and about.
 */
public class EvneRelActivity extends BaseActivity {

	private ShakeListener mShakeListener;

	/**
	 * Indexed by list position, so its order must match the icons and titles arrays built in
	 * onCreate.
	 */
	private final Class<?>[] mMoreActivities = { FavoriteActivity.class, HelpActivity.class,
			SuggestActivity.class, AboutActivity.class };

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * request callbacks are handled there. Every message hides the wait dialog first, and a
	 * message of any other kind does nothing else. Both failure cases restart shake listening with
	 * vibration, because searchNearby stopped it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mStateAlert.hidenWaitDialog();
			switch (msg.what) {
			case Constants.ALERT_TOAST:
				// obj carries a string resource id as a boxed Integer, read back from its text.
				showToast(Integer.parseInt(msg.obj.toString()));
				mShakeListener.start(true);
				break;
			case Constants.ALERT_DIALOG:
				// String concatenation gives the text "null" instead of throwing when there is no
				// description.
				mStateAlert.showAlert(msg.obj + "");
				mShakeListener.start(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. BaseActivity sets no content
		// view, so this still works after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evnerel);

		((TextView) findViewById(R.id.TextViewCityName)).setText(Constants.CITYNAME);
		findViewById(R.id.TextViewSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EvneRelActivity.this, SearchActivity.class));
			}
		});
		findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchNearby();
			}
		});

		// icons and titles are parallel arrays: entry i becomes row i, and that row's position
		// picks mMoreActivities[i].
		int[] icons = { R.drawable.more_favorite, R.drawable.more_help, R.drawable.more_suggest,
				R.drawable.more_about };
		// The first title is a literal string; the other three come from resources.
		String[] titles = { "我的收藏", getResString(R.string.help_title), getResString(R.string.suggest_title),
				getResString(R.string.about_title) };
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", icons[i]);
			item.put("title", titles[i]);
			items.add(item);
		}
		ListView oListView = (ListView) findViewById(R.id.lv_set);
		oListView.setAdapter(new SimpleAdapter(this, items, R.layout.list_items_main_more,
				new String[] { "icon", "title" }, new int[] { R.id.ItemIcon, R.id.ItemTitle }));
		oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 to 3 opens FavoriteActivity, HelpActivity, SuggestActivity or
				// AboutActivity.
				startActivity(new Intent(EvneRelActivity.this, mMoreActivities[position]));
			}
		});

		// Only built here; it starts reading the sensor in onResume.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				searchNearby();
			}
		});
	}

	/**
	 * Waits for the first location fix, then asks for the stops around it.
	 */
	private void searchNearby() {
		// Stopping first keeps further shakes from starting a second search while this one runs.
		mShakeListener.stop();
		mStateAlert.showWaitDialog(getResString(R.string.toast_search_nearby));
		mCommonApplication.mMyLocation.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				GeoPoint oGeoPoint = mCommonApplication.mMyLocation.getMyLocation();
				// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees; 120160000 becomes
				// 120.16. Longitude is passed before latitude.
				ClientSession.getInstance().asynGetResponse(
						new NearbyStationRequest(oGeoPoint.getLongitudeE6() / 1e6, oGeoPoint.getLatitudeE6() / 1e6,
								Constants.START_PAGENUM, Constants.EVERY_PAGENUM, Constants.DISTANCE,
								Constants.CITYCODE, Constants.SOURCE), new IResponseListener() {
							// Runs off the main thread, so the UI is only touched through
							// mHandler.
							@Override
							public void onResponse(BaseHttpResponse response, BaseHttpRequest request,
									ControlRunnable runnable) {
								NearbyStationResponse oNearbyStationResponse = (NearbyStationResponse) response;
								if (oNearbyStationResponse.mNearbyStations.size() > 0) {
									Intent oIntent = new Intent(EvneRelActivity.this, NearbyStationActivity.class);
									oIntent.putExtra(Constants.EXTRA_NEARBYSTATIONLIST,
											(Serializable) oNearbyStationResponse.mNearbyStations);
									// Shake listening is not restarted on this path; onResume
									// restarts it when the user comes back.
									startActivity(oIntent);
									mHandler.sendEmptyMessage(Constants.HIDDEN_WAIT_DIALOG);
								} else {
									Message msg = new Message();
									msg.what = Constants.ALERT_TOAST;
									// An empty list is reported as a not-found toast, not as an
									// error.
									msg.obj = R.string.err_nearby_notfound;
									mHandler.sendMessage(msg);
								}
							}
						}, new IErrorListener() {
							@Override
							public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
								Message msg = new Message();
								msg.what = Constants.ALERT_DIALOG;
								msg.obj = error.getErrorDesc();
								mHandler.sendMessage(msg);
							}
						});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// true makes each detected shake vibrate the device.
		mShakeListener.start(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the accelerometer while another screen is in front.
		mShakeListener.stop();
	}
}
