/*
 * Builds each player from PlayerFactory with a Callback that records event names in arrival order,
 * plays a temporary WAV of silence and compares the sequences. The ExoPlayer variant also reports
 * a buffer event before success. Callbacks are posted to the main looper, so events() keeps idling
 * it while it waits.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

/** Each kind of player the factory builds, playing a short local stream as OpenRadioService plays one. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void eachPlayerReportsSuccessWhenPlayingAndFinishOnlyAtTheEnd() throws Exception {
        // The temp file's absolute path starts with "/", which IcyStreamReader opens as a file URL
        // instead of over HTTP.
        File wav = File.createTempFile("short", ".wav");
        wav.deleteOnExit();
        // a WAV header and a tenth of a second of silence
        Files.write(wav.toPath(), new byte[44 + 8820]);
        assertEquals(Arrays.asList("buffer", "success", "finish"), events(PlayerFactory::getExoPlayer, wav));
        assertEquals(Arrays.asList("success", "finish"), events(PlayerFactory::getVlcPlayer, wav));
        assertEquals(Arrays.asList("success", "finish"), events(PlayerFactory::getExoMediaPlayer, wav));
    }

    private static List<String> events(BiFunction<Context, Callback, BasePlayer> factory, File file) throws Exception {
        List<String> events = new ArrayList<>();
        // add() and the polling loop lock the same list, so events recorded off the test thread
        // are never read half-written.
        BasePlayer player = factory.apply(RuntimeEnvironment.getApplication(), new Callback() {
            public void onSuccess() { add("success"); }
            public void onFinish() { add("finish"); }
            public void onFail() { add("fail"); }
            public void onError(String error) { add("error"); }
            public void onRetrieveTags(String[] args) { }
            public void onBufferStatus(int status) { add("buffer"); }

            private void add(String event) {
                synchronized (events) {
                    events.add(event);
                }
            }
        });
        player.play(file.getPath());
        // Polls for up to 10 s, idling the main looper every 20 ms so posted callbacks run, and
        // stops at finish or error. On timeout it returns what arrived so far, and the assertion
        // shows the gap.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                if (events.contains("finish") || events.contains("error")) {
                    break;
                }
            }
        }
        synchronized (events) {
            // Returns a copy taken under the lock so later callbacks cannot change the result.
            return new ArrayList<>(events);
        }
    }
}
