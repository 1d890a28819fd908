/*
 * Connects a MediaBrowserCompat to OpenRadioService with country code "tr" and subscribes to each
 * browse id. It checks the titles, flags, URIs and extras built from the server's answers for
 * categories, a genre's channels, local and popular stations, search and favorites, and how stored
 * favorites are refreshed from the server. The second test checks that an unknown country gives
 * empty lists without an error state. It then checks that an unreachable server gives a single
 * error item and an error playback state carrying the network message.
 */
package com.bravetor.radio.business.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bravetor.radio.R;
import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.Constants;
import com.bravetor.radio.utils.MediaIDHelper;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class OpenRadioServiceBrowseTest extends RadioTestCase {

    private MediaBrowserCompat browser;
    private Session session;

    @Before
    public void connect() {
        session = Session.getSession(app);
        // The country code decides which stations the server answers with; "xx" in the second test
        // gets empty answers.
        session.put("countryCode", "tr");
        startService();
        browser = new MediaBrowserCompat(app, new ComponentName(app, OpenRadioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitUntil("connection", browser::isConnected);
    }

    private List<MediaItem> browse(String parentId) {
        // A one-slot holder lets the anonymous callback hand its result out of the lambda-free
        // callback.
        List<List<MediaItem>> loaded = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                loaded.add(children);
            }
        });
        waitUntil(parentId, () -> !loaded.isEmpty());
        // Unsubscribing after the first result lets a later browse of the same id subscribe
        // afresh, which the favorites check does twice. Only the first delivered list is returned.
        browser.unsubscribe(parentId);
        return loaded.get(0);
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    /**
     * Builds a new controller on the service's session token each time. The state is null until
     * the service has set one.
     */
    private PlaybackStateCompat state() {
        return new MediaControllerCompat(app, service.getSessionToken()).getPlaybackState();
    }

    @Test
    public void browseCommandsListTheServersStations() throws Exception {
        List<MediaItem> categories = browse(MediaIDHelper.MEDIA_ID_CATEGORIES);
        assertEquals(asList("Pop", "Rock", "Caz", "Slow Şarkılar", "Türk Halk Müziği", "Yerel Radyolar"), titles(categories));
        assertTrue(categories.get(2).isBrowsable());
        // The category title is localized ("Caz"), while its media URI carries the genre key
        // "Jazz".
        assertEquals("Jazz", categories.get(2).getDescription().getMediaUri().toString());

        // The channels, local and search ids read their parameter from static state (the genre,
        // city code and search query), so each is set before its browse.
        UrlBuilder.SELECTED_GENRE = "Slow Şarkılar";
        List<MediaItem> slow = browse(MediaIDHelper.MEDIA_ID_CHANNELS);
        assertEquals(asList("Slow Türk", "Aşk FM"), titles(slow));
        assertTrue(slow.get(0).isPlayable());
        // A station's media id is its id, its URI is its stream URL, and its extras name the
        // parent browse id.
        assertEquals("7", slow.get(0).getMediaId());
        assertEquals(Constants.URL + "stream/7", slow.get(0).getDescription().getMediaUri().toString());
        assertEquals(MediaIDHelper.MEDIA_ID_CHANNELS,
                slow.get(0).getDescription().getExtras().getString(MediaItemHelper.MEDIA_PARENT_ID_KEY));

        UrlBuilder.SELECTED_CITY_CODE = "06";
        assertEquals(asList("Başkent Radyo", "Ankara Kale FM"), titles(browse(MediaIDHelper.MEDIA_ID_LOCAL)));
        assertEquals(asList("Pop Akademi FM", "Hit Radyo", "Rock Ekspres", "Smooth Caz", "Slow Türk", "Türkü Radyo"),
                titles(browse(MediaIDHelper.MEDIA_ID_POPULAR_STATIONS)));
        Utils.setSearchQuery("caz");
        assertEquals(asList("Caz Gecesi", "Smooth Caz"), titles(browse(MediaIDHelper.MEDIA_ID_SEARCH)));

        // Stored favorites: id 6 under an outdated title, and id 99, which the server does not
        // list.
        session.put("favorites", new JSONArray()
                .put(new JSONObject().put("id", "6").put("title", "Eski Ad").put("imageUrl", "IMAGE_DEFAULT").put("url", "x"))
                .put(new JSONObject().put("id", "99").put("title", "Kapanan FM").put("imageUrl", "IMAGE_DEFAULT").put("url", "y"))
                .toString());
        List<MediaItem> favorites = browse(MediaIDHelper.MEDIA_ID_FAVORITES);
        // The first browse lists only the station the server knows, marked liked. The stored list
        // gets the server's title and stream URL for id 6 and keeps the entry for id 99, and the
        // next browse lists both.
        assertEquals(asList("Smooth Caz"), titles(favorites));
        assertTrue(favorites.get(0).getDescription().getExtras().getBoolean("liked"));
        JSONArray stored = new JSONArray(session.getString("favorites"));
        assertEquals("Smooth Caz", stored.getJSONObject(0).getString("title"));
        assertEquals(Constants.URL + "stream/6", stored.getJSONObject(0).getString("url"));
        assertEquals("Kapanan FM", stored.getJSONObject(1).getString("title"));
        assertEquals(asList("Smooth Caz", "Kapanan FM"), titles(browse(MediaIDHelper.MEDIA_ID_FAVORITES)));

        // An id the service does not handle yields an empty list.
        assertTrue(browse("__ROOT__").isEmpty());
    }

    @Test
    public void emptyAnswersGiveEmptyListsAndServerDownAnErrorItem() throws Exception {
        session.put("countryCode", "xx");
        assertTrue(browse(MediaIDHelper.MEDIA_ID_CATEGORIES).isEmpty());
        assertTrue(browse(MediaIDHelper.MEDIA_ID_POPULAR_STATIONS).isEmpty());
        Utils.setSearchQuery("yok böyle radyo");
        assertTrue(browse(MediaIDHelper.MEDIA_ID_SEARCH).isEmpty());
        // Empty answers must not put the session into the error state. A null state also passes.
        assertTrue(state() == null || state().getState() != PlaybackStateCompat.STATE_ERROR);

        // Nothing listens on a just-closed free port, so every request to Constants.URL is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        List<MediaItem> categories = browse(MediaIDHelper.MEDIA_ID_CATEGORIES);
        assertEquals(1, categories.size());
        assertEquals(MediaIDHelper.MEDIA_ID_ERROR, categories.get(0).getMediaId());
        List<MediaItem> popular = browse(MediaIDHelper.MEDIA_ID_POPULAR_STATIONS);
        assertEquals(MediaIDHelper.MEDIA_ID_ERROR, popular.get(0).getMediaId());
        assertEquals(1, popular.size());
        // The error state is set asynchronously, so it is waited for rather than read at once.
        waitUntil("error state", () -> state() != null && state().getState() == PlaybackStateCompat.STATE_ERROR);
        assertEquals(app.getString(R.string.check_your_network_connection), state().getErrorMessage());
    }
}
