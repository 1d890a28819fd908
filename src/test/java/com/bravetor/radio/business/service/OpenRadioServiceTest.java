/*
 * Drives OpenRadioService through a MediaControllerCompat on its session token. A queue of
 * stations, built like popular-list items, is handed over with makeUpdatePlayingQueueIntent. The
 * tests then follow playback state and metadata as streams report their song titles. They cover
 * skipping past a dead stream, the media notification's actions, unplugged headphones, quitting,
 * the audio-focus setting and its menu switch, and recording a playing stream to WAV and
 * converting it to MP3.
 */
package com.bravetor.radio.business.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Constants;
import com.bravetor.radio.utils.MediaIDHelper;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.fragment.MenuFragment;
import com.bravetor.radio.vo.RadioStation;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class OpenRadioServiceTest extends RadioTestCase {

    private MediaControllerCompat controller;

    private ArrayList<MediaItem> queue(String... names) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String name : names) {
            // The id is the 1-based position among the two known names, so "Hit Radyo" gets 2. An
            // unknown name like "Kapalı FM" gets -1 + 1 = 0, so its stream URL is stream/0.
            int id = asList("Pop Akademi FM", "Hit Radyo").indexOf(name) + 1;
            RadioStation station = new RadioStation(id, name, "", Constants.URL + "stream/" + id, "Pop", "tr", "", "", "", 0);
            // Marks the items as coming from the popular list, as browsed items would.
            station.setParentId(MediaIDHelper.MEDIA_ID_POPULAR_STATIONS);
            items.add(new MediaItem(MediaItemHelper.buildMediaDescriptionFromRadioStation(app, station), MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    private int state() {
        PlaybackStateCompat state = controller.getPlaybackState();
        // A missing state counts as STATE_NONE.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    /** "Station / Song" as the session reports it, the song once the stream has told it. */
    private String playing() {
        MediaMetadataCompat m = controller.getMetadata();
        return m == null ? "" : m.getString(MediaMetadataCompat.METADATA_KEY_TITLE) + " / "
                + m.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    }

    private void waitForSong(String station, String song) {
        // Until the stream reports its song the artist field is empty and the text ends in "/ ".
        // Waiting past that makes the song assertion stable.
        waitUntil(station, () -> state() == PlaybackStateCompat.STATE_PLAYING && !playing().endsWith("/ "));
        assertEquals(station + " / " + song, playing());
    }

    @Test
    public void playsTheQueueWithStreamTitlesSkipsAndStops() {
        startService();
        controller = new MediaControllerCompat(app, service.getSessionToken());
        // The last argument is the media id to start with, here the first station.
        app.startService(OpenRadioService.makeUpdatePlayingQueueIntent(app,
                queue("Pop Akademi FM", "Hit Radyo", "Kapalı FM"), "1"));
        waitForSong("Pop Akademi FM", "Tarkan - Kuzu Kuzu");
        assertEquals(3, controller.getQueue().size());
        // Starting playback records the station as last played.
        assertEquals("1", MediaItemHelper.getLastPlayedMediaItems(app).get(0).getMediaId());

        controller.getTransportControls().skipToNext();
        waitForSong("Hit Radyo", "Hadise - Düm Tek Tek");
        controller.getTransportControls().skipToNext();
        // Station id 0 has no working stream, so playback ends in STATE_ERROR while the metadata
        // still names the station.
        waitUntil("dead stream", () -> state() == PlaybackStateCompat.STATE_ERROR);
        assertTrue(playing().startsWith("Kapalı FM"));
        // Skipping back recovers from the error state and plays the previous station.
        controller.getTransportControls().skipToPrevious();
        waitForSong("Hit Radyo", "Hadise - Düm Tek Tek");

        controller.getTransportControls().stop();
        waitUntil("stopped", () -> state() == PlaybackStateCompat.STATE_STOPPED);
    }

    @Test
    public void notificationControlsHeadphonesAndQuit() throws Exception {
        startService();
        controller = new MediaControllerCompat(app, service.getSessionToken());
        List<String> broadcasts = new ArrayList<>();
        // Collects quit broadcasts so the test can check exactly one is sent.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.bravetor.radio.quit"));
        app.startService(OpenRadioService.makeUpdatePlayingQueueIntent(app, queue("Pop Akademi FM", "Hit Radyo"), "1"));
        waitForSong("Pop Akademi FM", "Tarkan - Kuzu Kuzu");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pop Akademi FM", shadowOf(notification).getContentTitle());
        assertEquals("Tarkan - Kuzu Kuzu", shadowOf(notification).getContentText());
        // As used below, action 2 skips to the next station, action 1 resumes after a pause, and
        // action 3 quits.
        assertEquals(4, notification.actions.length);

        notification.actions[2].actionIntent.send();
        waitForSong("Hit Radyo", "Hadise - Düm Tek Tek");
        // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when audio output is about to
        // move to the speaker, for example when headphones are unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitUntil("paused by headphones", () -> state() == PlaybackStateCompat.STATE_PAUSED);
        // The notification is fetched again after pausing, and its action is taken from this
        // current one.
        notification = shadowOf(manager).getAllNotifications().get(0);
        notification.actions[1].actionIntent.send();
        waitForSong("Hit Radyo", "Hadise - Düm Tek Tek");

        // Quitting stops playback, sends one quit broadcast and removes every notification.
        shadowOf(manager).getAllNotifications().get(0).actions[3].actionIntent.send();
        waitUntil("quit", () -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertEquals(asList("com.bravetor.radio.quit"), broadcasts);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void audioFocusSettingIsAnsweredAndHeldOnFocusLoss() {
        MainActivity activity = startMain();
        MenuFragment menu = new MenuFragment();
        activity.addFragment(menu);
        run();
        // The menu's switch is private, so it is read by reflection.
        SwitchButton playingForever = ReflectionHelpers.getField(menu, "playingForeverSwitchButton");
        controller = new MediaControllerCompat(app, service.getSessionToken());

        // With the flag false, the menu switch must read checked and a focus loss must not pause.
        // With true, the switch is unchecked and a loss pauses.
        activity.startService(OpenRadioService.makeUpdateAudioFocusIntent(activity, false, 3));
        run();
        assertTrue(playingForever.isChecked());
        // Calls the focus listener directly to simulate another app taking audio focus.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNotEquals(PlaybackStateCompat.STATE_PAUSED, state());

        activity.startService(OpenRadioService.makeUpdateAudioFocusIntent(activity, true, 3));
        run();
        assertFalse(playingForever.isChecked());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void recordingWritesAWavThatIsConvertedToMp3() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session session = Session.getSession(app);
        // These session values skip the legal notice and set the allowance to 3.
        session.put("GRANTED_RECORD_LEGAL_POLICE", true);
        session.put("amountRecord", 3);
        MainActivity activity = startMain();
        // The static ad-free flag is cleared before recording, and the allowance is then expected
        // to drop from 3 to 2.
        MainActivity.adFreeSubscribedUser = false;
        controller = new MediaControllerCompat(app, service.getSessionToken());
        activity.startService(OpenRadioService.makeUpdatePlayingQueueIntent(activity, queue("Pop Akademi FM"), "1"));
        waitForSong("Pop Akademi FM", "Tarkan - Kuzu Kuzu");
        // The play bar must report state 1 before startRecord is called.
        waitUntil("play bar playing", () -> activity.getmPlayMediaState() == 1);

        activity.getPlayBar().startRecord();
        run();
        assertTrue(Recorder.isRec);
        assertEquals(2, session.getInt("amountRecord"));
        String id = String.valueOf(Recorder.date);
        File wav = new File(Constants.RECORD_PATH + "/BraveTor-" + id + ".wav");
        // 44 + 44100 bytes is the header plus half a second of 16-bit mono audio at 44.1 kHz.
        waitUntil("recorded sound", () -> wav.length() > 44 + 44100);
        activity.getPlayBar().stopRecord();

        // Checks the WAV header: the RIFF size is length - 8, PCM format 1 at offset 20, one
        // channel at 22, 44100 Hz at 24, 16 bits at 34, and the data size is length - 44 at 40.
        byte[] data = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(data, 0, 4));
        assertEquals(data.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(data, 8, 8));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(data, 36, 4));
        assertEquals(data.length - 44, header.getInt(40));
        // Two samples 2000 bytes into the data must not both be zero, so real sound was captured.
        assertNotEquals(0, header.getShort(44 + 2000) | header.getShort(44 + 2002));
        JSONObject record = MediaItemHelper.getRecordById(app, id);
        assertTrue(record.getBoolean("isFinish"));
        // The record takes the part before " - " of the stream's "Tarkan - Kuzu Kuzu" as its
        // title.
        assertEquals("Tarkan", record.getString("title"));

        // Confirming the latest dialog starts the MP3 conversion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deadline is 20 s of real time. Each turn advances the main looper by a second and
        // sleeps 50 ms so the background encoder can run.
        long end = System.currentTimeMillis() + 20000;
        while (!MediaItemHelper.getRecordById(app, id).getString("url").endsWith(".mp3")) {
            assertTrue("timed out converting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        File mp3 = new File(wav.getPath().replace(".wav", ".mp3"));
        assertFalse(wav.exists());
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        assertTrue(encoded.length > 1000);
        // An MP3 starts either with an "ID3" tag or with a frame sync byte of 0xFF.
        assertTrue(new String(encoded, 0, 3).equals("ID3") || (encoded[0] & 0xff) == 0xff);
    }
}
