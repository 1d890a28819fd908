/*
 * Wraps the process-wide ExoPlayer held by ExoPlayerHelper and turns its state changes and errors
 * into Callback calls. play stops the current stream, then prepares a new media source for the URI
 * on a background thread. Because the helper sets play-when-ready, preparation leads straight to
 * playback. Listener events go through onNotify, which maps a string code to one Callback method.
 */
package com.tellelix;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class ExoMediaPlayer extends BasePlayer {
    /**
     * Set while a play thread is preparing. A later play thread waits on it, one second at a time,
     * while holding this object's lock.
     */
    private volatile boolean flagRunning = false;
     ExoPlayerHelper helper;
     SimpleExoPlayer exoPlayer;

    public ExoMediaPlayer(Context context, Callback callback) {
        super(context, callback);
        helper = ExoPlayerHelper.getInstance(context);
        exoPlayer = (SimpleExoPlayer) helper.getPlayer();
        // The player is shared, so every wrapper built on it adds its own listener, and all of
        // them receive its events.
        exoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Errors come through onPlayerError.
                if (playbackState == ExoPlayer.STATE_READY) {
                    onNotify("success", null);
                }
                else if (playbackState == 7) {
                    onNotify("error", "onPlayerStateChaned()");
                }
                else if (playbackState == ExoPlayer.STATE_ENDED) {
                    onNotify("finish", null);
                }
                else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    // Buffering is always reported as 0; no percentage is read from the player.
                    onNotify("buffer", "0");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                onNotify("error", "" + error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Does nothing without a callback. The codes are success, finish, error, fail, buffer and
     * tags; anything else is only logged. A buffer message that does not parse as an integer is
     * dropped silently.
     */
    private void onNotify(String code, String message) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        if (code.equals("success")) {
            callback.onSuccess();
        }
        else if (code.equals("finish")) {
            callback.onFinish();
        }
        else if (code.equals("error")) {
            callback.onError(message);
            Log.i("Error", "" + message);
        }
        else if (code.equals("fail")) {
            callback.onFail();
            Log.i("Failure", message);
        }
        else if (code.equals("buffer")) {
            try {
                callback.onBufferStatus(Integer.parseInt(message));
            }
            catch (Exception ex) {

            }
        }
        else if (code.equals("tags")) {
            callback.onRetrieveTags(message.split("\n"));
        }
        else {
            Log.i("Log", "" + message);
        }
    }

    @Override
    public void play(final String uri) {
        // Stops synchronously on the calling thread before the background work starts.
        this.stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ExoMediaPlayer.this) {
                    while (flagRunning) {
                        try {
                            Thread.sleep(1000);
                        }
                        catch (Exception ex) {
                        }
                    }
                    flagRunning = true;
                }
                try {
                    // Passing the source to prepare starts loading; the ready state then triggers
                    // success.
                    exoPlayer.prepare(helper.getMediaSource(uri));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    onNotify("error", "" + ex.getMessage());
                }
                // The end of the stream is reported through the ended state.
                flagRunning = false;
            }
        }).start();
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            // Stops the shared player, which affects every wrapper that uses it.
            exoPlayer.stop();
        }
    }
}
