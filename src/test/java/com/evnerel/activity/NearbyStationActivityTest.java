/*
 * Tests the nearby-stops flow: mainScreen() launches init, waits for its next screen, adds an
 * accelerometer for shakes and opens the main screen, while fix() feeds a GPS location through
 * init's LocationManager shadow. A shake made before any fix must wait for one, list the stops
 * merged by name with distance and a compass arrow, and open the stop detail with every stop id
 * behind a name. Other tests cover a stop the service cannot find, a tap far from any stop and a
 * service that is down.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerel.AppTest;
import com.evnerel.R;
import com.evnerel.common.CommonApplication;
import com.evnerel.entities.NearbyStation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a shake (or a tap on the shake picture) on the main screen lists the stops nearby. */
@RunWith(RobolectricTestRunner.class)
public class NearbyStationActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTest.service();
	}

	/**
	 * Set by mainScreen(); fix() reads its LocationManager, so fix() fails unless mainScreen() ran
	 * first.
	 */
	private InitActivity mInit;

	/** Starts the app (it sets the location up) and opens the main screen. */
	private EvneRelActivity mainScreen() {
		mInit = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Waiting for init's next screen makes sure its start-up work is done before the main
		// screen is built.
		AppTest.awaitStarted(mInit);
		// the shadow's sensors are shared by all contexts
		AppTest.addAccelerometer(mContext);
		return Robolectric.buildActivity(EvneRelActivity.class).setup().get();
	}

	/** The device's location fix. */
	private void fix(double lon, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		// Simulating the location delivers it to the listeners already registered with this
		// manager.
		shadowOf((LocationManager) mInit.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private EvneRelActivity mainScreenAt(double lon, double lat) {
		EvneRelActivity main = mainScreen();
		fix(lon, lat);
		return main;
	}

	@Test
	public void shakeWaitsForTheFixThenListsStopsMergedByNameWithDistanceAndArrowAndTapOpensTheStop() {
		EvneRelActivity main = mainScreen();
		AppTest.shake(main);
		// The fix comes after the shake, which checks that the shake waits for a location instead
		// of failing.
		fix(120.1521, 30.2702);
		Intent intent = AppTest.awaitStarted(main);
		assertEquals(NearbyStationActivity.class.getName(), intent.getComponent().getClassName());

		SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor must exist before the screen is built so it can register for the
		// heading that turns the arrows.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		NearbyStationActivity nearby = Robolectric.buildActivity(NearbyStationActivity.class, intent).setup().get();
		ListView list = nearby.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.stationName));
		}
		assertEquals(List.of("武林广场", "凤起路", "黄龙体育中心", "体育场路", "龙翔桥"), names);
		assertEquals("15m", text(list.getAdapter().getView(0, null, list), R.id.distance));

		// heading 90°: the arrow to 武林广场 (bearing 218°) turns by 128°
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90, 0, 0 }).build());
		// NaN stays in place if rotate is never called, so a missing rotation fails the assertion
		// instead of passing by chance.
		float[] rotation = { Float.NaN };
		// Drawing into a Canvas that overrides rotate captures the angle the arrow view turns
		// itself by, with no real bitmap.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ItemDirection).draw(new Canvas() {
			@Override
			public void rotate(float degrees) {
				rotation[0] = degrees;
			}
		});
		assertEquals(128.1, rotation[0], 0.5);

		shadowOf(list).performItemClick(0);
		Intent detail = AppTest.awaitStarted(nearby);
		assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((List<?>) detail.getSerializableExtra("nearbystationlist")).size()); // 1003 and 1103
	}

	@Test
	public void tappingAStopTheServiceNoLongerHasAlertsNotFound() {
		mainScreenAt(120.1521, 30.2702);
		// The tap needs the app's own location, so the test polls until the fix has reached
		// CommonApplication.
		AppTest.await("the fix", () -> ((CommonApplication) mContext).mMyLocation.getMyLocation() != null);
		NearbyStation gone = new NearbyStation();
		// The list is built by hand so it holds a stop the service has no data for, which a shake
		// could not produce.
		gone.mStopid = "1999";
		gone.mName = "已撤站点";
		ArrayList<NearbyStation> stations = new ArrayList<NearbyStation>();
		stations.add(gone);
		SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Intent intent = new Intent().putExtra("nearbystationlist", stations);
		NearbyStationActivity nearby = Robolectric.buildActivity(NearbyStationActivity.class, intent).setup().get();
		shadowOf((ListView) nearby.findViewById(R.id.listView)).performItemClick(0);
		String notFound = mContext.getString(R.string.err_lines_notfound);
		AppTest.await("the not-found alert", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && notFound.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	@Test
	public void tapOnTheShakePictureFarFromAnyStopToastsNotFound() {
		// This point is far from every stop the service knows, so the search comes back empty.
		EvneRelActivity main = mainScreenAt(121.47, 31.23);
		main.findViewById(R.id.imageView).performClick();
		AppTest.await("the not-found toast", () -> ShadowToast.showedToast(mContext.getString(R.string.err_nearby_notfound)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withTheServiceDownTheShakeShowsTheClientError() {
		EvneRelActivity main = mainScreenAt(120.1521, 30.2702);
		// The service is stopped only after the fix, so the shake's request is what fails; the
		// finally block brings it back for later tests.
		AppTest.service().stop();
		try {
			AppTest.shake(main);
			AppTest.await("the error alert", () -> {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains("Connection refused");
			});
		} finally {
			AppTest.service();
		}
		// After an error no screen may be started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
