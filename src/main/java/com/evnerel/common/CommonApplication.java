package com.evnerel.common;

import android.app.Application;

import com.evnerel.location.MyLocation;

/**
 * BaseActivity casts getApplication() to this type.
 */
public class CommonApplication extends Application {

	/** Set up by InitActivity and shared by the later screens. */
	public MyLocation mMyLocation;
}
