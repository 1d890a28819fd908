package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravetor.radio.RadioTestCase;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class YoutubeDialogActivityTest extends RadioTestCase {

    /** Notes what the activity asks of the player it is handed. */
    public static class Watched extends YoutubeDialogActivity {
        final List<String> asked = new ArrayList<>();

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            super.onInitializationSuccess(provider, (YouTubePlayer) Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
                        if (method.getName().endsWith("Video") || method.getName().equals("play")) {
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
