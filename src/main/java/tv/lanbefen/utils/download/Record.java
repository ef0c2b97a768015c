/*
 * Stores resume points for downloads in a SQLite table named DownLoader through DataBaseHelper,
 * one row per URL and thread id, holding the next offset to write. Each method opens the database,
 * runs its statements and closes it again, so no connection is held between calls.
 */
package tv.lanbefen.utils.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

final class Record {
	private String tag = this.getClass().getSimpleName();
	DataBaseHelper dbHelper;
	Context context;

	Record(Context context) {
		dbHelper = new DataBaseHelper(context);
		this.context = context;
	}

	/**
	 * Inserts one row per map entry inside a single transaction, so either all of the rows are
	 * written or none are.
	 */
	void save(String downUrl, Map<Integer, Integer> record) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			for (Integer threadId : record.keySet()) {
				database.execSQL(
						"insert into DownLoader(downUrl, threadId, downLength) values(?,?,?)",
						new Object[] { downUrl, threadId, record.get(threadId) });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		database.close();
	}

	/**
	 * Changes only rows that already exist; a URL and thread with no saved row stay unrecorded.
	 */
	void update(String downUrl, Map<Integer, Integer> map) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
		        db.execSQL("update DownLoader set downLength=? where downUrl=? and threadId=?",
						new Object[] { entry.getValue(), downUrl, entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Returns an empty map when nothing is saved for the URL, which down treats as a fresh start.
	 */
	Map<Integer, Integer> getData(String downUrl) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select threadId, downLength from DownLoader where downUrl=?",
						new String[] { downUrl });
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int total = 0;
		while (cursor.moveToNext()) {
			map.put(cursor.getInt(0), cursor.getInt(1));
		}
		Log.i(tag, "Record getData total = " + total);
		cursor.close();
		database.close();
		return map;
	}

	/**
	 * Removes one range's row only, leaving the other threads of the same URL resumable.
	 */
	void delete(int threadId, String urlString) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL(
				"delete from DownLoader where threadId=? and downUrl=?",
				new Object[] { threadId, urlString });
		database.close();
		Log.i(tag, "Record delete threadId = " + threadId + " urlString = "+ urlString);
	}

	/**
	 * Removes every range of the URL, as cancel needs.
	 */
	void delete(String urlString) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("delete from DownLoader where downUrl=?",
				new String[] { urlString });
		database.close();
		Log.i(tag, "Record delete urlString = " + urlString);
	}
}
