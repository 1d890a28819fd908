/*
 * Stand-in for ExoPlayer 2.x's DataSource (the old API ExoPlayerHelper calls is in no served ExoPlayer version): the stream is read over HTTP by IcyStreamReader.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
