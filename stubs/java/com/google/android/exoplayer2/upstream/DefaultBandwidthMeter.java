/*
 * Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (the old API ExoPlayerHelper calls is in no served ExoPlayer version): nothing adapts to the bandwidth here.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
