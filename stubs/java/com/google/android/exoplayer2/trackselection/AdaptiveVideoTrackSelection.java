/*
 * Stand-in for ExoPlayer 2.x's AdaptiveVideoTrackSelection (the old API ExoPlayerHelper calls is in no served ExoPlayer version): an audio stream has no video track to adapt.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveVideoTrackSelection {
    public static class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
