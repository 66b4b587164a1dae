/*
 * Exercises the search screen, rebuilt before each test on top of the service and a fresh
 * database. search() types a keyword and presses the search button; by default it looks for stops,
 * and the line button switches it to lines. A stop search merges the stops by name and opens the
 * stop detail with every stop id, a line search opens the line detail with both directions, and
 * each saves one row in the search table. Blank keywords only toast, while unknown ones, including
 * a bare ampersand, raise the not-found alert.
 */
package com.evnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evnerel.AppTest;
import com.evnerel.R;
import com.evnerel.data.SearchData;
import com.evnerel.database.SaveManager;
import com.evnerel.entities.BusLine;
import com.evnerel.entities.NearbyStation;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity mActivity;

	private ListView mListView;

	@Before
	public void setUp() {
		AppTest.service();
		AppTest.initDatabase();
		// Building the screen in setUp gives every test a new activity in stop mode with an empty
		// list.
		mActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		mListView = mActivity.findViewById(R.id.listView);
	}

	private void search(String key) {
		((EditText) mActivity.findViewById(R.id.searchEditText)).setText(key);
		mActivity.findViewById(R.id.searchButton).performClick();
	}

	private int savedSearches(int type) {
		// Counts the saved searches of one type: the tests use 0 for stop searches and 1 for line
		// searches.
		return SaveManager.getConditionCount("select * from search where typeid=" + type,
				new SearchData(RuntimeEnvironment.getApplication()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void stopSearchListsStopsMergedByNameAndOpensStationDetail() {
		search("武林");
		// Results come back asynchronously, so the test waits for the first row before checking
		// there is exactly one.
		AppTest.await("stops", () -> mListView.getCount() > 0);
		assertEquals(1, mListView.getCount());
		assertEquals("武林广场", mListView.getAdapter().getItem(0));

		// The click goes straight to the list with no row view, position 0 and id 0, which is all
		// the listener needs here.
		mListView.performItemClick(null, 0, 0);
		Intent detail = AppTest.awaitStarted(mActivity);
		assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
		List<NearbyStation> stations = (List<NearbyStation>) detail.getSerializableExtra("nearbystationlist");
		assertEquals("1003", stations.get(0).mStopid);
		assertEquals("1103", stations.get(1).mStopid);
		// The saved search may be written after the detail screen starts, so its count is polled
		// rather than read once.
		AppTest.await("the saved search", () -> savedSearches(0) == 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lineSearchListsLinesAndOpensLineDetailWithBothDirections() {
		// The line button must be pressed before typing, since it decides which kind of search the
		// button runs.
		mActivity.findViewById(R.id.lineButton).performClick();
		search("K1");
		AppTest.await("lines", () -> mListView.getCount() > 0);
		assertEquals(1, mListView.getCount());
		assertEquals("K1路", mListView.getAdapter().getItem(0));

		mListView.performItemClick(null, 0, 0);
		Intent detail = AppTest.awaitStarted(mActivity);
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		List<BusLine> lines = (List<BusLine>) detail.getSerializableExtra("linestopslist");
		assertEquals("901", lines.get(0).mBusLineId);
		assertEquals("902", lines.get(1).mBusLineId);
		AppTest.await("the saved search", () -> savedSearches(1) == 1);
	}

	@Test
	public void emptyKeywordToastsAndUnknownKeywordAlerts() {
		// A keyword of only spaces counts as empty and never reaches the service.
		search("  ");
		// The toast is posted, so the main looper is idled before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.search_not_empty), ShadowToast.getTextOfLatestToast());

		search("不存在的站");
		AppTest.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(mActivity.getString(R.string.err_lines_notfound),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anAmpersandIsSearchedAsTextAndFindsNothing() {
		// An ampersand must reach the service as a plain character, so it matches nothing and the
		// list stays empty.
		search("&");
		AppTest.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(mActivity.getString(R.string.err_lines_notfound),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, mListView.getCount());
	}
}
