/*
 * Single-method callback that is handed a MediaMetadataCompat in onComplete.
 */
package com.bravetor.radio.business;

import android.support.v4.media.MediaMetadataCompat;

public interface RadioStationUpdateListener {
    void onComplete(MediaMetadataCompat currentMediaMetadataCompat);
}
