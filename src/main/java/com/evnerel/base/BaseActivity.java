package com.evnerel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evnerel.common.CommonApplication;

import java.io.Serializable;

/**
 * Base of every screen but the start screen. It sets no content view, so screens can still
 * request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	protected CommonApplication mCommonApplication;

	protected StateAlert mStateAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so subclasses can use these fields once their own super call
		// returns.
		mContext = this;
		mCommonApplication = (CommonApplication) getApplication();
		// One StateAlert per screen, tied to this activity's window.
		mStateAlert = new StateAlert(this);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		// Takes a string resource id. The text is looked up before the toast is shown.
		showToast(getResString(resId));
	}

	public String getResString(int resId) {
		return getResources().getString(resId);
	}

	public Serializable getDataFromIntent(String key) {
		return getIntent().getSerializableExtra(key);
	}
}
