package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cm.framework.net.ClientSession;

import com.evnerel.AppTest;
import com.evnerel.R;
import com.evnerel.data.FavoritesData;
import com.evnerel.database.SaveManager;
import com.evnerel.protocol.LineDetailRequest;
import com.evnerel.protocol.LineDetailResponse;
import com.evnerel.protocol.StationDetailRequest;
import com.evnerel.protocol.StationDetailResponse;

import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: favourites saved on the detail screens, listed by tab, opened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	/**
	 * The application context that FavoritesData needs for the count query.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTest.service();
		// Puts the database file in place before the detail screens save to it.
		AppTest.initDatabase();
	}

	@After
	public void tearDown() {
		// FavoriteActivity makes its alert the session's default receiver; that ends with the process
		ClientSession.getInstance().setDefErrorReceiver(null);
		ClientSession.getInstance().setDefStateReceiver(null);
	}

	@Test
	public void savedStopAndLineAreListedTapOpensTheStopLongPressDeletes() {
		// Two stop ids joined by a comma, the form merged stops take. fetch returns an
		// ErrorResponse on failure, so the cast then fails and the test stops.
		StationDetailResponse stop = AppTest.fetch(new StationDetailRequest("1003,1103", "330100", "androidShapeS"));
		Robolectric.buildActivity(StationDetailActivity.class,
				new Intent().putExtra("nearbystationlist", (Serializable) stop.mNearbyStations)).setup().get()
				.findViewById(R.id.favoriteImage).performClick();
		LineDetailResponse line = AppTest.fetch(new LineDetailRequest("901", "330100", "androidShapeS"));
		Robolectric.buildActivity(LineDetailActivity.class,
				new Intent().putExtra("linestopslist", (Serializable) line.mBusLine)).setup().get()
				.findViewById(R.id.favoriteImageView).performClick();

		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView stops = favorites.findViewById(R.id.listViewStation);
		ListView lines = favorites.findViewById(R.id.listViewLine);
		assertEquals("武林广场", title(stops));
		assertEquals("K1路", title(lines));
		// Tapping the line tab header should move the pager; idling runs the queued page change.
		favorites.findViewById(R.id.lineLinear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) favorites.findViewById(R.id.guidePages)).getCurrentItem());

		shadowOf(stops).performItemClick(0);
		// Polls rather than reading once, so a start that happens later is still seen.
		assertEquals(StationDetailActivity.class.getName(), AppTest.awaitStarted(favorites).getComponent().getClassName());

		// getChildAt needs laid-out rows; setup made the screen visible.
		stops.getChildAt(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("武林广场"));
		// Confirms the delete; idling lets the list refresh run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stops.getCount());
		assertEquals(1, lines.getCount());
		// A zero count shows the row was removed from the database, not just from the list; the
		// line tab still has its one row.
		assertEquals(0, SaveManager.getConditionCount("select * from favorite where typeid=0", new FavoritesData(mContext)));
	}

	private static String title(ListView list) {
		// Each tab must hold exactly one entry before its title is read.
		assertEquals(1, list.getCount());
		return ((TextView) list.getChildAt(0).findViewById(R.id.ItemTitle)).getText().toString();
	}
}
