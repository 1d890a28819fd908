/*
 * Stand-in for ExoPlayer 2.x's Util (the old API ExoPlayerHelper calls is in no served ExoPlayer version).
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
