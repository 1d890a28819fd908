/*
 * Stand-in for ExoPlayer 2.x's DefaultLoadControl (the old API ExoPlayerHelper calls is in no served ExoPlayer version): an argument of ExoPlayerFactory only.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
