package com.bravetor.radio.business.broadcast;

/**
 * Callback methods for volume changes
 *
 */

public interface VolumeReceiverListener {

    /**
     * Signals only that the master volume changed. No level is passed.
     */
    void onMasterVolumeChanged();
}
