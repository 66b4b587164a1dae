/*
 * Reads the UpdateInfo extra, shows its name, version and description, and starts a download on a
 * new thread behind a wait dialog. downFile posts either DOWN_FILE with the saved file or
 * ERROR_NET to mHandler. On the main thread, mHandler hides the dialog and then either opens the
 * installer and finishes, or shows a network-error alert and stays open.
 */
package com.evnerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.entities.UpdateInfo;
import com.evnerel.utils.Constants;
import com.evnerel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Shows the new version, downloads it and hands the file to the package installer.
 */
public class UpdataActivity extends BaseActivity {

	private UpdateInfo mUpdateInfo;

	/**
	 * Bound to the main thread at construction; downFile sends to it from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mStateAlert.hidenWaitDialog();
			switch (msg.what) {
			case Constants.DOWN_FILE:
				Intent oIntent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type is what lets the package installer take the file.
				oIntent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				// A new task is requested for the installer screen.
				oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(oIntent);
				finish();
				break;
			case Constants.ERROR_NET:
				mStateAlert.showAlert(getResString(R.string.err_net));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);

		// The extra is required: the next lines read its fields with no null check.
		mUpdateInfo = (UpdateInfo) getDataFromIntent(Constants.EXTRA_UPDATE);
		((TextView) findViewById(R.id.version)).setText(mUpdateInfo.proName + " " + mUpdateInfo.proVer);
		((TextView) findViewById(R.id.textView)).setText(mUpdateInfo.desc);

		mStateAlert.showWaitDialog(getResString(R.string.progress_text));
		new Thread(new Runnable() {
			@Override
			public void run() {
				downFile();
			}
		}).start();
	}

	private void downFile() {
		// Saves to the external-storage directory when media is mounted, else to the app's own
		// directory. The constant is joined directly to the file name, so it must end with a
		// separator.
		String sDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Constants.SOURCE_SDCARD : Constants.SOURCE_SELF;
		String sUrl = mUpdateInfo.downloadUrl;
		File oFile = new File(sDir + sUrl.substring(sUrl.lastIndexOf('/') + 1));
		Message msg = new Message();
		try {
			// Creates any missing parent directories before the file is opened.
			oFile.getParentFile().mkdirs();
			Utils.copyToFile(new URL(sUrl).openStream(), oFile);
			msg.what = Constants.DOWN_FILE;
			msg.obj = oFile;
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a malformed URL, becomes ERROR_NET with no obj.
			msg.what = Constants.ERROR_NET;
		}
		mHandler.sendMessage(msg);
	}
}
