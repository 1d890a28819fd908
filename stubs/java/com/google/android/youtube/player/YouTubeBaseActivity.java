/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served on Maven Central):
 * the activity that hosts YouTubePlayerViews. The stand-in player keeps no state across the
 * activity's life, so this is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
