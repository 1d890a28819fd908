package com.bravetor.radio.utils;

import android.os.Environment;

public class Constants {

    /**
     * Not final, so every URL built in UrlBuilder follows any reassignment made at run time.
     */
    public static String URL = "http://radiosapi.com/api/v1/";

    /**
     * Hosts of the YouTube and iTunes searches, settings of the same kind as URL.
     */
    public static String YOUTUBE_URL = "https://www.googleapis.com/";

    public static String ITUNES_URL = "https://itunes.apple.com/";

    public static final String DEFAULT = "DEFAULT";

    /**
     * Computed once, when this class is first loaded.
     */
    public static final String RECORD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BraveTor";

}
