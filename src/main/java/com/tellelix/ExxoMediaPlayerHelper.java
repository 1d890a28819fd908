/*
 * Creates one AudioPlayer for the process on the first getInstance call, using that call's
 * context. Later calls return the same player whatever context they pass.
 */
package com.tellelix;

import android.content.Context;

import com.devbrackets.android.exomedia.AudioPlayer;

public class ExxoMediaPlayerHelper {
    private static ExxoMediaPlayerHelper instance;
    AudioPlayer player;

    private ExxoMediaPlayerHelper(Context context) {
        player = new AudioPlayer(context);
    }

    public static ExxoMediaPlayerHelper getInstance(Context context) {
        if (ExxoMediaPlayerHelper.instance == null) {
            ExxoMediaPlayerHelper.instance = new ExxoMediaPlayerHelper(context);
        }
        return ExxoMediaPlayerHelper.instance;
    }

    public AudioPlayer getPlayer() {
        return player;
    }
}
