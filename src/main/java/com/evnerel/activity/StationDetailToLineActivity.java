/*
 * Shows live arrival data for up to three buses on one line approaching one station, using the
 * line and station passed in the launching intent. onCreate binds the views, fills in names and
 * placeholder dashes, then posts GET_REALBUS so the handler starts the first query, and shaking
 * the phone repeats it. searchRealBus checks connectivity, stops shake detection, shows a wait
 * dialog and runs getRealBus on a worker thread, whose callbacks post results back through
 * mHandler to fill rows, show toasts or alerts and re-arm shaking. isVibrator, set by onResume and
 * cleared by onPause, decides whether the handler re-arms shake detection.
 */
package com.evnerel.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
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
import com.evnerel.entities.BusLine;
import com.evnerel.entities.BusStop;
import com.evnerel.entities.NearbyStation;
import com.evnerel.listener.ShakeListener;
import com.evnerel.protocol.BusstopRequest;
import com.evnerel.protocol.BusstopResponse;
import com.evnerel.utils.Constants;
import com.evnerel.utils.NetUtil;
import com.evnerel.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @职能描述： 站点详情跳转至线路的页面
 */
public class StationDetailToLineActivity extends BaseActivity {

	/**
	 * Both entities must be present in the intent, because initData and the query key dereference
	 * them without checks.
	 */
	private BusLine mBusLine;
	private NearbyStation mNearbyStation;
	/**
	 * The numbered views form three rows, one per approaching bus; row n is filled from the nth
	 * live bus entry.
	 */
	private TextView mStopName1,mStopName2,mStopName3,mEndName1,mEndName2,mEndName3,mStationNum1,mStationNum2,mStationNum3,mLengthNum1,mLengthNum2,mLengthNum3,mTime1,mTime2,mTime3,mTextView;
	/**
	 * Each search replaces this list rather than clearing it; the response callback assigns it
	 * before posting REFRESH_LISTVIEW, and only its first stop is displayed.
	 */
	private List<BusStop> mBusStops = new ArrayList<BusStop>();
	private ShakeListener mShakeListener;
	/**
	 * True only between onResume and onPause; the handler re-arms the shake listener only while it
	 * is true.
	 */
	private boolean isVibrator = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stationdetailtoline);

		mBusLine = (BusLine)getDataFromIntent(Constants.EXTRA_LINE_ENTITY);
		mNearbyStation = (NearbyStation)getDataFromIntent(Constants.EXTRA_STATION_ENTITY);
		initData();
		mTextView.setText(mBusLine.mSimpleName);//线路名称
		mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTextView.getPaint().setFakeBoldText(true);
		// A shake runs a new search with vibration feedback.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				searchRealBus(true);
			}
		});
		// The first query is posted to the handler, so searchRealBus runs from the main looper
		// rather than inside onCreate.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(Constants.GET_REALBUS);
			}
		}).start();
	}

	/**
	 * Built on the main thread, so all view and dialog updates happen here while worker threads
	 * only post messages.
	 */
	public Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case Constants.ALERT_TOAST://toast
				// For toasts, msg.obj holds a string resource id, which is read back by parsing
				// its text form.
				showToast(Integer.parseInt(msg.obj.toString()));
				if (isVibrator) mShakeListener.start(isVibrator);
				if (mStateAlert != null) {
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.ALERT_DIALOG:
				// Case 200 carries the error description as text. The shake listener is restarted
				// in 100, 200 and 322, while the screen shows, because searchRealBus stops it
				// before querying.
				mStateAlert.showAlert(msg.obj+"");
				if (isVibrator) mShakeListener.start(isVibrator);
				if (mStateAlert != null) {
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.SET_DEFAULT://实时公交重置为默认值
				// getRealBus posts this before each request so the previous numbers are replaced
				// by dashes while waiting.
				setRealBusDefault();
				break;
			case Constants.REFRESH_LISTVIEW://实时公交赋值
				if (isVibrator) mShakeListener.start(isVibrator);
				setRealBus();
				if (mStateAlert != null) {
					mStateAlert.hidenWaitDialog();
				}
				break;
			case Constants.GET_REALBUS://进入页面时查询实时公交
				searchRealBus(false);
				break;
			}
		}
	};

	/**
	 * isVib is true only for shake-triggered searches. When offline, the listener is not stopped,
	 * and the err_net toast still passes through the handler branch that restarts it.
	 */
	private void searchRealBus(boolean isVib) {
		Message msg = new Message();
		msg.what = Constants.ALERT_TOAST;
		if (!NetUtil.isConnectingToInternet(mContext)) {// 网络可用检测
			msg.obj = R.string.err_net;
			mHandler.sendMessage(msg);
		} else {
			// Stopping shake detection keeps repeated shakes from starting overlapping queries;
			// every handler branch that reports an outcome restarts it.
			mShakeListener.stop();
			mBusStops = new ArrayList<BusStop>();
			mStateAlert.showWaitDialog(getResString(R.string.toast_search));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获得对应站点的实时公交
					getRealBus(mBusLine.mBusLineId+":"+mNearbyStation.mStopid+";");
				}
			}).start();
		}
		if (isVib) {
			Utils.onVibrator(mContext);
		}
	}

	private void initData() {
		mTextView = (TextView)findViewById(R.id.lineNameTextView);
		mEndName1 = (TextView)findViewById(R.id.endNameTextView1);
		mEndName2 = (TextView)findViewById(R.id.endNameTextView2);
		mEndName3 = (TextView)findViewById(R.id.endNameTextView3);
		mStopName1 = (TextView)findViewById(R.id.stopNameTextView1);
		mStopName2 = (TextView)findViewById(R.id.stopNameTextView2);
		mStopName3 = (TextView)findViewById(R.id.stopNameTextView3);
		mStationNum1 = (TextView)findViewById(R.id.stationNumTextView1);
		mStationNum2 = (TextView)findViewById(R.id.stationNumTextView2);
		mStationNum3 = (TextView)findViewById(R.id.stationNumTextView3);
		mLengthNum1 = (TextView)findViewById(R.id.lengthNumTextView1);
		mLengthNum2 = (TextView)findViewById(R.id.lengthNumTextView2);
		mLengthNum3 = (TextView)findViewById(R.id.lengthNumTextView3);
		mTime1 = (TextView)findViewById(R.id.timeTextView1);
		mTime2 = (TextView)findViewById(R.id.timeTextView2);
		mTime3 = (TextView)findViewById(R.id.timeTextView3);
		mEndName1.setText(mBusLine.mEndName);//方向名称
		mEndName2.setText(mBusLine.mEndName);//方向名称
		mEndName3.setText(mBusLine.mEndName);//方向名称
		mStopName1.setText(mNearbyStation.mName);
		mStopName2.setText(mNearbyStation.mName);
		mStopName3.setText(mNearbyStation.mName);
		setRealBusDefault();
	}

	/**
	 * Puts "- -" in every numeric field, so rows with no matching bus read as empty.
	 */
	private void setRealBusDefault() {
		mStationNum1.setText("- -");
		mStationNum2.setText("- -");
		mStationNum3.setText("- -");
		mLengthNum1.setText("- -");
		mLengthNum2.setText("- -");
		mLengthNum3.setText("- -");
		mTime1.setText("- -");
		mTime2.setText("- -");
		mTime3.setText("- -");
	}

	private void getRealBus(final String busIds) {
		mHandler.sendEmptyMessage(Constants.SET_DEFAULT);
		ClientSession.getInstance().setDefStateReceiver(null);
		ClientSession.getInstance().asynGetResponse(new BusstopRequest(busIds, 3, Constants.CITYCODE, Constants.SOURCE),
						new IResponseListener() {
							@Override
							public void onResponse(BaseHttpResponse response, BaseHttpRequest request,
									ControlRunnable runnable) {
								BusstopResponse oBusstopResponse = (BusstopResponse) response;
								// A reply counts only if numrdata is positive and the stop list is
								// non-empty; otherwise the user gets the not-found toast.
								if (oBusstopResponse.numrdata > 0 && oBusstopResponse.mBusStops != null
										&& oBusstopResponse.mBusStops.size() > 0) {
									mBusStops = oBusstopResponse.mBusStops;// 设置站点列表数据
									mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
								} else {
									Message msg = new Message();
									msg.what = Constants.ALERT_TOAST;
									msg.obj = R.string.err_busstop_notfound;
									mHandler.sendMessage(msg);
								}
							}
						}, new IErrorListener() {
							@Override
							public void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
								// An error with an empty or null description is reported as a
								// network failure.
								if (error != null && error.getErrorDesc() != null && !error.getErrorDesc().equals("")) {
									Message msg = new Message();
									msg.what = Constants.ALERT_DIALOG;
									msg .obj = error.getErrorDesc();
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

	//实时公交赋值
	private void setRealBus(){
		// With no live buses, the method returns and the dashes set by SET_DEFAULT stay visible.
		if (mBusStops == null || mBusStops.size() <= 0 || mBusStops.get(0).mRealBuss == null
					|| mBusStops.get(0).mRealBuss.size() <= 0) {
			return ;
		}
		// Only the first three entries are shown and any more are ignored; with fewer than three,
		// the later rows keep their dashes.
		for (int i = 0; i < mBusStops.get(0).mRealBuss.size(); i++) {
			int serialnum = mBusStops.get(0).mRealBuss.get(i).mSerialNum;
			int stopcount = mBusStops.get(0).mRealBuss.get(i).mStopCount;
			int dist = mBusStops.get(0).mRealBuss.get(i).mDist;
			int times = mBusStops.get(0).mRealBuss.get(i).mTime;
			// The time is divided by 60 for display, and clamping to 60 keeps it from showing
			// below 1: 45 becomes "1", and 170 gives 2.83, shown as "3".
			if (times < 60) {
				times = 60;
			}
			// Stops still to go are serialnum minus stopcount, so 8 and 5 show "3". Zero shows the
			// arrival text instead.
			int passcount = serialnum - stopcount;
			DecimalFormat df1 = new DecimalFormat("0.0");
			DecimalFormat df2 = new DecimalFormat("0");
			if (i == 0) {
				if (passcount == 0) {
					// Text size is set in both branches because the same row may switch between
					// the arrival text and a count across refreshes.
					mStationNum1.setTextSize(20);
					mStationNum1.setText(mContext.getResources().getString(R.string.stationdetail_arrive));
				} else {
					mStationNum1.setTextSize(28);
					mStationNum1.setText(passcount+"");
				}
				// Distance is divided by 1000 and shown with one decimal, so 1234 shows "1.2".
				mLengthNum1.setText(df1.format((float)dist/1000));
				mTime1.setText(df2.format((float)times/60));
			} else if (i == 1) {
				if (passcount == 0) {
					mStationNum2.setTextSize(20);
					mStationNum2.setText(mContext.getResources().getString(R.string.stationdetail_arrive));
				} else {
					mStationNum2.setTextSize(28);
					mStationNum2.setText(passcount+"");
				}
				mLengthNum2.setText(df1.format((float)dist/1000));
				mTime2.setText(df2.format((float)times/60));
			} else if (i == 2) {
				if (passcount == 0) {
					mStationNum3.setTextSize(20);
					mStationNum3.setText(mContext.getResources().getString(R.string.stationdetail_arrive));
				} else {
					mStationNum3.setTextSize(28);
					mStationNum3.setText(passcount+"");
				}
				mLengthNum3.setText(df1.format((float)dist/1000));
				mTime3.setText(df2.format((float)times/60));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms shake detection whenever the screen returns to the foreground.
		isVibrator = true;
		if (mShakeListener != null) {
			mShakeListener.start(isVibrator);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag also stops late network results from restarting shake detection while
		// paused.
		isVibrator = false;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * 返回键的监听事件
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//返回键的监听事件
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	Intent intent = new Intent();
            intent.setClass(mContext, StationDetailActivity.class);
            intent.putExtra("isBack", true);
            // Result code 1 is set for the caller before finishing, and the key event is still
            // passed to the superclass afterwards.
            setResult(1);
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
