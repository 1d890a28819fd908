/*
 * Stand-in for ExoPlayer 2.x's ExtractorMediaSource (the old API ExoPlayerHelper calls is in no served ExoPlayer version): a progressive stream, the url and the user agent it is asked for with.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    public final String url, userAgent;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        url = uri.toString();
        userAgent = ((DefaultDataSourceFactory) dataSourceFactory).userAgent;
    }
}
