/*
 * Stand-in for libvlc's Media (native only, see LibVLC): a stream location and the NowPlaying title that its
 * MediaPlayer reads from the stream's ICY metadata, announced with MetaChanged.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public static class Meta {
        public static final int NowPlaying = 12;
        public static final int MAX = 25;
    }

    public static class Event {
        public static final int MetaChanged = 0;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    final Uri uri;
    private EventListener listener;
    private String nowPlaying;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Drops the caller's reference; the stand-in holds nothing native. */
    public void release() {
    }

    public String getMeta(int id) {
        return id == Meta.NowPlaying ? nowPlaying : null;
    }

    void setNowPlaying(String title) {
        nowPlaying = title;
        if (listener != null) {
            listener.onEvent(new Event(Event.MetaChanged));
        }
    }
}
