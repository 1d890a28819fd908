package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served on Maven
 * Central): keeps its configuration resource and what is enabled on it; it sends nothing.
 */
public class Tracker {
    private final int configResId;
    private boolean advertisingIdCollection, autoActivityTracking, exceptionReporting;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }
}
