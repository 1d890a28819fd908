/*
 * Plays streams through the libVLC player held by VlcPlayerHelper and reports to the Callback. The
 * player listener maps Playing to success, Paused and Stopped to finish, and errors to onError. A
 * separate media listener, attached to each new Media in play, reports changes of the now-playing
 * title as tags. play stops any stream, then builds and plays the media on a background thread.
 */
package com.tellelix;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.videolan.libvlc.Media;

public class MediaPlayer extends BasePlayer {
    /**
     * Guards the play threads. A later thread sleeps a second at a time under this object's lock
     * until the earlier one finishes setting the media.
     */
    private volatile boolean flagRunning = false;
    public VlcPlayerHelper vlcPlayerHelper;
    public org.videolan.libvlc.MediaPlayer player;
    /**
     * Holds the last now-playing text sent as tags, so a repeated MetaChanged with the same title
     * is not reported twice.
     */
    String lastMeta;
    /**
     * One listener object, reused for every Media that play builds.
     */
    public Media.EventListener mediaListener;
    public MediaPlayer(Context context, Callback callback)
    {
        super(context, callback);
        vlcPlayerHelper = VlcPlayerHelper.getInstance(context);
        player = vlcPlayerHelper.getPlayer();
        player.setEventListener(new org.videolan.libvlc.MediaPlayer.EventListener() {
            @Override
            public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
                if(event.type == org.videolan.libvlc.MediaPlayer.Event.Playing)
                {
                    onNotify("success", null);
                }
                else if (event.type == org.videolan.libvlc.MediaPlayer.Event.Paused)
                {
                    // A pause counts as the end of playback, the same as a stop.
                    onNotify("finish", null);
                }
                else if(event.type == org.videolan.libvlc.MediaPlayer.Event.EncounteredError)
                {
                    // Errors carry an empty message, so onError receives an empty string.
                    onNotify("error", "");
                }
                else if(event.type == org.videolan.libvlc.MediaPlayer.Event.Stopped)
                {
                    onNotify("finish", null);
                }

            }
        });
        mediaListener = new Media.EventListener() {
            @Override
            public void onEvent(Media.Event event) {
                if(event.type == Media.Event.MetaChanged)
                {
                    Media media = player.getMedia();
                    if (media != null)
                    {
                        String nowPlaying = media.getMeta(Media.Meta.NowPlaying);
                        // Example: titles A, A, B arriving in turn send tags for A and then B
                        // only.
                        if (TextUtils.isEmpty(nowPlaying) == false)
                        {
                            if (nowPlaying.equals(lastMeta) == false)
                            {
                                lastMeta = nowPlaying;
                                // A title with several lines arrives as one array element per
                                // line.
                                onNotify("tags", lastMeta);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Logs every non-empty meta field as index: value, with no separator between entries, for
     * example 0: X12: Y. Nothing is logged when all fields are empty.
     */
    void printMeta(Media media)
    {
        String line = "";
        for (int i=0; i<Media.Meta.MAX; i++)
        {
            String meta = media.getMeta(i);
            if (TextUtils.isEmpty(meta) == false)
            {
                line += "" + i + ": " + meta;
            }
        }
        if (line.length() > 0)
        {
            Log.v("RadioMeta", line);
        }
    }

    /**
     * Does nothing without a callback. Error messages are turned into text, so a null message
     * becomes "null". Non-numeric buffer messages and null tags are not sent.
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
            callback.onError("" + message);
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
    public void play(final String uri)
    {
        this.stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaPlayer.this) {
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
                    // A new Media is built on each call and gets the metadata listener before it
                    // is set on the player. Its first title is reported even if the last stream
                    // ended on the same one.
                    lastMeta = null;
                    Media media = new Media(vlcPlayerHelper.getVlcLib(), Uri.parse(uri));
                    media.setEventListener(mediaListener);
                    player.setMedia(media);
                    // setMedia holds its own reference, so this one is released right after.
                    media.release();
                    player.play();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    onNotify("error", "" + ex.getMessage());
                }

                // The end of the stream is reported through the Stopped event.
                flagRunning = false;

            }
        }).start();
    }

    @Override
    public void stop() {
        if (player != null && player.isPlaying()) {
            // Only a player reporting isPlaying is stopped.
            player.stop();
        }
    }
}
