/*
 * Covers the stop detail screen: launch() asks the service for the given comma-separated stop ids
 * through StationDetailRequest, passes the returned stations as "nearbystationlist" and keeps the
 * activity and its list. open() then waits for the live buses, which are in once the wait dialog
 * has closed and the first row no longer shows "- -". Tests cover the merged line rows and their
 * direction switch, the favourite toggle, the next-buses screen and the refresh after coming back
 * from it, pausing before the buses arrive, and a line that cannot switch.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerel.AppTest;
import com.evnerel.R;
import com.evnerel.data.FavoritesData;
import com.evnerel.database.SaveManager;
import com.evnerel.protocol.StationDetailRequest;
import com.evnerel.protocol.StationDetailResponse;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest {

	private StationDetailActivity mActivity;

	private ListView mListView;

	@Before
	public void setUp() {
		AppTest.service();
		AppTest.initDatabase();
	}

	/**
	 * Returns the controller so a test can pause the screen before the buses come back.
	 */
	private ActivityController<StationDetailActivity> launch(String stopIds) {
		StationDetailResponse response = AppTest.fetch(new StationDetailRequest(stopIds, "330100", "androidShapeS"));
		Intent intent = new Intent().putExtra("nearbystationlist", (Serializable) response.mNearbyStations);
		ActivityController<StationDetailActivity> controller = AppTest.launch(StationDetailActivity.class, intent);
		mActivity = controller.get();
		mListView = mActivity.findViewById(R.id.listView);
		return controller;
	}

	private void open(String stopIds) {
		launch(stopIds);
		awaitLiveBuses();
	}

	private void awaitLiveBuses() {
		// Both parts are needed: the dialog closing alone could happen before the rows are filled,
		// and "- -" is what a row shows until its bus is known.
		AppTest.await("live buses", () -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
				&& !"- -".equals(text(0, R.id.lengthNumTextView)));
	}

	/**
	 * A new view is built on each call, so repeated reads see the adapter's current data.
	 */
	private View row(int position) {
		return mListView.getAdapter().getView(position, null, mListView);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	@Test
	public void linesOfTheStopShowTheirFirstBusAndSwitchDirection() {
		open("1003,1103");
		assertEquals("武林广场", ((TextView) mActivity.findViewById(R.id.stationNameTextView)).getText().toString());
		// four lines stop at the two sides of the road: each line and its reverse make one row
		assertEquals(2, mListView.getCount());
		assertEquals("K1路", text(0, R.id.lineNameTextView));
		assertEquals("56路", text(1, R.id.lineNameTextView));
		// The nearest bus of the first row is at the stop itself, which shows the arrive text
		// instead of a stop count.
		assertEquals(mActivity.getString(R.string.stationdetail_arrive), text(0, R.id.stationNumTextView));
		assertEquals("100", text(0, R.id.lengthNumTextView));
		assertEquals("1", text(0, R.id.timeTextView));
		assertEquals("250", text(1, R.id.lengthNumTextView));

		// Switching direction updates the row asynchronously, so the test waits for the new start
		// stop.
		row(0).findViewById(R.id.changeImageView).performClick();
		AppTest.await("the switched row", () -> "庆春广场".equals(text(0, R.id.startTextView)));
		assertEquals("西溪路口", text(0, R.id.endTextView));

		// a shake asks again, now for the reverse line at the other side of the road
		AppTest.shake(mActivity);
		awaitLiveBuses();
		// The reverse line's nearest bus is 200, which shows the shake asked again for the new
		// direction.
		AppTest.await("the reverse line's bus", () -> "200".equals(text(0, R.id.lengthNumTextView)));
	}

	@Test
	public void favouriteToggleStoresAndRemovesTheStop() {
		open("1003,1103");
		FavoritesData favorite = new FavoritesData(mActivity);
		favorite.mEntityName = "武林广场";

		mActivity.findViewById(R.id.favoriteImage).performClick();
		// The first click stores the stop under its name in the favourite table.
		assertTrue(SaveManager.isExistData("favorite", favorite));
		assertEquals(mActivity.getString(R.string.favorite_save), ShadowToast.getTextOfLatestToast());

		// A second click on the same stop removes what the first one stored.
		mActivity.findViewById(R.id.favoriteImage).performClick();
		assertFalse(SaveManager.isExistData("favorite", favorite));
		assertEquals(mActivity.getString(R.string.favorite_del), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLineOpensItsNextBusesAndBackRefreshesTheStop() {
		open("1003,1103");
		mListView.performItemClick(null, 0, 0);
		// The line screen is started for a result, which the stop screen uses to refresh when it
		// comes back.
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(StationDetailToLineActivity.class.getName(), started.intent.getComponent().getClassName());

		StationDetailToLineActivity toLine = AppTest.launch(StationDetailToLineActivity.class, started.intent).get();
		TextView length2 = toLine.findViewById(R.id.lengthNumTextView2);
		AppTest.await("the next buses", () -> !"- -".equals(length2.getText().toString()));
		assertEquals("K1路", ((TextView) toLine.findViewById(R.id.lineNameTextView)).getText().toString());
		assertEquals(toLine.getString(R.string.stationdetail_arrive),
				((TextView) toLine.findViewById(R.id.stationNumTextView1)).getText().toString());
		assertEquals("0.1", ((TextView) toLine.findViewById(R.id.lengthNumTextView1)).getText().toString());
		assertEquals("1", ((TextView) toLine.findViewById(R.id.stationNumTextView2)).getText().toString());
		assertEquals("- -", ((TextView) toLine.findViewById(R.id.lengthNumTextView3)).getText().toString());

		// Back is sent through onKeyDown, which finishes the line screen with result code 1.
		toLine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(toLine.isFinishing());
		assertEquals(1, shadowOf(toLine).getResultCode());
		// The two screens are built separately, so the test hands the result to the stop screen
		// itself.
		shadowOf(mActivity).receiveResult(started.intent, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog wait = ShadowDialog.getLatestDialog();
		// A refresh shows the wait dialog again, and awaitLiveBuses then waits for it to close.
		assertTrue(wait.isShowing());
		awaitLiveBuses();
	}

	@Test
	public void busesThatArriveAfterTheScreenIsLeftDoNotStartTheShakeListener() throws Exception {
		// The screen is paused right after it starts, so its buses arrive while it is no longer in
		// front.
		launch("1003,1103").pause();
		awaitLiveBuses();
		assertFalse(AppTest.listensForShakes(mActivity));

		mListView.performItemClick(null, 0, 0);
		Intent toLine = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		// The line screen is also paused at once, so its buses too arrive while it is not in
		// front.
		ActivityController<StationDetailToLineActivity> controller = AppTest.launch(StationDetailToLineActivity.class, toLine).pause();
		TextView length1 = controller.get().findViewById(R.id.lengthNumTextView1);
		AppTest.await("the next buses", () -> !"- -".equals(length1.getText().toString()));
		assertFalse(AppTest.listensForShakes(controller.get()));
	}

	@Test
	public void aLineWhoseReverseDoesNotStopHereCannotSwitch() {
		open("1002");
		assertEquals(1, mListView.getCount());
		row(0).findViewById(R.id.changeImageView).performClick();
		// The start stop is unchanged because the reverse of this line has no stop here to switch
		// to.
		assertEquals("西溪路口", text(0, R.id.startTextView));
	}
}
