package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.x's TrackSelector (the old API ExoPlayerHelper calls is in no served ExoPlayer version): an audio stream has one track, nothing to select.
 */
public abstract class TrackSelector {
}
