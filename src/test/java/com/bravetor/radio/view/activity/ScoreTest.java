/*
 * Checks that a station earns a score on the stub server only after 30 seconds of play. Hit Radyo
 * plays for 20 simulated seconds before the switch to Pop Akademi FM and keeps its score. Pop
 * Akademi FM, once playing, gains exactly one after 30 seconds.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravetor.radio.ScreenTestCase;

import org.junit.Test;

import java.time.Duration;

import stubserver.StubServer;

public class ScoreTest extends ScreenTestCase {

    @Test
    public void stationPlayingThirtySecondsGetsAScore() {
        int popAkademi = StubServer.getScore("1"), hitRadyo = StubServer.getScore("2");
        play("Pop", "Hit Radyo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        click(a.getContainer(), "Pop Akademi FM");
        // Waits until the play state reads 1 and the play bar shows media id "1". This way the 30
        // seconds below are counted from the new station's playback.
        waitUntil("next station", () -> a.getmPlayMediaState() == 1 && "1".equals(a.getPlayBar().getDescription().getMediaId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil("score", () -> StubServer.getScore("1") == popAkademi + 1);
        assertEquals(hitRadyo, StubServer.getScore("2"));
    }
}
