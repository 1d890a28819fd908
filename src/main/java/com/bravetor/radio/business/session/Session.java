/*
 * Wraps one SharedPreferences file named "user" so single values can be read and written by key,
 * and collects the key names for the app's settings and saved lists as constants. Each put or
 * remove goes through one shared editor and commits synchronously, so the value is stored when the
 * call returns. Reads return a fixed default for missing keys.
 */
package com.bravetor.radio.business.session;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    public static final String LAST_PLAYED_CHANNELS = "lastPlayedChannels";
    public static final String LAST_SEACHED_CHANNELS = "lastSearchedChannels";
    public static final String IS_SHOW_BATTERY_PERMISSION = "isShowBatteryPermission";
    public static final String GRANTED_RECORD_LEGAL_POLICE = "GRANTED_RECORD_LEGAL_POLICE";
    public static final String RECORDS = "records";
    public static final String FAVORITE_UPDATED = "favoriteUpdated";
    public static final String ALARM_UPDATED = "ALARM_UPDATED";
    public static final String ALARMS = "ALARMS";
    public static final String FAVORITES = "favorites";
    public static final String AMOUNT_RECORD = "amountRecord";
    public static final String LAST_FAVORITE_DATE = "lastFavoriteDate";
    public static final String IS_FOCUS_OPEN = "isFocusOpen";
    public static final String IS_SHORT_LIST_BY_ALPHABETICALLY = "IS_SHORT_LIST_BY_ALPHABETICALLY";
    public static final String COUNTRY_CODE = "countryCode";
    @Deprecated
    public static final String DARK_THEME = "darkTheme";
    public static final String THEME = "theme";
    public static final String LAST_ALARM_ID = "LAST_ALARM_ID";
    public static final String CHANNELS_FRAGMENT_DATA = "CHANNELS_FRAGMENT_DATA";
    public static final String LOCAL_RADIOS_FRAGMENT_DATA = "LOCAL_RADIOS_FRAGMENT_DATA";

    public static final String USER_SUBSCRIBED_TIME = "userSubscribedTime";
    public static final String LAST_SONGS = "lastSongs";
    private static final String PREF_NAME = "user";
    private static Session instance;
    private Context mContex;

    private int PRIVATE_MODE = Context.MODE_PRIVATE;
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    /**
     * Public, so callers may build more instances than the shared one; all of them open the same
     * preference file.
     */
    public Session(Context context) {
        mContex = context;
        pref = mContex.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Keeps the Context from the first call; contexts passed on later calls are ignored.
     */
    public static Session getSession(Context c) {
        if (instance == null) {
            instance = new Session(c);
        }
        return instance;
    }


    public void put(String key, String val) {
        editor.putString(key, val);
        // commit writes on the calling thread and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * A missing key reads as an empty string; call has to tell an absent key from a stored empty
     * value.
     */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void put(String key, Boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void put(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look the same without has.
     */
    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Checks only that the key is present, whatever type is stored under it.
     */
    public boolean has(String key) {
        return pref.contains(key);
    }

}
