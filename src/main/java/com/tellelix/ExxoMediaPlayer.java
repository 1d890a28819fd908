/*
 * Wraps the single AudioPlayer kept by ExxoMediaPlayerHelper and forwards its buffer, completion,
 * error and prepared events to the Callback through onNotify. play sets the URI as data source on
 * a background thread and starts asynchronous preparation. The prepared listener then starts
 * playback and reports success. stop here pauses the player rather than releasing it.
 */
package com.tellelix;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.IntRange;
import android.util.Log;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class ExxoMediaPlayer extends BasePlayer {
    /**
     * Set while a play thread sets the source. A later play thread sleeps a second at a time,
     * holding this object's lock, until it clears.
     */
    private volatile boolean flagRunning = false;
        ExxoMediaPlayerHelper helper;
        AudioPlayer player;
        Context mContext;

    public ExxoMediaPlayer(Context context, Callback callback) {
        super(context, callback);
        mContext = context;
        helper = ExxoMediaPlayerHelper.getInstance(context);
        player = helper.getPlayer();
        // These listeners go on the shared player, so each new wrapper sets its own on it.
        player.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
                // The library gives a percentage from 0 to 100. It is sent as text and parsed back
                // to an int in onNotify.
                onNotify("buffer", "" + percent);
            }
        });
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                onNotify("finish", null);
            }
        });
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // Player errors reach the callback as onFail, not onError; onError is used only
                // for exceptions thrown inside play.
                onNotify("fail", null);
                return false;
            }
        });
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback is started here and not in play, because preparation is asynchronous.
                player.start();
                onNotify("success", null);
            }
        });
    }

    /**
     * Does nothing without a callback. Tags need a non-null message, and a non-numeric buffer
     * message is dropped.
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
            Log.i("Failure", "" + message);
        }
        else if (code.equals("buffer")) {
            try {
                callback.onBufferStatus(Integer.parseInt(message));
            }
            catch (Exception ex) {
            }
        }
        else if (code.equals("tags") && message != null) {
            callback.onRetrieveTags(message.split("\n"));
        }
        else {
            Log.i("Log", "" + message);
        }
    }

    @Override
    public void play(final String uri) {
        this.stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ExxoMediaPlayer.this) {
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
                    player.setDataSource(Uri.parse(uri));
                    // prepareAsync returns at once: success and the end come through the listeners.
                    player.prepareAsync();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    onNotify("error", "" + ex.getMessage());
                }
                flagRunning = false;
            }
        }).start();
    }

    @Override
    public void stop() {
        // Pauses only while playing and keeps the source loaded. A player that is still preparing
        // is left alone.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
