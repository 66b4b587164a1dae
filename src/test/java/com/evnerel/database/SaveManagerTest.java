/*
 * Checks SaveManager's save, count, read, exists and delete calls on the search table under
 * Robolectric. The database is set up before each test, and every entry comes from search(), so
 * entries differ only in their entity text.
 */
package com.evnerel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnerel.AppTest;
import com.evnerel.data.SearchData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

	/**
	 * Matches every entry made by search(), whose mTypeid is "1".
	 */
	private static final String SQL = "select * from search where typeid=1";

	@Before
	public void setUp() {
		AppTest.initDatabase();
	}

	private SearchData search(String entity) {
		SearchData data = new SearchData(RuntimeEnvironment.getApplication());
		data.mTypeid = "1";
		data.mCityCode = "330100";
		data.mCityName = "杭州市";
		data.mEntityName = "K1路(西溪路口-庆春广场)";
		data.mEntity = entity;
		return data;
	}

	@Test
	public void savingTheSameEntryAgainUpdatesItsRowAndRowsReadBackAsText() {
		SaveManager.saveData("search", search("{\"old\":1}"), 0);
		// This save carries different entity text, and the count of 1 below expects it to replace
		// the first row, not add a second one.
		SaveManager.saveData("search", search("{\"new\":2}"), 0);
		assertEquals(1, SaveManager.getConditionCount(SQL, search(null)));

		SearchData[] rows = { search(null) };
		// The assertions read rows[0], so this call is expected to fill the passed objects in
		// place.
		SaveManager.readConditionData(SQL, rows);
		assertEquals("{\"new\":2}", rows[0].mEntity);
		assertEquals("杭州市", rows[0].mCityName);
		assertEquals("1", rows[0].mTypeid);
	}

	@Test
	public void deleteTellsWhetherARowWent() {
		SaveManager.saveData("search", search("{}"), 0);
		assertTrue(SaveManager.isExistData("search", search(null)));
		assertTrue(SaveManager.deleteData("search", search(null)));
		// Nothing is left to remove, so a second delete must report false.
		assertFalse(SaveManager.deleteData("search", search(null)));
		assertFalse(SaveManager.isExistData("search", search(null)));
	}
}
