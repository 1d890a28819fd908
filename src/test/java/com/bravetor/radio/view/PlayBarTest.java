/*
 * Drives the main screen's play bar through play and pause, next and previous station, the volume
 * bar, a stream that fails, and the first Next after a start. Buttons are found by their
 * accessibility labels: the station name plus Durdur while playing and plus Çal while paused. Two
 * tests seed lastPlayedChannels in the session before startMain, so the play bar opens on those
 * stations.
 */
package com.bravetor.radio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.R;
import com.bravetor.radio.utils.Constants;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlayBarTest extends ScreenTestCase {

    @Test
    public void stationPlaysInThePlayBarWithItsControls() {
        play("Pop", "Hit Radyo");
        waitUntil("playing with its song", () -> labelled(root, "Hit Radyo Durdur") != null
                && texts(root).contains("Hadise - Düm Tek Tek"));

        tap(root, "Hit Radyo Durdur");
        waitUntil("paused", () -> labelled(root, "Hit Radyo Çal") != null);
        tap(root, "Hit Radyo Çal");
        waitUntil("playing again", () -> labelled(root, "Hit Radyo Durdur") != null);

        tap(root, "Sonraki radyo");
        waitUntil("next station", () -> labelled(root, "Pop Akademi FM Durdur") != null
                && texts(root).contains("Tarkan - Kuzu Kuzu"));
        tap(root, "Önceki radyo");
        waitUntil("previous station", () -> labelled(root, "Hit Radyo Durdur") != null);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View volume = labelled(root, "Ses düzeyi");
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Dragging to the last pixel gives the stream's maximum; dragging to 0 gives silence.
        drag(volume, volume.getWidth() - 1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(volume, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Changes the volume outside the bar and announces it on the music volume settings uri;
        // the bar must follow to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        run();
        // progress is read by reflection from the bar view.
        assertEquals(4, (int) ReflectionHelpers.<Integer>getField(volume, "progress"));
    }

    @Test
    public void deadStreamShowsTheOfflineToast() throws Exception {
        // A station whose url points at stream/99 on Constants.URL must fail. The offline text
        // then shows both as a toast and in the play bar, and the button stays on its Çal label.
        session().put("lastPlayedChannels", "[" + station("2", "Hit Radyo").put("url", Constants.URL + "stream/99") + "]");
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        tap(root, "Hit Radyo Çal");
        String offline = a.getString(R.string.THIS_RADIO_IS_OFFLINE_PLEASE_RETRY_LATER);
        waitUntil("offline", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("offline in the play bar", () -> texts(root).contains(offline));
        assertNotNull(labelled(root, "Hit Radyo Çal"));
    }

    @Test
    public void firstNextPlaysTheSecondLastListenedStation() throws Exception {
        // With two stored entries, the play bar opens on the first, and Next plays the second.
        session().put("lastPlayedChannels", "[" + station("2", "Hit Radyo") + "," + station("1", "Pop Akademi FM") + "]");
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        assertTrue(texts(root).contains("Hit Radyo"));
        tap(root, "Sonraki radyo");
        waitUntil("second one playing", () -> labelled(root, "Pop Akademi FM Durdur") != null);
    }

    /**
     * Sends a press at the bar's centre, a move to x and a release there, all at height 5 and 50
     * and 60 ms apart, which the bar reads as a drag.
     */
    private static void drag(View bar, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
