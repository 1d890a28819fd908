/*
 * Stores favorite radio ids in a single SQLite table, with one process-wide adapter returned by
 * getDbAdapter. Constructing the adapter opens a writable database at once, so the query and
 * update methods work without a prior open() call. The helper creates the table on first use and
 * drops and recreates it on a version change.
 */
package com.bravetor.radio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_RADIOID = "radyoid";

	private static final String TAG = "DBAdapter";

	public static final String DATABASE_NAME = "androturkradyo";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE_FAVORILER = "favoriler";

	/**
	 * The radyoid column has no unique constraint, so inserting the same id twice stores two rows.
	 */
	private static final String DATABASE_RADYOTABLECREATE = "create table favoriler (_id INTEGER primary key autoincrement,radyoid INTEGER);";

	private final Context context;

	public static DBAdapter dbAdapter;

	/**
	 * The first context's application context is kept for as long as the static instance lives.
	 * Later calls ignore their argument and get the same adapter.
	 */
	public static DBAdapter getDbAdapter(Context ctx) {
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(ctx.getApplicationContext());
		}
		return dbAdapter;
	}

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		open();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_RADYOTABLECREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping the table before onCreate discards every stored favorite on any version
			// increase.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORILER);
			onCreate(db);
		}
	}

	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	public boolean isFavorite(int videoid) {
		Cursor cs = null;
		boolean retVal = false;
		try {
			cs = db.rawQuery("select " + KEY_RADIOID + " from "
					+ DATABASE_TABLE_FAVORILER + " where " + KEY_RADIOID + "="
					+ videoid, null);
			// moveToFirst is true when at least one row matches, so duplicate rows still give
			// true.
			retVal = cs.moveToFirst();
		} finally {
			if (cs != null)
				cs.close();
		}
		return retVal;
	}

	public long insertId(int videoid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RADIOID, videoid);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(DATABASE_TABLE_FAVORILER, null, initialValues);
	}

	public boolean deleteId(int radyoid) {
		// Removes every row with that id and reports true if at least one was deleted.
		return db.delete(DATABASE_TABLE_FAVORILER, KEY_RADIOID + "=" + radyoid,
				null) > 0;
	}

	public Cursor getAllIds() {
		// Rows come back newest first, ordered by descending autoincrement _id; the caller owns
		// the cursor and must close it.
		return db.query(DATABASE_TABLE_FAVORILER, new String[] { KEY_ROWID,
				KEY_RADIOID }, null, null, null, null, KEY_ROWID + " DESC");
	}

	public long getTotalQuestionNumber() {
		return db.getMaximumSize();
	}

	public DatabaseHelper getDBHelper() {
		return DBHelper;
	}

}
