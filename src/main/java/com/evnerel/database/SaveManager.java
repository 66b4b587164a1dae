/*
 * Static helpers over one SQLite file in the app's database directory. initDatabase must run first
 * to set the context, and initDataBaseFile copies the shipped file in once. Each call opens the
 * file read-write, runs one operation and closes it. When a table name is given, the table is
 * first created from the listener's column map if missing. Raw-SQL reads pass no table, so they
 * create nothing.
 */
package com.evnerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnerel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The app's SQLite database: the favorite and search tables. Each record class describes its own
 * table and row through SaveDataListener.
 */
public class SaveManager {

	private static final String DATABASE_NAME = "clientdata.db";

	/**
	 * The application context, so no activity is held by this static.
	 */
	private static Context mContext;

	public static void initDatabase(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Copies the shipped database into place on the first run.
	 */
	public static void initDataBaseFile(int rawId) {
		// An existing file is kept, so user data survives later launches. A failed copy is only
		// logged.
		File oFile = mContext.getDatabasePath(DATABASE_NAME);
		if (oFile.exists()) {
			return;
		}
		oFile.getParentFile().mkdirs();
		try {
			Utils.copyToFile(mContext.getResources().openRawResource(rawId), oFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With table null, no table is created and listener is not read. With {typeid: integer}, the
	 * SQL is "create table if not exists T (sid integer primary key autoincrement, typeid
	 * integer)", with columns in the map's iteration order.
	 */
	private static SQLiteDatabase openDatabase(String table, SaveDataListener listener) {
		// Opening read-write without the create flag fails if the file is missing, so
		// initDataBaseFile must have run.
		SQLiteDatabase oDatabase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		if (table != null) {
			StringBuilder sql = new StringBuilder("create table if not exists " + table
					+ " (sid integer primary key autoincrement");
			for (Map.Entry<String, String> column : listener.onCreateTable().entrySet()) {
				sql.append(", ").append(column.getKey()).append(" ").append(column.getValue());
			}
			oDatabase.execSQL(sql.append(")").toString());
		}
		return oDatabase;
	}

	/**
	 * Updates the row that onFilterData() matches, else inserts onSaveData().
	 */
	public static void saveData(String table, SaveDataListener listener, int saveType) {
		SQLiteDatabase oDatabase = openDatabase(table, listener);
		try {
			ContentValues oValues = listener.onSaveData();
			// update returns the number of rows changed; 0 means no row matches the filter, so the
			// same values are inserted. saveType is not read.
			if (oDatabase.update(table, oValues, listener.onFilterData(), null) == 0) {
				oDatabase.insert(table, null, oValues);
			}
		} catch (Exception e) {
			// Failures are logged, not thrown; the database is still closed.
			e.printStackTrace();
		} finally {
			oDatabase.close();
		}
	}

	/**
	 * @return true when a row was deleted
	 */
	public static boolean deleteData(String table, SaveDataListener listener) {
		SQLiteDatabase oDatabase = openDatabase(table, listener);
		try {
			// Unlike saveData, exceptions reach the caller; the finally block still closes the
			// database.
			return oDatabase.delete(table, listener.onFilterData(), null) > 0;
		} finally {
			oDatabase.close();
		}
	}

	public static boolean isExistData(String table, SaveDataListener listener) {
		SQLiteDatabase oDatabase = openDatabase(table, listener);
		try {
			Cursor oCursor = oDatabase.query(table, null, listener.onFilterData(), null, null, null, null);
			boolean isExist = oCursor.getCount() > 0;
			oCursor.close();
			return isExist;
		} finally {
			oDatabase.close();
		}
	}

	/**
	 * listener is not used; the count is the number of rows the raw query returns.
	 */
	public static int getConditionCount(String sql, SaveDataListener listener) {
		SQLiteDatabase oDatabase = openDatabase(null, null);
		try {
			Cursor oCursor = oDatabase.rawQuery(sql, null);
			int count = oCursor.getCount();
			oCursor.close();
			return count;
		} finally {
			oDatabase.close();
		}
	}

	/**
	 * Row i of the query fills listeners[i].
	 */
	public static void readConditionData(String sql, SaveDataListener[] listeners) {
		SQLiteDatabase oDatabase = openDatabase(null, null);
		try {
			Cursor oCursor = oDatabase.rawQuery(sql, null);
			// Stops at whichever runs out first: extra rows are ignored, and extra listeners are
			// left unfilled.
			for (int i = 0; i < listeners.length && oCursor.moveToNext(); i++) {
				listeners[i].onReadData(oCursor);
			}
			oCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			oDatabase.close();
		}
	}
}
