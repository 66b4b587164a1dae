/*
 * Detects shakes from the accelerometer. start registers this object at game rate and stop
 * unregisters it. Each reading is compared with the previous one, and a change longer than
 * SHAKE_THRESHOLD calls onShake, vibrating first if start asked for it. Clearing the previous
 * reading in start makes the first reading after each start only a baseline.
 */
package com.evnerel.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evnerel.utils.Utils;

/**
 * Reports a shake of the device, read from the accelerometer while started.
 */
public class ShakeListener implements SensorEventListener {

	/** Change of acceleration between two readings, in m/s², that counts as a shake. */
	private static final double SHAKE_THRESHOLD = 15;

	private Context mContext;

	private SensorManager mSensorManager;

	private OnShakeListener mOnShakeListener;

	private boolean mIsVibrator;

	private float[] mLastValues;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	/**
	 * @param isVibrator whether a shake also vibrates the device
	 */
	public void start(boolean isVibrator) {
		mIsVibrator = isVibrator;
		// Drops any reading from before the last stop so it is not compared with a new one.
		mLastValues = null;
		Sensor oSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing registers and no shake is ever reported.
		if (oSensor != null) {
			mSensorManager.registerListener(this, oSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		// Removes this listener from every sensor.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (mLastValues != null) {
			double dx = values[0] - mLastValues[0];
			double dy = values[1] - mLastValues[1];
			double dz = values[2] - mLastValues[2];
			// Length of the change vector: from (0, 0, 9.8) to (18, 12, 9.8) gives sqrt(324 + 144)
			// ≈ 21.6, above 15, so it counts as a shake. Every pair over the threshold reports,
			// with no pause between reports.
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD && mOnShakeListener != null) {
				if (mIsVibrator) {
					Utils.onVibrator(mContext);
				}
				mOnShakeListener.onShake();
			}
		}
		// A copy, so the baseline does not change if the event's array is reused.
		mLastValues = values.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
