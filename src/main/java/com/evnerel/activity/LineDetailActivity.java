/*
 * Shows one bus line's stations and, once a station is picked, fetches the real-time buses
 * approaching it and draws them on the list. The intent supplies up to two BusLine directions, and
 * the change button swaps between them. A station tap in LineDetailAdapter or a phone shake leads
 * to onClickStation, which starts a thread that issues an asynchronous request. The response is
 * bucketed by getBusPosition into mRealBusMap, keyed by station index, and list refreshes reach
 * the views through mHandler messages. The favorite button stores or removes the line in
 * SaveManager's favorites table, matching either ordering of the line's id pair.
 */
package com.evnerel.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import com.evnerel.entities.NearbyStation;
import com.evnerel.entities.RealBus;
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

public class LineDetailActivity extends BaseActivity {
    private TextView mStartName;
    private TextView mEndName;
    private TextView mLineName;
    private ImageView mChange;
    private ListView mListView;
    private LineDetailAdapter mLineDetailAdapter;
    private List<NearbyStation> mNearbyStations;
    private List<BusLine> mBusLines;
    private BusLine mBusLine;
    private ImageView mFavoriteImageView;
    /**
     * Real-time buses per station index in mNearbyStations; the adapter draws a row's buses only
     * when that row's index is a key. The map is replaced rather than cleared on each new result
     * or direction change, so the adapter keeps the map it was last handed until SET_REALBUSDATA
     * passes the new one.
     */
    private Map<Integer, List<RealBus>> mRealBusMap = new HashMap<Integer, List<RealBus>>();
    private ShakeListener mShakeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_linedetail);

        // Expected to hold one or two directions of the same line; with none, mBusLine stays null
        // and no text is set.
        mBusLines = (List<BusLine>) getDataFromIntent(Constants.EXTRA_LINESTOPSLIST);
        mLineName = (TextView) findViewById(R.id.lineNameTextView);
        mStartName = (TextView) findViewById(R.id.startTextView);
        mEndName = (TextView) findViewById(R.id.endTextView);
        mChange = (ImageView) findViewById(R.id.changeImageView);
        mListView = (ListView) findViewById(R.id.listView);
        mFavoriteImageView = (ImageView) findViewById(R.id.favoriteImageView);

        mListView.setDivider(null);
        mLineName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mLineName.getPaint().setFakeBoldText(true);

        mFavoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite(mBusLine)) {
                    delFavorite(mBusLine);
                } else {
                    saveFavorite(mBusLine);
                }
            }
        });
        mShakeListener = new ShakeListener(this);// 摇一摇监听类
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                searchLine();
            }
        });// 摇一摇监听对象

        if (mBusLines != null && mBusLines.size() > 0) {
            // With a single direction, the change button only shows a disabled image and gets no
            // listener.
            if (mBusLines.size() < 2) {
                mChange.setImageResource(R.drawable.stationdetail_change_line_disenable);
            } else {
                // The toggle below switches to index 1 while the current line's mChangeNum is 0
                // and back to index 0 otherwise, so the second entry must carry a non-zero mark.
                mBusLines.get(1).mChangeNum = 1;
                mChange.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mBusLine.mChangeNum == 0) {
                            mBusLine = mBusLines.get(1);
                        } else {
                            mBusLine = mBusLines.get(0);
                        }
                        // Station indices differ between directions, so the selection and all bus
                        // positions are dropped. The three messages run in send order: the adapter
                        // first gets the empty map, then loses its highlight, then receives the
                        // new direction's stations.
                        mPosition = -1;
                        mRealBusMap = new HashMap<Integer, List<RealBus>>();
                        mHandler.sendEmptyMessage(Constants.SET_REALBUSDATA);
                        mHandler.sendEmptyMessage(Constants.SET_DISSELECTED);
                        mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
                    }
                });
            }

            mBusLine = mBusLines.get(0);
            setTextData();
        }

        // mNearbyStations may still be null here; the adapter then reports zero rows.
        mLineDetailAdapter = new LineDetailAdapter(this, mNearbyStations);
        mListView.setAdapter(mLineDetailAdapter);
        if (isFavorite(mBusLine)) {
            mFavoriteImageView.setImageResource(R.drawable.favorite_selected);
        } else {
            mFavoriteImageView.setImageResource(R.drawable.favorite_disselected);
        }
    }

    private void saveFavorite(BusLine busLine) {
        FavoritesData oFavoritesData = getFavoritesData(busLine);
        SaveManager.saveData(Constants.TABLE_FAVORITE, oFavoritesData, 0);
        mFavoriteImageView.setImageResource(R.drawable.favorite_selected);
        showToast(R.string.favorite_save);

    }

    /**
     * A favorite is stored as a (mEntityId, mIds) pair. The line counts as a favorite if the pair
     * is stored as (line id, change id) or swapped, so line A with change id B matches a record
     * A/B or B/A.
     */
    private boolean isFavorite(BusLine busLine) {
        FavoritesData favorite = getFavoritesData(busLine);
        boolean isExist = SaveManager.isExistData(Constants.TABLE_FAVORITE, favorite);
        if (!isExist) {
            favorite = getChangeFavoritesData(busLine);
            isExist = SaveManager.isExistData(Constants.TABLE_FAVORITE, favorite);
        }
        return isExist;
    }

    /**
     * Deletes the direct pairing first, and the swapped one only if the first delete reports that
     * nothing was removed. The icon and toast change whatever the second delete returns.
     */
    private void delFavorite(BusLine busLine) {
        FavoritesData favorite = getFavoritesData(busLine);
        boolean isDel = SaveManager.deleteData(Constants.TABLE_FAVORITE, favorite);
        if (!isDel) {
            favorite = getChangeFavoritesData(busLine);
            SaveManager.deleteData(Constants.TABLE_FAVORITE, favorite);
        }
        mFavoriteImageView.setImageResource(R.drawable.favorite_disselected);
        showToast(R.string.favorite_del);
    }

    /**
     * Entity id is the line id, mIds is the line's mChangeId, and the type id is the fixed string
     * "1"; getChangeFavoritesData builds the same record with the two ids swapped.
     */
    private FavoritesData getFavoritesData(BusLine busLine) {
        FavoritesData oFavoritesData = new FavoritesData(mContext);
        oFavoritesData.mEntityId = busLine.mBusLineId;
        oFavoritesData.mEntityName = busLine.mSimpleName;// 线路名称
        oFavoritesData.mIds = busLine.mChangeId;
        oFavoritesData.mTypeId = "1";
        return oFavoritesData;
    }

    private FavoritesData getChangeFavoritesData(BusLine busLine) {
        FavoritesData oFavoritesData = new FavoritesData(mContext);
        oFavoritesData.mEntityId = busLine.mChangeId;
        oFavoritesData.mEntityName = busLine.mSimpleName;// 线路名称
        oFavoritesData.mIds = busLine.mBusLineId;
        oFavoritesData.mTypeId = "1";
        return oFavoritesData;
    }

    /**
     * Runs on each shake and checks in order: a station must be selected, the position must not
     * exceed the station count, and the device must be online. Each failure posts a toast resource
     * id. Only on success is shaking stopped, so another shake cannot start a second query; the
     * handler restarts it when the result or error arrives. The phone vibrates in every case.
     */
    private void searchLine() {
        Message msg = new Message();
        msg.what = Constants.ALERT_TOAST;
        if (mPosition == -1) {
            msg.obj = R.string.err_lines_stationnotselected;
            mHandler.sendMessage(msg);
        } else if ((mBusLine.mNearbyStations.size() < mPosition)) {
            msg.obj = R.string.err_lines_data;
            mHandler.sendMessage(msg);
        } else if (!NetUtil.isConnectingToInternet(mContext)) {
            msg.obj = R.string.err_net;
            mHandler.sendMessage(msg);
        } else {
            mShakeListener.stop();
            onClickStation(mBusLine.mNearbyStations.get(mPosition).mStopid, mPosition);
        }
        Utils.onVibrator(mContext);
    }

    /**
     * Also points mNearbyStations at the current direction's stations; the adapter only sees them
     * after setData.
     */
    private void setTextData() {
        if (mBusLine != null) {
            mLineName.setText(mBusLine.mSimpleName);
            mStartName.setText(mBusLine.mStartName);
            mEndName.setText(mBusLine.mEndName);
            mNearbyStations = mBusLine.mNearbyStations;
        }
    }

    /**
     * Index into mNearbyStations of the selected station, as passed by the adapter. -1 means no
     * station is selected, which searchLine rejects.
     */
    private int mPosition = -1;

    /**
     * The request key joins the line id and stop id with a colon, so line "12" and stop "345" give
     * "12:345". The wait dialog is queued before the thread starts, and the thread only issues the
     * asynchronous call.
     */
    public void onClickStation(String stopId, int position) {
        mPosition = position;
        final String str = mBusLine.mBusLineId + ":" + stopId;
        mHandler.sendEmptyMessage(Constants.ALERT_WAIT_DIALOG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                getRealBus(str);
            }
        }).start();
    }

    /**
     * True between onResume and onPause. The handler restarts the shake listener only while it is
     * set, so a result arriving in the background does not turn sensing back on.
     */
    private boolean isVibrator = true;
    /**
     * View updates from network callbacks and the background thread pass through here. Several
     * cases queue HIDDEN_WAIT_DIALOG as a follow-up, so every outcome of a query closes the wait
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.ALERT_DIALOG:
                    mStateAlert.showAlert("" + msg.obj);
                    // 重新启动摇动
                    if (isVibrator) mShakeListener.start(isVibrator);
                    mHandler.sendEmptyMessage(Constants.HIDDEN_WAIT_DIALOG);
                    break;
                case Constants.ALERT_TOAST:
                    // obj carries a string resource id boxed as an Integer and is parsed back from
                    // its text form.
                    showToast(Integer.parseInt(msg.obj.toString()));
                    mHandler.sendEmptyMessage(Constants.HIDDEN_WAIT_DIALOG);
                    break;

                case Constants.ALERT_WAIT_DIALOG:
                    if (mStateAlert != null) {
                        mStateAlert.showWaitDialog(getResString(R.string.toast_search));
                    }
                    break;

                case Constants.HIDDEN_WAIT_DIALOG:
                    if (mStateAlert != null) {
                        mStateAlert.hidenWaitDialog();
                    }
                    break;
                case Constants.SET_REALBUSDATA:
                    // 重新启动摇动
                    if (isVibrator) mShakeListener.start(isVibrator);
                    // Hands the adapter the current map object and redraws, so bus icons follow
                    // the newest getBusPosition result.
                    mLineDetailAdapter.setRealBus(mRealBusMap);
                    mLineDetailAdapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessage(Constants.HIDDEN_WAIT_DIALOG);
                    break;
                case Constants.SET_DISSELECTED:
                    mLineDetailAdapter.setDisSelected();
                    break;
                case Constants.REFRESH_LISTVIEW:
                    setTextData();
                    mLineDetailAdapter.setData(mNearbyStations);
                    mLineDetailAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Called by the adapter when the first or last station is tapped; those stations are not
     * queried and only a hint toast is shown.
     */
    public void startOrEndStationOnclick() {
        Message msg = new Message();
        msg.what = Constants.ALERT_TOAST;
        msg.obj = R.string.line_startorendstation;
        mHandler.sendMessage(msg);
    }

    /**
     * Clears the session's default error and state receivers so that only the listeners below
     * handle this request. The request carries the line:stop key plus the literal 3, the city code
     * and the source.
     */
    private void getRealBus(String busIds) {
        ClientSession.getInstance().setDefErrorReceiver(null);
        ClientSession.getInstance().setDefStateReceiver(null);
        ClientSession.getInstance().asynGetResponse(new BusstopRequest(busIds, 3, Constants.CITYCODE, Constants.SOURCE), new IResponseListener() {
            @Override
            public void onResponse(BaseHttpResponse response, BaseHttpRequest request, ControlRunnable controlRunnable) {
                BusstopResponse oBusstopResponse = (BusstopResponse) response;
                if (oBusstopResponse.mBusStops != null && oBusstopResponse.mBusStops.size() > 0) {
                    // Only the first returned stop's buses are used. getBusPosition runs here on
                    // the callback's thread and replaces mRealBusMap before SET_REALBUSDATA asks
                    // the handler to pass it to the adapter.
                    mRealBuss = oBusstopResponse.mBusStops.get(0).mRealBuss;
                } else {
                    mRealBuss = null;
                }
                getBusPosition();
                mHandler.sendEmptyMessage(Constants.SET_REALBUSDATA);
                // An empty result still clears the icons first and then shows a not-found toast;
                // numrdata below 1 triggers the toast on its own.
                if (oBusstopResponse.numrdata < 1 || oBusstopResponse.mBusStops == null || oBusstopResponse.mBusStops.size() < 1) {
                    Message msg = new Message();
                    msg.what = Constants.ALERT_TOAST;
                    msg.obj = R.string.err_busstop_notfound;
                    mHandler.sendMessage(msg);
                }
            }
        }, new IErrorListener() {
            @Override
            public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable controlRunnable) {

                // An error with no description is reported as a network failure, so the wait dialog
                // closes and shaking starts again.
                if (error == null || error.getErrorDesc() == null || error.getErrorDesc().equals("")) {
                    Message msg = new Message();
                    msg.what = Constants.ALERT_DIALOG;
                    msg.obj = getResString(R.string.err_net);
                    mHandler.sendMessage(msg);
                } else {
                    // A description supplied with the error is shown as is in the alert dialog.
                    Message msg = new Message();
                    msg.what = Constants.ALERT_DIALOG;
                    msg.obj = error.getErrorDesc();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Buses of the latest response, or null when it had no stops; read by getBusPosition.
     */
    public List<RealBus> mRealBuss;

    /**
     * Places at most the first three buses. Each bus's distance to its next stop, mThisStopDis, is
     * compared against quarters of the gap before that stop to give a segment from 1 to 4, where
     * segment 1 means the least distance remains. Segments 1 and 2 put the bus at index mStopCount
     * - 1, and segments 3 and 4 at index mStopCount - 2.
     */
    private void getBusPosition() {
        mRealBusMap = new HashMap<Integer, List<RealBus>>();
        if (mRealBuss != null && mRealBuss.size() > 0) {
            for (int i = 0; i < mRealBuss.size(); i++) {
                if (i < 3) {
                    RealBus busPosition = mRealBuss.get(i);
                    if (i == 0) {
                        // Only the first returned bus is flagged, so the adapter draws it with the
                        // distinct first-bus icon.
                        busPosition.mIsFirst = true;
                    } else {
                        busPosition.mIsFirst = false;
                    }
                    int nextCount = busPosition.mStopCount;
                    int nextDis = busPosition.mThisStopDis;
                    int stationDis = 0;
                    // mScore of station nextCount-2 is used as the distance between the two
                    // stations. A bus heading for the first station has none and stays in segment 1.
                    if (mNearbyStations != null && nextCount >= 2 && mNearbyStations.size() >= nextCount) {
                        stationDis = mNearbyStations.get(nextCount - 2).mScore;
                    }
                    int ave = stationDis / 4;

                    // 小车所在位置段落
                    int position = 1;
                    if (nextDis != 0 && ave != 0) {
                        while (nextDis > ave * position) {
                            position++;
                        }
                    }

                    // A distance longer than the whole gap, such as 1000 m against 800 m, would
                    // count past 4 and is clamped.
                    if (position > 4) {
                        position = 4;
                    }
                    busPosition.mPosition = position;

                    // Continuing the example with mStopCount 5, segment 3 gives key 3, while
                    // segment 1 or 2 would give key 4.
                    if (position == 3 || position == 4) {
                        nextCount = nextCount - 1;
                    }
                    nextCount = nextCount - 1;

                    String str = "两站相距" + stationDis + "米,每段平均为" + ave + "米,小车在第" + position + "段,候车站序号为" + busPosition.mSerialNum + ",下站序号为" + busPosition.mStopCount;
                    str = str + ",距离下站" + nextDis + "米";
                    System.out.println(str);
                    // Buses sharing a key are appended to one list, so a row can show several
                    // buses in different segments.
                    List<RealBus> oList = new ArrayList<RealBus>();
                    if (mRealBusMap != null && mRealBusMap.size() > 0 && mRealBusMap.containsKey(nextCount)) {
                        oList = mRealBusMap.get(nextCount);
                        oList.add(busPosition);
                        mRealBusMap.put(nextCount, oList);
                    } else {
                        oList.add(busPosition);
                        mRealBusMap.put(nextCount, oList);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shaking turns on with vibration while visible and stops when paused. The handler
        // restarts it only while this flag is set.
        isVibrator = true;
        if (mShakeListener != null) {
            mShakeListener.start(isVibrator);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before stopping so that handler messages still queued do not restart shaking
        // while paused.
        isVibrator = false;
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }
}
