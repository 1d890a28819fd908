package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.x's DataSource (the old API ExoPlayerHelper calls is in no served ExoPlayer version): the stream is read over HTTP by IcyStreamReader.
 */
public interface DataSource {
    interface Factory {
    }
}
