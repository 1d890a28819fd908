/*
 * Holds one ExoPlayer for the whole process, created on first request, plus the factories that
 * turn a URI into a progressive media source for it. Callers take the player through getPlayer and
 * build sources with getMediaSource.
 */
package com.tellelix;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerHelper {
    /**
     * Created once. The context of the first getInstance call is the only one used; later contexts
     * are ignored.
     */
    private static ExoPlayerHelper instance;
    private SimpleExoPlayer player;
    Handler mainHandler = new Handler();
    protected DataSource.Factory dataSourceFactory;
    protected ExtractorsFactory extractorsFactory;

    private ExoPlayerHelper(Context context) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        // The bandwidth meter feeds the adaptive track selection factory that is given to the
        // default selector.
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        // Playback starts as soon as a prepared source is ready, so callers only need to call
        // prepare.
        player.setPlayWhenReady(true);
        // Handles http as well as file, asset and content URIs, and sends the given user agent on
        // http requests.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "yourApplicationName"));
        extractorsFactory = new DefaultExtractorsFactory();
    }

    public MediaSource getMediaSource(final String link) {
        // Extractor sources suit single progressive files or streams. The null handler and
        // listener mean the source delivers no events of its own.
        return new ExtractorMediaSource(Uri.parse(link), dataSourceFactory, extractorsFactory, null, null);
    }

    public static ExoPlayerHelper getInstance(Context context) {
        if (ExoPlayerHelper.instance == null) {
            ExoPlayerHelper.instance = new ExoPlayerHelper(context);
        }
        return ExoPlayerHelper.instance;
    }

    public ExoPlayer getPlayer() {
        return player;
    }
}
