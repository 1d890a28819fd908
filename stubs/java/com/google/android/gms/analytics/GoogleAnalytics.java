/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl, which holds it, is
 * not served on Maven Central): hands out trackers for a tracker configuration resource. Nothing is
 * sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
