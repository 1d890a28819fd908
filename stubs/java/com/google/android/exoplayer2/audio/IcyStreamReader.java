/*
 * Shared by the player stand-ins (libvlc, ExoPlayer, exomedia: their native decoders do not run on the JVM).
 * Reads a stream over HTTP (or a record's local file) on its own thread with "Icy-MetaData: 1", hands the 16-bit mono 44100 Hz PCM that
 * follows the 44-byte WAV header to the audio output (MediaCodecAudioRenderer) at playing speed while playing,
 * and reports the opening, each ICY StreamTitle and the end on the main looper. After close() it reports nothing.
 */
package com.google.android.exoplayer2.audio;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class IcyStreamReader extends Thread {

    public interface Listener {
        void onOpened();

        default void onTitle(String title) {
        }

        /** error is null when the stream simply ended. */
        void onEnded(Exception error);
    }

    private static final int BYTES_PER_SECOND = 44100 * 2;
    private final String url, userAgent;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean closed, playing;
    private volatile URLConnection connection;

    public IcyStreamReader(String url, String userAgent, boolean playing, Listener listener) {
        this.url = url;
        this.userAgent = userAgent;
        this.playing = playing;
        this.listener = listener;
        start();
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
        notifyAll();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Ends the thread and the connection. */
    public void close() {
        closed = true;
        interrupt();
        disconnect();
    }

    private void disconnect() {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private void post(Runnable event) {
        handler.post(() -> {
            if (!closed) {
                event.run();
            }
        });
    }

    @Override
    public void run() {
        try {
            connection = new URL(url.startsWith("/") ? "file:" + url : url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            // icy-metaint counts every body byte, the WAV header too
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0), untilMeta = metaInt, header = 44, n;
            post(listener::onOpened);
            byte[] buf = new byte[4096];
            long start = System.currentTimeMillis(), played = 0;
            while (!closed && (n = in.read(buf, 0, metaInt > 0 ? Math.min(buf.length, untilMeta) : buf.length)) >= 0) {
                int skip = Math.min(header, n);
                header -= skip;
                synchronized (this) {
                    if (!playing) {
                        while (!playing) {
                            wait();
                        }
                        start = System.currentTimeMillis();
                        played = 0;
                    }
                }
                MediaCodecAudioRenderer.collect(buf, skip, n - skip);
                // the audio output takes the PCM at playing speed
                played += n - skip;
                long ahead = played * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
                if (metaInt > 0 && (untilMeta -= n) == 0) {
                    untilMeta = metaInt;
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    String s = new String(meta, StandardCharsets.UTF_8);
                    int from = s.indexOf("StreamTitle='") + 13, to = s.indexOf("';", from);
                    if (from >= 13 && to >= 0) {
                        String title = s.substring(from, to);
                        post(() -> listener.onTitle(title));
                    }
                }
            }
            post(() -> listener.onEnded(null));
        } catch (Exception e) {
            post(() -> listener.onEnded(e));
        } finally {
            disconnect();
        }
    }
}
