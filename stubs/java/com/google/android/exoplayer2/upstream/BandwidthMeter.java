/*
 * Stand-in for ExoPlayer 2.x's BandwidthMeter (the old API ExoPlayerHelper calls is in no served ExoPlayer version): nothing adapts to the bandwidth here.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
