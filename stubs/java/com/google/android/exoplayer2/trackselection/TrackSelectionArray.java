/*
 * Stand-in for ExoPlayer 2.x's TrackSelectionArray (the old API ExoPlayerHelper calls is in no served ExoPlayer version): a type in EventListener's signatures only.
 */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
