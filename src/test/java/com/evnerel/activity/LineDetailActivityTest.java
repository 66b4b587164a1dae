/*
 * Checks the line detail screen with real data: open() asks the service for a line through
 * LineDetailRequest, passes the returned bus lines to LineDetailActivity as the "linestopslist"
 * extra and keeps its controller and list. Tapping a stop asks for live buses, which arrive later
 * and are drawn in slots of the rows between stops. Other tests cover pausing before they arrive,
 * end stops and shakes that only toast, the direction toggle that reverses the stops and drops the
 * buses, and a favourite that is found from either direction of the line.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerel.AppTest;
import com.evnerel.R;
import com.evnerel.data.FavoritesData;
import com.evnerel.database.SaveManager;
import com.evnerel.entities.BusLine;
import com.evnerel.protocol.LineDetailRequest;
import com.evnerel.protocol.LineDetailResponse;

import java.io.Serializable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineDetailActivityTest {

	/**
	 * Kept so a test can move the screen through its lifecycle, as pause() does before the buses
	 * come back.
	 */
	private ActivityController<LineDetailActivity> mController;

	private LineDetailActivity mActivity;

	private ListView mListView;

	@Before
	public void setUp() {
		AppTest.service();
		AppTest.initDatabase();
	}

	private void open(String lineIds) {
		LineDetailResponse response = AppTest.fetch(new LineDetailRequest(lineIds, "330100", "androidShapeS"));
		// The cast is needed for putExtra, so the list the response holds must be serializable at
		// run time.
		Intent intent = new Intent().putExtra("linestopslist", (Serializable) response.mBusLine);
		mController = AppTest.launch(LineDetailActivity.class, intent);
		mActivity = mController.get();
		mListView = mActivity.findViewById(R.id.listView);
	}

	/** The row of the stop with that 0-based number on the line: the list shows the last stop first. */
	private View row(int stop) {
		// The index is mirrored: with 5 stops, row(0) is adapter position 4 and row(4) is position
		// 0. A new view is built on each call, so it reflects the adapter's data at that moment.
		return mListView.getAdapter().getView(mListView.getCount() - 1 - stop, null, mListView);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String toast() {
		// Toasts are posted to the main looper, so it is idled before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tappingAMiddleStopPlacesTheLiveBusesBetweenTheStops() {
		open("901,902");
		assertEquals("K1路", text(mActivity.getWindow().getDecorView(), R.id.lineNameTextView));
		assertEquals(5, mListView.getCount());
		assertEquals("庆春广场", text(row(4), R.id.stationNameTextView));

		row(3).findViewById(R.id.stationNameTextView).performClick();
		// The buses come back asynchronously, so the test waits for the slot to turn visible
		// instead of checking straight after the click.
		AppTest.await("the buses", () -> row(2).findViewById(R.id.ll5).getVisibility() == View.VISIBLE);
		// 100 m before stop 3, its nearest quarter of the way: drawn under stop 3, marked as the first bus
		assertEquals("距676米,约2分到达", text(row(2), R.id.stationNameTextView5));
		assertEquals(R.drawable.linedetail_bus_first,
				shadowOf(((ImageView) row(2).findViewById(R.id.busImageView5)).getDrawable()).getCreatedFromResId());
		// The same bus must fill only one slot of its row, so the other slot stays hidden.
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.ll3).getVisibility());
		// 300 m before stop 2, in the third quarter from it: drawn over stop 1
		assertEquals("距1.45公里,约4分到达", text(row(0), R.id.stationNameTextView3));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll3).getVisibility());
		// The bus placed over stop 1 must not also appear as a first bus on the next row.
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.ll5).getVisibility());
	}

	@Test
	public void busesThatArriveAfterTheScreenIsLeftDoNotStartTheShakeListener() throws Exception {
		open("901,902");
		row(3).findViewById(R.id.stationNameTextView).performClick();
		// Pausing before the wait makes the buses arrive while the screen is no longer in front.
		mController.pause();
		AppTest.await("the buses", () -> row(2).findViewById(R.id.ll5).getVisibility() == View.VISIBLE);
		assertFalse(AppTest.listensForShakes(mActivity));
	}

	@Test
	public void endStopsAndShakesWithoutAStopOnlyTellTheUser() {
		open("901,902");
		// Stop 0 is an end of the line, so the tap only toasts and selects nothing.
		row(0).findViewById(R.id.stationNameTextView).performClick();
		assertEquals(mActivity.getString(R.string.line_startorendstation), toast());
		// With no stop selected, a shake has nothing to ask for and only tells the user.
		AppTest.shake(mActivity);
		assertEquals(mActivity.getString(R.string.err_lines_stationnotselected), toast());
	}

	@Test
	public void directionToggleShowsTheReverseLineAndDropsTheBuses() {
		open("901,902");
		row(3).findViewById(R.id.stationNameTextView).performClick();
		AppTest.await("the buses", () -> row(2).findViewById(R.id.ll5).getVisibility() == View.VISIBLE);

		mActivity.findViewById(R.id.changeImageView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("庆春广场", text(mActivity.getWindow().getDecorView(), R.id.startTextView));
		assertEquals("西溪路口", text(row(4), R.id.stationNameTextView));
		// The slot that held the first bus of the old direction is hidden after the toggle.
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.ll5).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFavouriteOfEitherDirectionCountsForTheLine() {
		open("901,902");
		// The favourite starts unset for this line, so the first click saves it.
		mActivity.findViewById(R.id.favoriteImageView).performClick();
		assertEquals(mActivity.getString(R.string.favorite_save), toast());

		// the line opened the other way round finds the favourite and removes it
		open("902,901");
		ImageView favorite = mActivity.findViewById(R.id.favoriteImageView);
		assertEquals(R.drawable.favorite_selected, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		favorite.performClick();
		// The lookup goes by line name only, which is why a favourite stored from either direction
		// matches.
		FavoritesData data = new FavoritesData(mActivity);
		data.mEntityName = "K1路";
		assertFalse(SaveManager.isExistData("favorite", data));
	}
}
