/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served on Maven
 * Central): why a player could not be initialized. The stand-in player always initializes, so no
 * result is ever made.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    ;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
