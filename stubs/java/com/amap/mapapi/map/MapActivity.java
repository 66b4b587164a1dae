/*
 * Stand-in for the AMap map SDK (not the real SDK): only what the app calls. There is no map; the
 * location overlay takes its fixes from the device's LocationManager.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
