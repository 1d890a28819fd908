/*
 * Stand-in for ExoPlayer 2.x's ExoPlaybackException (the old API ExoPlayerHelper calls is in no served ExoPlayer version): why the stream could not be played.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
