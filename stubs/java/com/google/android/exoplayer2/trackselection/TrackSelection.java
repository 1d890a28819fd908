/*
 * Stand-in for ExoPlayer 2.x's TrackSelection (the old API ExoPlayerHelper calls is in no served ExoPlayer version): an audio stream has one track, nothing to select.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
