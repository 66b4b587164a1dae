package com.evnerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;


import cm.framework.net.ClientSession;
import cm.framework.protocol.BaseHttpRequest;

import com.evnerel.database.SaveManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import bussvc.BusService;

/** What the tests share: the service stand-in, waiting for worker threads, a shake. */
public final class AppTest {

	private AppTest() {
	}

	public static BusService service() {
		return BusService.start();
	}

	/** Sets the database up as InitActivity does. */
	public static void initDatabase() {
		SaveManager.initDatabase(RuntimeEnvironment.getApplication());
		SaveManager.initDataBaseFile(R.raw.clientdata);
	}

	/** Runs the main looper until the condition holds: replies come on worker threads. */
	public static void await(String what, BooleanSupplier condition) {
		// Waits up to 15 s, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs messages posted from worker threads before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, waiting for it. */
	public static Intent awaitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in the array for the caller.
		await("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Sends a request as the screens do and waits for its response (or error). */
	@SuppressWarnings("unchecked")
	public static <T> T fetch(BaseHttpRequest request) {
		Object[] reply = new Object[1];
		// The first of response or error fills reply. An error returned where T is a response
		// fails the cast at the caller.
		ClientSession.getInstance().asynGetResponse(request, (response, r, c) -> reply[0] = response,
				(error, r, c) -> reply[0] = error);
		await("a reply", () -> reply[0] != null);
		return (T) reply[0];
	}

	/** Opens a screen as the app starts it, on a device with an accelerometer. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// The accelerometer is added before resume, because onResume's start looks it up. Without
		// it, nothing is registered.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		addAccelerometer(controller.get());
		return controller.start().resume().visible();
	}

	/** Whether the screen's shake listener is registered (other screens' listeners left aside). */
	public static boolean listensForShakes(Activity activity) throws ReflectiveOperationException {
		// Looks the field up by name on the screen's own class, so renaming the field breaks this.
		Field field = activity.getClass().getDeclaredField("mShakeListener");
		field.setAccessible(true);
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		return shadowOf(manager).hasListener((SensorEventListener) field.get(activity));
	}

	/** Gives the context's sensor manager an accelerometer (before the screen resumes). */
	public static void addAccelerometer(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Two accelerometer readings far apart. */
	public static void shake(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first reading only primes the previous values. The second differs by ≈21.6, above
		// the threshold of 15.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 0, 0, 9.8f }).setTimestamp(1).build());
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 18, 12, 9.8f }).setTimestamp(2).build());
	}
}
