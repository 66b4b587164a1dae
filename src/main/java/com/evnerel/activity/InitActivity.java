/*
 * Runs the launch sequence. With a network connection it starts location tracking on the shared
 * application object and asks the server for update info; with none, it shows a dialog that exits
 * the process. The server reply is turned into a mHandler message. That message shows an optional
 * or forced update dialog, or opens UpdataActivity, or calls setData. setData prepares the
 * database, waits two seconds, then opens HelpActivity on first run or EvneRelActivity otherwise.
 * Every path that leaves this screen either finishes the activity or exits the process.
 */
package com.evnerel.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.evnerel.R;
import com.evnerel.common.CommonApplication;
import com.evnerel.database.SaveManager;
import com.evnerel.entities.UpdateInfo;
import com.evnerel.location.MyLocation;
import com.evnerel.protocol.UpdateRequest;
import com.evnerel.protocol.UpdateResponse;
import com.evnerel.utils.Constants;
import com.evnerel.utils.NetUtil;

/**
 * 欢迎
 * 
 * 
 */
public class InitActivity extends MapActivity {
	private CommonApplication mCommonApplication = null;

	private Context mContext;
	
	/**
	 * Set only when the server reports an update with a download URL; it is handed to
	 * UpdataActivity on UPDATE_NOW.
	 */
	private UpdateInfo mUpdateInfo;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.UPDATE:
				showUpdateDialog();
				break;
			case Constants.UPDATE_FORCE:
				showEnforceUpdateDialog();
				break;
			case Constants.CONTINUE:
				setData();
				break;
			case Constants.UPDATE_NOW:
				// finish() removes this screen, so going back from the updater does not return
				// here.
				Intent oIntent = new Intent(InitActivity.this, UpdataActivity.class);
				oIntent.putExtra(Constants.EXTRA_UPDATE, mUpdateInfo);
				startActivity(oIntent);
				finish();
				break;
			case Constants.ERROR_NET:// 联网失败提示关闭程序
				// 关闭客户端
				sysExit(getResources().getString(R.string.err_net));
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_init);
		
		// Location and the version check start only with a connection; otherwise the exit dialog
		// is posted.
		if(NetUtil.isConnectingToInternet(mContext)) {
			MapView mapView = new MapView(this);
			// The cast requires the manifest's application class to be CommonApplication. The
			// location object is kept there so it outlives this activity.
			mCommonApplication = (CommonApplication) getApplicationContext();
			mCommonApplication.mMyLocation = new MyLocation(this, mapView);
			mCommonApplication.mMyLocation.enableMyLocation();
			
			checkVersion();
		} else {
			mHandler.sendEmptyMessage(Constants.ERROR_NET);
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// Opens the database before seeding it from the raw clientdata resource.
		SaveManager.initDatabase(mContext);
		SaveManager.initDataBaseFile(R.raw.clientdata);
		try {
			// Runs on the handler's thread, so the splash stays up about two seconds before the
			// next screen opens.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 判断是否是第一次安装
		SharedPreferences oSharedPerferences = getSharedPreferences("shakeSharedPre",
				MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as first run. The flag is
		// committed as false before HelpActivity starts, so the help screen is opened from here
		// only once.
		boolean isFirst = oSharedPerferences.getBoolean("isFirst", true);
		if (isFirst) {// 首次安装
			Editor oEditor=oSharedPerferences.edit();
			oEditor.putBoolean("isFirst", false);
			oEditor.commit();
			Intent oIntent = new Intent(InitActivity.this, HelpActivity.class);
			oIntent.putExtra(Constants.EXTRA_ISFIRST, isFirst);
			startActivity(oIntent);
			finish();
		} else {
			Intent oIntent = new Intent(InitActivity.this, EvneRelActivity.class);
			startActivity(oIntent);
			finish();
		}
	}
	
	/**
	 * 读取升级信息
	 */
	public void checkVersion() {
		ClientSession.getInstance().asynGetResponse(new UpdateRequest(),
				new IResponseListener() {
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, ControlRunnable runnable) {
						final UpdateResponse oUpdateResponse = (UpdateResponse) response;
						// An update is offered only when needUpdate is 1 and a download URL
						// exists; enforce == 1 picks the forced dialog. Any other reply goes
						// straight to CONTINUE.
						if (oUpdateResponse.mUpdateInfo.needUpdate == 1 && oUpdateResponse.mUpdateInfo.downloadUrl != null) {
							mUpdateInfo = oUpdateResponse.mUpdateInfo;
							if (oUpdateResponse.mUpdateInfo.enforce == 1) {
								mHandler.sendEmptyMessage(Constants.UPDATE_FORCE);
							} else
								mHandler.sendEmptyMessage(Constants.UPDATE);
						} else
							mHandler.sendEmptyMessage(Constants.CONTINUE);
						
					}
				}, new IErrorListener() {
					public void onError(ErrorResponse error,
							BaseHttpRequest request, ControlRunnable runnable) {
						// Any non-null error is treated as a network failure and leads to the exit
						// dialog.
						if (error != null) {
							mHandler.sendEmptyMessage(Constants.ERROR_NET);
						}
					}
				});
	}

	private void showUpdateDialog() {
		// Both buttons and Back move the flow forward: update now goes to UpdataActivity, while
		// later or Back continues to setData.
		if (!((Activity) mContext).isFinishing()) {
			new Builder(this).setTitle(R.string.app_update)
					.setMessage(mContext.getResources().getString(R.string.update_tip1))
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessage(Constants.UPDATE_NOW);
						}
					}).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessage(Constants.CONTINUE);
						}
					}).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back is always consumed. A first press on the optional dialog skips
							// the update once, on key down, and holding the key does not repeat it.
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getRepeatCount() == 0) {
								mHandler.sendEmptyMessage(Constants.CONTINUE);
							}
							return true;
						}
					}).show();
		}
	}

	private void showEnforceUpdateDialog() {
		if (!((Activity) mContext).isFinishing()) {
			new Builder(this).setTitle(R.string.app_update)
					.setMessage(mContext.getResources().getString(R.string.app_update))
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessage(Constants.UPDATE_NOW);
						}
					}).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// The forced dialog has no other way out: a first Back event, on
							// either key down or key up, exits the process, and the event is
							// consumed.
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								System.exit(0);
							}
							return true;
						}
					}).show();

		}
	}
	
	private void sysExit(String strErr) {
		if (!((Activity) mContext).isFinishing()) {
			// Both the OK button and cancelling the dialog end the process, so the app does not
			// continue without a network.
			new Builder(this)
					.setTitle(mContext.getResources().getString(R.string.app_name))
					.setMessage(strErr)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							System.exit(0);
						}
					}).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super.onKeyDown, so the activity's default back
		// handling is not started from this key-down event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
