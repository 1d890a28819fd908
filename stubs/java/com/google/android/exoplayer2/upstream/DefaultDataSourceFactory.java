/*
 * Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory (the old API ExoPlayerHelper calls is in no served ExoPlayer version): holds the user agent the stream is asked for with.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
