/*
 * Checks opening a song's video. The first test plays Radyo Rock Zamanı until two songs are known,
 * then taps each recent song on the discover screen. One song starts YoutubeDialogActivity with
 * its videoId extra; the other gives a not-found toast and starts nothing. The second test
 * launches the Watched subclass, whose proxy records calls on the player, to confirm the dialog
 * cues the given video, plays it and finishes on Kapat.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class YoutubeDialogActivityTest extends ScreenTestCase {

    @Test
    public void recentSongOpensItsVideoOrSaysNotFound() {
        play("Rock", "Radyo Rock Zamanı");
        waitUntil("second song", () -> texts(root).contains("Mor ve Ötesi - Bir Derdim Var"));
        a.onBackPressed();
        run();
        click(root, "Keşfet");
        waitUntil("recent songs", () -> texts(a.getContainer()).contains("Duman - Bu Akşam"));

        click(a.getContainer(), "Duman - Bu Akşam");
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the queue, so it cannot be fetched twice.
        Intent[] started = new Intent[1];
        waitUntil("video", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(YoutubeDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("rs_6ILi8IHn", started[0].getStringExtra("videoId"));

        // Reset so that the wait below only sees a toast caused by this tap.
        ShadowToast.reset();
        click(a.getContainer(), "Mor ve Ötesi - Bir Derdim Var");
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.NOT_FOUND), ShadowToast.getTextOfLatestToast());
        // Null shows that this tap started no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }


    /** Notes what the activity asks of the player it is handed. */
    public static class Watched extends YoutubeDialogActivity {
        /**
         * Each entry is a method name, followed by its first argument when it has any.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // The proxy forwards every call to the real player and records only methods whose
            // names end in "Video" or equal "play".
            super.onInitializationSuccess(provider, (YouTubePlayer) Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
                        if (method.getName().endsWith("Video") || method.getName().equals("play")) {
                            // args is null for no-argument methods such as play, which are
                            // recorded by name alone.
                            asked.add(method.getName() + (args == null ? "" : " " + args[0]));
                        }
                        return method.invoke(player, args);
                    }), wasRestored);
        }
    }

    @Test
    public void cuesAndPlaysTheVideoAndCloses() {
        Watched a = Robolectric.buildActivity(Watched.class,
                new Intent(app, Watched.class).putExtra("videoId", "kXYiU_JCYtU")).setup().get();
        run();
        assertEquals(List.of("cueVideo kXYiU_JCYtU", "play"), a.asked);
        click(a.getWindow().getDecorView(), "Kapat");
        assertTrue(a.isFinishing());
    }
}
