/*
 * Reports whether the device has an active network that is connected.
 */
package com.evnerel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager oConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo oNetworkInfo = oConnectivityManager.getActiveNetworkInfo();
		// No active network gives null, read as false.
		return oNetworkInfo != null && oNetworkInfo.isConnected();
	}
}
