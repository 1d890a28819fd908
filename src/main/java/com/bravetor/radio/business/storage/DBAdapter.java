/*
 * Stores the ids of favorite radios in one SQLite table, one row per insert, and the autoincrement
 * row id records the order in which they were added. The shared instance opens a writable database
 * as soon as it is built, and every query method then works on that open connection.
 * DatabaseHelper creates the table on first use and drops and recreates it when the version
 * changes.
 */
package com.bravetor.radio.business.storage;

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

    public static final String DATABASE_NAME = "androturkradyo";
    private static final String TAG = "DBAdapter";
    private static final int DATABASE_VERSION = 1;
    /**
     * Nothing makes radyoid unique, so inserting the same id twice gives two rows, and deleteId
     * removes both of them.
     */
    private static final String DATABASE_RADYOTABLECREATE = "create table favoriler (_id INTEGER primary key autoincrement,radyoid INTEGER);";
    private static final String DATABASE_TABLE_FAVORILER = "favoriler";
    public static DBAdapter dbAdapter;
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    /**
     * Constructor
     *
     * @param ctx the Context
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
        open();
    }

    /**
     * Uses the application context so the shared instance does not hold on to an activity.
     */
    public static DBAdapter getDbAdapter(Context ctx) {
        if (dbAdapter == null)
            dbAdapter = new DBAdapter(ctx.getApplicationContext());
        return dbAdapter;
    }

    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    public boolean isFavorite(int radioID) {
        Cursor c = null;
        try {
            // moveToFirst is true only when at least one row matched, and the finally block closes
            // the cursor even if the query throws.
            c = db.rawQuery("select radyoid from favoriler where radyoid=" + radioID, null);
            return c.moveToFirst();
        } finally {
            if (c != null) c.close();
        }
    }

    public long insertId(int id) {
        ContentValues val = new ContentValues();
        val.put(KEY_RADIOID, id);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert(DATABASE_TABLE_FAVORILER, null, val);
    }

    public boolean deleteId(int id) {
        // True when at least one row was removed.
        return db.delete(DATABASE_TABLE_FAVORILER, KEY_RADIOID + "=" + id, null) > 0;
    }

    public Cursor getAllIds() {
        // Newest first by row id; the caller owns the returned cursor and must close it.
        return db.query(DATABASE_TABLE_FAVORILER, new String[]{KEY_ROWID, KEY_RADIOID}, null, null, null, null, "_id DESC");
    }

    public long getTotalQuestionNumber() {
        // Returns the maximum size in bytes that the database may grow to, not a row count.
        return db.getMaximumSize();
    }

    public DatabaseHelper getDBHelper() {
        return DBHelper;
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
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG,
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Dropping the table before onCreate discards every stored favorite, and this runs
            // only when DATABASE_VERSION is raised above the stored version.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORILER);
            onCreate(db);
        }
    }
}
