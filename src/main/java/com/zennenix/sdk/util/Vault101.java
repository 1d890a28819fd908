/*
 * Stores float and string values under text keys in a local SQLite database, with one table per
 * value type, both created by onCreate on first open. Callers get the single instance from
 * getVault101, add rows with the addValue overloads, and read back every value under a key with
 * getValue or getString. A key may hold several values, but each key/value pair is kept once.
 */
package com.zennenix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Vault101 extends SQLiteOpenHelper {
	/**
	 * Single shared instance, created lazily by getVault101 and kept for the life of the process.
	 */
	private static Vault101 vault101 = null;

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "VAULT101";

	private static final String NUM_TABLE_NAME = "vault101num";
	private static final String STR_TABLE_NAME = "vault101str";

	private Context context;

	private Vault101(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
		context = c;
	}

	/**
	 * Builds the helper from the application context, so the instance holds that rather than the
	 * caller's context; later calls return the first instance and ignore their argument.
	 */
	public static Vault101 getVault101(Context c) {
		if (vault101 == null) {
			vault101 = new Vault101(c.getApplicationContext());
		}
		return vault101;
	}

	public void addValue(String key, float value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		// A pair already stored is refused by unique(key, value); insert reports this by returning
		// -1, which is discarded here, so adding the same pair twice leaves one row.
		db.insert(NUM_TABLE_NAME, null, cv);
	}

	public void addValue(String key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		db.insert(STR_TABLE_NAME, null, cv);
	}

	public ArrayList<String> getString(String key) {
		String selectQuery = "SELECT " + key + " FROM" + STR_TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] schemaKey = { key };
		// Binds the key as a parameter in key=? and reads only the value column; a key with no
		// rows gives an empty list.
		Cursor cursor = db.query(STR_TABLE_NAME, new String[] { "value" }, "key=?", schemaKey, null, null, null);
		ArrayList<String> valueArrayList = new ArrayList<String>();

		if (cursor.moveToFirst()) {
			do {
				valueArrayList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return valueArrayList;
	}

	public ArrayList<Float> getValue(String key) {
		String selectQuery = "SELECT " + key + " FROM" + NUM_TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] schemaKey = { key };
		Cursor cursor = db.query(NUM_TABLE_NAME, new String[] { "value" }, "key=?", schemaKey, null, null, null);
		ArrayList<Float> valueArrayList = new ArrayList<Float>();

		if (cursor.moveToFirst()) {
			do {
				valueArrayList.add(cursor.getFloat(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return valueArrayList;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + NUM_TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value REAL, unique(key, value))";
		db.execSQL(sql);
		String sql2 = "CREATE TABLE " + STR_TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, unique(key, value))";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables before recreating them, so every stored value is lost whenever
		// DB_VERSION rises.
		String sql = "DROP TABLE IF EXISTS " + NUM_TABLE_NAME;
		db.execSQL(sql);
		String sql2 = "DROP TABLE IF EXISTS " + STR_TABLE_NAME;
		db.execSQL(sql2);
		onCreate(db);

	}
}
