/*
 * Holds constants only. It has two action strings exposed through getters and three
 * package-private extra keys that AppLocalReceiver reads. The private constructor prevents any
 * instance from being created.
 */
package com.bravetor.radio.business.broadcast;

/**
 * Actions and extras of the broadcasts sent inside the app through LocalBroadcastManager.
 */
public final class AppLocalBroadcast {

    private static final String ACTION_MASTER_VOLUME_CHANGED = "com.bravetor.radio.ACTION_MASTER_VOLUME_CHANGED";
    private static final String ACTION_CURRENT_INDEX_ON_QUEUE_CHANGED = "com.bravetor.radio.ACTION_CURRENT_INDEX_ON_QUEUE_CHANGED";
    static final String KEY_VOLUME = "KEY_VOLUME";
    static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
    /**
     * Sent with the current-index action, next to KEY_CURRENT_INDEX.
     */
    static final String KEY_PATH = "KEY_PATH";

    private AppLocalBroadcast() {
    }

    public static String getActionMasterVolumeChanged() {
        return ACTION_MASTER_VOLUME_CHANGED;
    }

    public static String getActionCurrentIndexOnQueueChanged() {
        return ACTION_CURRENT_INDEX_ON_QUEUE_CHANGED;
    }
}
