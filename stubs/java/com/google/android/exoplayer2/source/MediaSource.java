/*
 * Stand-in for ExoPlayer 2.x's MediaSource (the old API ExoPlayerHelper calls is in no served ExoPlayer version): what SimpleExoPlayer.prepare plays.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
