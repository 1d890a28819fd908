/*
 * Stand-in for ExoPlayer 2.x's ExoPlayerFactory (the old API ExoPlayerHelper calls is in no served ExoPlayer version).
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
