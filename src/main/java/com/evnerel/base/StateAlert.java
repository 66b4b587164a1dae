package com.evnerel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IStateListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.ErrorResponse;

import com.evnerel.R;

/**
 * Alerts and the wait dialog of one screen. As the session's default receiver it shows request
 * errors and a wait dialog while a request runs; those calls come from worker threads and are
 * posted to the main thread.
 */
public class StateAlert implements IErrorListener, IStateListener {

	private final Activity mActivity;

	/**
	 * Posts from worker threads run on the main thread, where dialogs may be touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ProgressDialog mWaitDialog;

	public StateAlert(Activity activity) {
		mActivity = activity;
	}

	public void showAlert(String message) {
		// Skipped while finishing, since a dialog on a closing window can't be attached.
		if (!mActivity.isFinishing()) {
			new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setMessage(message)
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	public void showWaitDialog(String message) {
		// Any earlier wait dialog is dismissed first, so at most one is shown and none is left
		// orphaned.
		hidenWaitDialog();
		if (!mActivity.isFinishing()) {
			mWaitDialog = ProgressDialog.show(mActivity, null, message, true);
		}
	}

	public void hidenWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			// Cleared so that a second hide is a no-op.
			mWaitDialog = null;
		}
	}

	@Override
	public void onError(final ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showAlert(error.getErrorDesc());
			}
		});
	}

	@Override
	public void onStart(BaseHttpRequest request) {
		// Start and end are posted to the same queue, so they run in the order received.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showWaitDialog(mActivity.getString(R.string.progress_text));
			}
		});
	}

	@Override
	public void onEnd(BaseHttpRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				hidenWaitDialog();
			}
		});
	}
}
