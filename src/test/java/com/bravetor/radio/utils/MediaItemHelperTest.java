/*
 * Runs MediaItemHelper under Robolectric against the app's Session store for favorites, the
 * last-played list and recordings. Each test builds items from JSON, writes them with the update
 * methods and reads them back with the getters, so assertions depend on the write order within a
 * test. The @Before step drops the Session singleton, so no stored data carries over between
 * tests.
 */
package com.bravetor.radio.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.session.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaItemHelperTest {

    private Context context;

    @Before
    public void freshSession() {
        // Clears the static Session instance through reflection; without it, data saved by an
        // earlier test would be read here.
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a channel item whose id is the number as a string and whose title is Radyo plus that
     * number, so ids and titles in assertions can be predicted.
     */
    private MediaItem station(int id) throws Exception {
        return MediaItemHelper.jsonToMediaItem(new JSONObject().put("id", String.valueOf(id)).put("title", "Radyo " + id)
                .put("imageUrl", "IMAGE_DEFAULT").put("url", "http://127.0.0.1/stream/" + id), context, "__CHANNELS__");
    }

    private static List<String> ids(List<MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    /**
     * Reads the liked flag that MediaItemHelper puts in the description extras.
     */
    private static boolean liked(MediaItem item) {
        return item.getDescription().getExtras().getBoolean("liked");
    }

    @Test
    public void favoritesAreKeptInOrderReorderedAndRemovedById() throws Exception {
        MediaItem first = station(1), second = station(2);
        MediaItemHelper.updateFavoriteFieldAndSession(first, true, context);
        MediaItemHelper.updateFavoriteFieldAndSession(second, true, context);
        assertTrue(liked(first));
        // Favorites keep insertion order.
        assertEquals(asList("1", "2"), ids(MediaItemHelper.getFavoriteMediaItems(context)));
        assertEquals("Radyo 2", MediaItemHelper.getFavoriteMediaItems(context).get(1).getDescription().getTitle());
        // A freshly built item for a saved id is already liked, so jsonToMediaItem looks the id up
        // in the stored favorites.
        assertTrue(liked(station(2)));

        // Replaces the stored favorites with the given order.
        MediaItemHelper.updateAllFavoriteFromSession(asList(second, first), context);
        assertEquals(asList("2", "1"), ids(MediaItemHelper.getFavoriteMediaItems(context)));

        // Adding an id that is already present and then removing it once leaves no copy of it, so
        // removal goes by id rather than by object.
        MediaItemHelper.updateFavoriteFieldAndSession(station(2), true, context);
        MediaItemHelper.updateFavoriteFieldAndSession(second, false, context);
        assertFalse(liked(second));
        assertEquals(asList("1"), ids(MediaItemHelper.getFavoriteMediaItems(context)));
        assertEquals(1, MediaItemHelper.getFavoritesLength(context));
        assertFalse(MediaItemHelper.checkFavori("2", context));
        assertFalse(liked(station(2)));
    }

    @Test
    public void lastPlayedChannelsKeepTheNewestFortyOnce() throws Exception {
        // Plays 41 stations in order, one more than the 40 entries kept.
        for (int i = 1; i <= 41; i++) {
            MediaItemHelper.updateLastPlayedChannelsFromSession(new MediaSessionCompat.QueueItem(station(i).getDescription(), i), context);
        }
        List<String> ids = ids(MediaItemHelper.getLastPlayedMediaItems(context));
        assertEquals(40, ids.size());
        // Newest first: 41 is at the front and 2 is last, so station 1 was dropped.
        assertEquals("41", ids.get(0));
        assertEquals("2", ids.get(39));

        // Replaying a stored station moves it to the front instead of adding a second copy.
        MediaItemHelper.updateLastPlayedChannelsFromSession(new MediaSessionCompat.QueueItem(station(10).getDescription(), 10), context);
        ids = ids(MediaItemHelper.getLastPlayedMediaItems(context));
        assertEquals(asList("10", "41"), ids.subList(0, 2));
        assertEquals(1, Collections.frequency(ids, "10"));
        assertTrue(ids.size() <= 40);
    }

    @Test
    public void recordsAreListedNewestFirstOnceFinishedAndRemovedWithTheirFile() throws Exception {
        // Recorder.date becomes the record's id and part of its file name, so 1000 and 2000 give
        // two distinct records.
        Recorder.date = 1000;
        MediaItemHelper.addRecordToSession(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Hit Radyo")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Hadise - Düm Tek Tek").build(), context);
        Recorder.date = 2000;
        MediaItemHelper.addRecordToSession(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Hit Radyo").build(), context);
        Recorder.flush();
        // Added records are stored but not listed until an update marks them done.
        assertTrue(MediaItemHelper.getRecordMediaItems(context).isEmpty());
        JSONObject record = MediaItemHelper.getRecordById(context, "1000");
        assertEquals(Constants.RECORD_PATH + "/BraveTor-1000.wav", record.getString("url"));
        // An artist string of the form "A - B" is split at " - " into title and subtitle.
        assertEquals("Hadise", record.getString("title"));
        assertEquals("Düm Tek Tek", record.getString("subTitle"));
        // With no artist, the title falls back to the fixed app name and the subtitle to Kayıt
        // plus the id.
        assertEquals("BraveTor", MediaItemHelper.getRecordById(context, "2000").getString("title"));
        assertEquals("Kayıt - 2000", MediaItemHelper.getRecordById(context, "2000").getString("subTitle"));

        // Passing true with a duration is what moves record 1000 into the list.
        MediaItemHelper.updateRecordByIdFromSession("1000", null, null, null, true, "00:05", 88200, 1, context);
        assertEquals(1, MediaItemHelper.getRecordMediaItems(context).size());
        // A non-null title replaces the stored one, while the null subtitle keeps Kayıt - 2000.
        MediaItemHelper.updateRecordByIdFromSession("2000", "Sezen Aksu", null, null, true, "00:07", 88200, 1, context);
        List<MediaItem> records = MediaItemHelper.getRecordMediaItems(context);
        // Record 2000 is listed before 1000, newest first.
        assertEquals("Sezen Aksu", records.get(0).getDescription().getTitle());
        assertEquals("Kayıt - 2000", records.get(0).getDescription().getSubtitle());
        // The description line shows the duration given in the update.
        assertEquals("00:07", records.get(0).getDescription().getDescription());
        assertEquals("1000", records.get(1).getDescription().getExtras().getString("id"));
        assertEquals(record.getString("url"), records.get(1).getDescription().getMediaUri().toString());

        // Creates the record's file on disk so that its deletion can be seen.
        File wav = new File(record.getString("url"));
        wav.getParentFile().mkdirs();
        assertTrue(wav.createNewFile());
        MediaItemHelper.removeRecordByIdFromSession("1000", context);
        assertFalse(wav.exists());
        assertEquals(1, MediaItemHelper.getRecordMediaItems(context).size());
        assertEquals("2000", MediaItemHelper.getRecordMediaItems(context).get(0).getDescription().getExtras().getString("id"));
    }
}
