/*
 * Creates one LibVLC instance and one player on it for the whole process, using the first caller's
 * context.
 */
package com.tellelix;

import android.content.Context;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

public class VlcPlayerHelper {
    private static VlcPlayerHelper instance;
    LibVLC vlcLib;
    org.videolan.libvlc.MediaPlayer mediaPlayer;
    public static VlcPlayerHelper getInstance(Context context) {
        if (VlcPlayerHelper.instance == null) {
            VlcPlayerHelper.instance = new VlcPlayerHelper(context);
        }
        return VlcPlayerHelper.instance;
    }

    private VlcPlayerHelper(Context context) {
        final ArrayList<String> options = new ArrayList<String>();
        // VLC options: reconnect HTTP streams that drop, and keep a 2000 ms network cache.
        options.add("--http-reconnect");
        options.add("--network-caching=2000");
        vlcLib = new LibVLC(context, options);
        mediaPlayer = new org.videolan.libvlc.MediaPlayer(vlcLib);
    }

    public org.videolan.libvlc.MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public LibVLC getVlcLib() {
        return vlcLib;
    }
}
