/*
 * Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory (the old API ExoPlayerHelper calls is in no served ExoPlayer version): the stream is read as it is served (WAV header, PCM).
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
