/*
 * Lets the user search bus stations or bus lines by keyword and open the detail of a chosen
 * result. Two tab buttons set searchType (0 station, 1 line), and the search button sends an
 * asynchronous request through ClientSession. The response callback stores the results, rebuilds
 * the shared name list mList and posts to mHandler. mHandler passes mList to SearchAdapter only
 * when the matching tab is active. Tapping a row fetches that item's detail, opens the detail
 * screen and records the pick in search history, with all toasts and dialogs raised through
 * mHandler.
 */
package com.evnerel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.evnerel.data.SearchData;
import com.evnerel.database.SaveManager;
import com.evnerel.entities.BusLine;
import com.evnerel.entities.NearbyStation;
import com.evnerel.protocol.LineDetailRequest;
import com.evnerel.protocol.LineDetailResponse;
import com.evnerel.protocol.SearchLineRequest;
import com.evnerel.protocol.SearchLineResponse;
import com.evnerel.protocol.SearchStationRequest;
import com.evnerel.protocol.SearchStationResponse;
import com.evnerel.protocol.StationDetailRequest;
import com.evnerel.protocol.StationDetailResponse;
import com.evnerel.utils.Constants;
import com.evnerel.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

	private Button mStationButton, mLineButton, mSearchButton;

	private ListView mListView;

	private EditText mEditText;

	private SearchAdapter mSearchAdapter;

	/**
	 * Names shown in the list, built from mNearbyStations or mBusLines in the same order, so a row
	 * position indexes straight into the matching result list; null when there are no results.
	 */
	private List<String> mList;

	private List<NearbyStation> mNearbyStations;

	private List<BusLine> mBusLines;

	/**
	 * Maximum result count sent with each station or line search request.
	 */
	private final int NUM = 50;

	/**
	 * 0 means the station tab is active; any other value (the code sets 1) means the line tab.
	 */
	private int searchType = 0;

	/**
	 * Passed to the adapter as its history flag, which turns row text green when true; each flag
	 * is cleared when fresh results of its kind arrive.
	 */
	private boolean mIsStationFirst = false;

	private boolean mIsLineFirst = false;

	private String mKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		mStationButton = (Button) findViewById(R.id.stationButton);
		mLineButton = (Button) findViewById(R.id.lineButton);
		mSearchButton = (Button) findViewById(R.id.searchButton);

		mEditText = (EditText) findViewById(R.id.searchEditText);

		mListView = (ListView) findViewById(R.id.listView);
		// mList is still null here, so the list starts empty, because the adapter counts a null
		// list as zero rows.
		mSearchAdapter = new SearchAdapter(mContext, mList, 0);
		mListView.setAdapter(mSearchAdapter);

		setSearchType();

		// 搜索按钮 获取搜索信息
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes every space, then trim drops any other leading or trailing whitespace,
				// e.g. " 1 0 " becomes "10".
				mKey = mEditText.getText().toString().replaceAll(" ", "").trim();
				if (mKey == null || mKey.equals("")) {
					Message msg = new Message();
					msg.obj = getResString(R.string.search_not_empty);
					msg.what = Constants.ALERT_TOAST;
					mHandler.sendMessage(msg);
				} else {
					if (searchType == 0) {
						getStationData(mKey);
					} else {
						getLineData(mKey);
					}
				}
				// Runs for empty input too, so the keyboard closes whether or not a request was
				// sent.
				hiddenKeyboard();
			}
		});

		// 点击进入查询结果详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 站牌
				if (searchType == 0) {
					// The guard ignores taps while no results are stored; position maps into the
					// same list that mList was built from.
					if (mNearbyStations != null && mNearbyStations.size() > 0) {
						getStationDetail(mNearbyStations.get(position));
					}
				} else { // 线路
					if (mBusLines != null && mBusLines.size() > 0) {
						getLineDetail(mBusLines.get(position));
					}
				}

			}
		});
	}

	/**
	 * Stores one history row with the current city; typeId is 0 for a station and 1 for a line,
	 * kept as a string, and entity holds the item's JSON form.
	 */
	private void saveSearchHistory(int typeId, String name, String entity) {
		SearchData oSearchData = new SearchData(mContext);
		oSearchData.mCityCode = Constants.CITYCODE;
		oSearchData.mCityName = Constants.CITYNAME;
		oSearchData.mTypeid = "" + typeId;
		oSearchData.mEntityName = name;
		oSearchData.mEntity = entity;
		SaveManager.saveData(Constants.TABLE_SEARCH, oSearchData, 0);
	}

	// 隐藏键盘
	private void hiddenKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	// 搜索站牌、线路类型，单击切换
	private void setSearchType() {
		mStationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStationOnclickListener();
			}
		});
		mLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLineOnClickListener();
			}
		});
	}

	private void setStationOnclickListener() {
		mStationButton.setBackgroundResource(R.drawable.search_station_selected);
		mLineButton.setBackgroundResource(R.drawable.search_line);
		mEditText.setHint(R.string.search_station);
		searchType = 0;
		// 从搜索后的数据中取出
		mList = stationsToList(mNearbyStations);
		mHandler.sendEmptyMessage(Constants.REFRESH_STATION_LISTVIEW);
	}

	private void setLineOnClickListener() {
		mStationButton.setBackgroundResource(R.drawable.search_station);
		mLineButton.setBackgroundResource(R.drawable.search_line_selected);
		mEditText.setHint(R.string.search_line);
		searchType = 1;
		mList = linesToList(mBusLines);
		mHandler.sendEmptyMessage(Constants.REFRESH_LINE_LISTVIEW);
	}

	/* 将查询到的站牌名放到list集合中 */
	private List<String> stationsToList(List<NearbyStation> nearbyStations) {
		// Returns null rather than an empty list for null or empty input; the adapter treats null
		// as no rows.
		List<String> list = null;
		if (nearbyStations != null && nearbyStations.size() > 0) {
			list = new ArrayList<String>();
			for (int i = 0; i < nearbyStations.size(); i++) {
				list.add(nearbyStations.get(i).mName);
			}
		}
		return list;
	}

	/* 将查询到的线路号放到list集合中 */
	private List<String> linesToList(List<BusLine> buslines) {
		List<String> list = null;
		if (buslines != null && buslines.size() > 0) {
			list = new ArrayList<String>();
			for (int i = 0; i < buslines.size(); i++) {
				// Line rows show the short name, which is also the key combinedDataByLineName
				// merges on, so each visible name appears once.
				list.add(buslines.get(i).mSimpleName);
			}
		}
		return list;
	}

	private void getStationData(String key) {

		// The callbacks come from ClientSession and touch the UI only by posting messages to
		// mHandler.
		ClientSession.getInstance().asynGetResponse(new SearchStationRequest(key, NUM, Constants.CITYCODE, Constants.SOURCE),
				new IResponseListener() {

					@Override
					public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable runnable) {
						SearchStationResponse oSearchStationResponse = (SearchStationResponse) response;
						if (oSearchStationResponse.mNearbyStations != null && oSearchStationResponse.mNearbyStations.size() > 0) {
							// Results replace the stored station list only when the reply is
							// non-empty; an empty reply keeps the old results and shows a
							// not-found dialog instead.
							mNearbyStations = Utils.combinedDataByStationName(oSearchStationResponse.mNearbyStations);
							mList = stationsToList(mNearbyStations);
							mIsStationFirst = false;
							mHandler.sendEmptyMessage(Constants.REFRESH_STATION_LISTVIEW);
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getResString(R.string.err_lines_notfound);
							mHandler.sendMessage(msg);
						}

					}
				}, new IErrorListener() {

					@Override
					public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
						// A null error, or one whose description is null or empty, is dropped
						// without any message to the user.
						if (error != null) {
							if (error.getErrorDesc() != null && !error.getErrorDesc().equals("")) {
								Message msg = new Message();
								msg.what = Constants.ALERT_DIALOG;
								msg.obj = error.getErrorDesc();
								mHandler.sendMessage(msg);
							}
						}
					}
				});

	}

	private void getStationDetail(final NearbyStation oNearbyStation) {
		ClientSession.getInstance().asynGetResponse(
				new StationDetailRequest(oNearbyStation.mStopid, Constants.CITYCODE, Constants.SOURCE), new IResponseListener() {

					@Override
					public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable runnable) {
						StationDetailResponse oStationDetailResponse = (StationDetailResponse) response;
						if (oStationDetailResponse.mNearbyStations != null && oStationDetailResponse.mNearbyStations.size() > 0) {
							Intent oIntent = new Intent();
							oIntent.setClass(SearchActivity.this, StationDetailActivity.class);
							// The whole detail list is handed to StationDetailActivity as one
							// Serializable extra.
							oIntent.putExtra(Constants.EXTRA_NEARBYSTATIONLIST, (Serializable) oStationDetailResponse.mNearbyStations);
							startActivity(oIntent);

							// History is written only after a successful detail lookup, and it
							// uses the tapped search result rather than the detail reply.
							saveSearchHistory(0, oNearbyStation.mName, oNearbyStation.packageJson().toString());
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getResString(R.string.err_lines_notfound);
							mHandler.sendMessage(msg);
						}
					}
				}, new IErrorListener() {

					@Override
					public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
						if (error != null) {
							if (error.getErrorDesc() != null && !error.getErrorDesc().equals("")) {
								Message msg = new Message();
								msg.what = Constants.ALERT_DIALOG;
								msg.obj = error.getErrorDesc();
								mHandler.sendMessage(msg);
							}
						}
					}
				});

	}

	/**
	 * 获取线路的详细信息
	 */
	private void getLineDetail(final BusLine oBusLine) {
		// When a change id is present, it is appended after a comma. For example, line id 12 with
		// change id 34 sends "12,34"; otherwise only the line id is sent.
		String str = oBusLine.mBusLineId;
		if (oBusLine.mChangeId != null && !oBusLine.mChangeId.equals("")) {
			str += ("," + oBusLine.mChangeId);// 线路号与备线号一并传入
		}
		ClientSession.getInstance().asynGetResponse(new LineDetailRequest(str, Constants.CITYCODE, Constants.SOURCE), new IResponseListener() {

			@Override
			public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable runnable) {
				LineDetailResponse oLineDetailResponse = (LineDetailResponse) response;
				if (oLineDetailResponse.mBusLine != null && oLineDetailResponse.mBusLine.size() > 0) {
					Intent oIntent = new Intent();
					oIntent.setClass(SearchActivity.this, LineDetailActivity.class);
					oIntent.putExtra(Constants.EXTRA_LINESTOPSLIST, (Serializable) oLineDetailResponse.mBusLine);
					startActivity(oIntent);

					// Saves the full line name, while the list row showed the short name.
					saveSearchHistory(1, oBusLine.mBusLineName, oBusLine.packageJson().toString());
				} else {
					Message msg = new Message();
					msg.what = Constants.ALERT_DIALOG;
					msg.obj = getResString(R.string.err_lines_notfound);
					mHandler.sendMessage(msg);
				}
			}
		}, new IErrorListener() {

			@Override
			public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
				if (error != null) {
					if (error.getErrorDesc() != null && !error.getErrorDesc().equals("")) {
						Message msg = new Message();
						msg.what = Constants.ALERT_DIALOG;
						msg.obj = error.getErrorDesc();
						mHandler.sendMessage(msg);
					}
				}
			}
		});

	}

	private void getLineData(String key) {
		ClientSession.getInstance().asynGetResponse(new SearchLineRequest(key, NUM, Constants.CITYCODE, Constants.SOURCE), new IResponseListener() {

			@Override
			public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable runnable) {
				SearchLineResponse oSearchLineResponse = (SearchLineResponse) response;
				if (oSearchLineResponse.mBusLineList != null && oSearchLineResponse.mBusLineList.size() > 0) {

					// The response's own list is also pruned by this call, since duplicates are
					// removed from it in place.
					mBusLines = combinedDataByLineName(oSearchLineResponse.mBusLineList);// 合并线路名相同的线路
					mList = linesToList(mBusLines);
					mIsLineFirst = false;
					mHandler.sendEmptyMessage(Constants.REFRESH_LINE_LISTVIEW);
				} else {
					Message msg = new Message();
					msg.what = Constants.ALERT_DIALOG;
					msg.obj = getResString(R.string.err_lines_notfound);
					mHandler.sendMessage(msg);
				}
			}
		}, new IErrorListener() {
			@Override
			public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
				if (error != null) {
					if (error.getErrorDesc() != null && !error.getErrorDesc().equals("")) {
						Message msg = new Message();
						msg.what = Constants.ALERT_DIALOG;
						msg.obj = error.getErrorDesc();
						mHandler.sendMessage(msg);
					}
				}

			}
		});
	}

	/**
	 * Keeps the first line for each short name, in input order, and deletes later matches from the
	 * input list itself. For example, short names [A, B, A, C] give [A, B, C] and also leave the
	 * input as [A, B, C]. The j-- keeps the index on the element that slid into the removed slot.
	 * Null or empty input yields a new empty list.
	 */
	public List<BusLine> combinedDataByLineName(List<BusLine> list) {
		List<BusLine> oList = new ArrayList<BusLine>();
		if (list == null || list.size() <= 0) {
			return oList;
		}
		for (int i = 0; i < list.size(); i++) {
			BusLine oBusLine = list.get(i);
			for (int j = i + 1; j < list.size(); j++) {
				BusLine tBusLine = list.get(j);
				if (tBusLine.mSimpleName.equals(oBusLine.mSimpleName)) {
					list.remove(j);
					j--;
				}
			}
			oList.add(oBusLine);
		}
		return oList;
	}

	/**
	 * Created on the thread that constructs the activity, so messages posted from network
	 * callbacks are handled there before any view is touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.ALERT_TOAST:
				showToast(msg.obj.toString());
				break;

			case Constants.ALERT_DIALOG:
				// Prefixing an empty string turns a null obj into the text "null" instead of
				// throwing.
				mStateAlert.showAlert("" + msg.obj);
				break;
			// Each list shows only under its own tab: a reply that comes after the user switched
			// tabs is kept for the switch back.
			case Constants.REFRESH_STATION_LISTVIEW:
				if (searchType == 0) {
					mSearchAdapter.setData(mList, mIsStationFirst, 0);
					mSearchAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.REFRESH_LINE_LISTVIEW:
				if (searchType != 0) {
					mSearchAdapter.setData(mList, mIsLineFirst, 1);
					mSearchAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		hiddenKeyboard();
		// Re-applies the current tab on every return to the screen, which rebuilds mList from the
		// stored results and refreshes the list.
		if (searchType == 0) {
			setStationOnclickListener();
		} else {
			setLineOnClickListener();
		}
	};

}
