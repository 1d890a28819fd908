/*
 * Stand-in for ExoMedia's AudioPlayer (ExoMedia 4.x is not served; 5.0.0 needs media3 1.1.0, not served):
 * prepareAsync opens the stream over HTTP (IcyStreamReader) and reports onPrepared; start/pause let the PCM
 * flow or hold it; the end of the stream and errors are reported. Listeners are called on the main looper.
 * A live stream has no buffered percentage, so the buffer listener is not called.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.audio.IcyStreamReader;

public class AudioPlayer {
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private Uri uri;
    private IcyStreamReader reader;

    public AudioPlayer(Context context) {
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public synchronized void setDataSource(Uri uri) {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        this.uri = uri;
    }

    public synchronized void prepareAsync() {
        setDataSource(uri);
        reader = new IcyStreamReader(uri.toString(), null, false, new IcyStreamReader.Listener() {
            @Override
            public void onOpened() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }

            @Override
            public void onEnded(Exception error) {
                synchronized (AudioPlayer.this) {
                    reader = null;
                }
                if (error == null && onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                } else if (error != null && onErrorListener != null) {
                    onErrorListener.onError(error);
                }
            }
        });
    }

    public synchronized void start() {
        if (reader != null) {
            reader.setPlaying(true);
        }
    }

    public synchronized void pause() {
        if (reader != null) {
            reader.setPlaying(false);
        }
    }

    public synchronized boolean isPlaying() {
        return reader != null && reader.isPlaying();
    }
}
