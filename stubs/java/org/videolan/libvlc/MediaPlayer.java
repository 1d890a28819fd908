/*
 * Stand-in for libvlc's MediaPlayer (native only, see LibVLC): plays its Media by reading the stream over HTTP
 * (IcyStreamReader), puts each ICY StreamTitle into the Media's NowPlaying and reports Playing, Stopped and
 * EncounteredError. Events arrive on the main looper.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.IcyStreamReader;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1, Paused = 2, Stopped = 3, EncounteredError = 4;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private IcyStreamReader reader;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
    }

    public synchronized Media getMedia() {
        return media;
    }

    /** True from play() until stop, the end of the stream or an error. */
    public synchronized boolean isPlaying() {
        return reader != null;
    }

    public synchronized void play() {
        if (reader != null) {
            reader.close();
        }
        final Media m = media;
        reader = new IcyStreamReader(m.uri.toString(), null, true, new IcyStreamReader.Listener() {
            @Override
            public void onOpened() {
                event(Event.Playing);
            }

            @Override
            public void onTitle(String title) {
                m.setNowPlaying(title);
            }

            @Override
            public void onEnded(Exception error) {
                synchronized (MediaPlayer.this) {
                    reader = null;
                }
                event(error == null ? Event.Stopped : Event.EncounteredError);
            }
        });
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.close();
            reader = null;
            handler.post(() -> event(Event.Stopped));
        }
    }

    private void event(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
