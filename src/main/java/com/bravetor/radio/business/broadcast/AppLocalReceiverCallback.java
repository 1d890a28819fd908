package com.bravetor.radio.business.broadcast;

/**
 * Callback methods for local broadcasts
 *
 */

public interface AppLocalReceiverCallback {

    /**
     * Reports the new current index in the queue together with its path.
     */
    void onCurrentIndexOnQueueChanged(int currentIndex, String path);

    void onVolumeChanged(int volume);
}
