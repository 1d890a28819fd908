/*
 * Stand-in for ExoPlayer 2.x's SimpleExoPlayer (the old API ExoPlayerHelper calls is in no served ExoPlayer
 * version; its decoders are native): plays a prepared source by reading the stream over HTTP (IcyStreamReader)
 * and reports the states 1 idle, 2 buffering, 3 ready, 4 ended and errors to its listeners on the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.IcyStreamReader;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private IcyStreamReader reader;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (reader != null) {
            reader.setPlaying(playWhenReady);
        }
    }

    public synchronized void prepare(MediaSource mediaSource) {
        if (reader != null) {
            reader.close();
        }
        // Unlike ExoPlayer, whose prepare accepts any MediaSource, this stub casts to
        // ExtractorMediaSource, so any other source throws ClassCastException.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        state(STATE_BUFFERING);
        reader = new IcyStreamReader(source.url, source.userAgent, playWhenReady, new IcyStreamReader.Listener() {
            @Override
            public void onOpened() {
                state(STATE_READY);
            }

            @Override
            public void onEnded(Exception error) {
                synchronized (SimpleExoPlayer.this) {
                    reader = null;
                }
                if (error == null) {
                    state(STATE_ENDED);
                } else {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(error));
                    }
                    state(STATE_IDLE);
                }
            }
        });
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.close();
            reader = null;
            state(STATE_IDLE);
        }
    }

    private void state(int playbackState) {
        boolean play = playWhenReady;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(play, playbackState);
            }
        });
    }
}
