/*
 * Stand-in for ExoPlayer 2.x's Timeline (the old API ExoPlayerHelper calls is in no served ExoPlayer version): a type in EventListener's signatures only.
 */
package com.google.android.exoplayer2;

public class Timeline {
}
