package rs.in.zoltanf.info01.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Local store: the overview rows of the last refresh (type, field1 = label, field2 = value; a
 * row of type SEP is a separator with its caption in field1) and the active home-screen widgets.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "info01.db";
	private static final int DATABASE_VERSION = 1;

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE overview (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, field1 TEXT, field2 TEXT)");
			db.execSQL("CREATE TABLE widgets (_id INTEGER PRIMARY KEY, type TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public Cursor getOverviewInfoList() {
		return db.query("overview", null, null, null, null, null, "_id");
	}

	/**
	 * The rows of one type, already on the first row.
	 */
	public Cursor getOverviewInfo_ForType(String type) {
		Cursor cursor = db.query("overview", null, "type = ?", new String[] { type }, null, null, "_id");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Replaces all overview rows with the given ones (each {type, field1, field2}).
	 */
	public void replaceOverviewInfo(List<String[]> rows) {
		db.beginTransaction();
		try {
			db.delete("overview", null, null);
			for (String[] row : rows) {
				ContentValues values = new ContentValues();
				values.put("type", row[0]);
				values.put("field1", row[1]);
				values.put("field2", row[2]);
				db.insert("overview", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getActiveWidgetCount() {
		return (int) DatabaseUtils.queryNumEntries(db, "widgets");
	}

	public int[] getActiveWidgetIds() {
		Cursor cursor = db.query("widgets", new String[] { "_id" }, null, null, null, null, null);
		int[] ids = new int[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getInt(0);
		}
		cursor.close();
		return ids;
	}

	/**
	 * The overview row type that the widget shows, or "" for a widget that is not active.
	 */
	public String getWidgetType(int appWidgetId) {
		return DatabaseUtils.stringForQuery(db, "SELECT IFNULL(MAX(type), '') FROM widgets WHERE _id = ?",
				new String[] { String.valueOf(appWidgetId) });
	}

	public void saveWidget(int appWidgetId, String type) {
		ContentValues values = new ContentValues();
		values.put("_id", appWidgetId);
		values.put("type", type);
		db.insertWithOnConflict("widgets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteWidget(int appWidgetId) {
		db.delete("widgets", "_id = ?", new String[] { String.valueOf(appWidgetId) });
	}
}
