/*
 * Reads and writes boolean, int and string values in one private SharedPreferences file named by
 * RECORD_PATH, which is opened afresh from the given context on each call.
 */
package com.zennenix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ZennenixRecordUtil {
    private final static String RECORD_PATH = "com.zennenix.sdk.savedpreferences";

    public static boolean readFromRecordStoreBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        // A key never written reads as false here; readFromRecordStoreInt gives 0 and
        // readFromRecordStoreStr gives null in the same case.
        return prefs.getBoolean(key, false);
    }

    public static int readFromRecordStoreInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static String readFromRecordStoreStr(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static void writeToRecordStoreBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        // commit writes synchronously and returns whether it succeeded. The result is ignored, so
        // a failed write passes silently, while a read right after a successful write sees the new
        // value.
        prefs.edit().putBoolean(key, value).commit();

    }

    public static void writeToRecordStoreInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    public static void writeToRecordStoreStr(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(RECORD_PATH, Activity.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();

    }

}
