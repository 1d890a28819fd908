package com.tellelix;

import android.content.Context;

/**
 * Each call builds a new wrapper, but wrappers of one kind share a single engine through their
 * helper singleton.
 */
public class PlayerFactory {

    /**
     * get an instance of the ExoPlayer-based player
     * @param context - current context
     * @param callback - a notification callback object
     * @return an instance of ExoMediaPlayer class
     */
    public static BasePlayer getExoPlayer(Context context, Callback callback) {
        return new ExoMediaPlayer(context, callback);
    }

    /**
     * get an instance of the VLC-based player
     * @param context - current context
     * @param callback - a notification callback object
     * @return an instance of MediaPlayer class
     */
    public static BasePlayer getVlcPlayer(Context context, Callback callback) {
        return new MediaPlayer(context, callback);
    }

    public static BasePlayer getExoMediaPlayer(Context context, Callback callback) {
        return new ExxoMediaPlayer(context, callback);
    }
}
