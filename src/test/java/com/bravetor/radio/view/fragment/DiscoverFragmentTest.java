/*
 * Checks the Discover screen against stored state. A record is seeded as session JSON before the
 * screen opens. A listening history comes from playing Hit Radyo, stepping to the next station and
 * back. Each of the four cards then opens its full list through "Tümünü gör", and pressing back
 * returns to the card.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class DiscoverFragmentTest extends ScreenTestCase {

    @Test
    public void discoverShowsPopularRecentRadiosSongsAndRecordsEachWithMore() {
        // The record's title and subTitle are expected to show joined as "Kordon FM - Petrol" in
        // the Kayıtlarım card.
        session().put("records", "[{\"id\":\"1700000000000\",\"date\":1700000000000,\"url\":\"/tmp/BraveTor-1700000000000.mp3\","
                + "\"title\":\"Kordon FM\",\"subTitle\":\"Petrol\",\"imageUrl\":\"IMAGE_DEFAULT\",\"length\":\"00:12\",\"isFinish\":true}]");
        play("Pop", "Hit Radyo");
        waitUntil("song", () -> texts(root).contains("Hadise - Düm Tek Tek"));
        // Next and then previous leaves Hit Radyo, Pop Akademi FM, Hit Radyo in the history, which
        // gives the order asserted for the recent-radios card below.
        tap(root, "Sonraki radyo");
        waitUntil("next", () -> labelled(root, "Pop Akademi FM Durdur") != null);
        tap(root, "Önceki radyo");
        waitUntil("previous", () -> labelled(root, "Hit Radyo Durdur") != null);
        a.onBackPressed();
        run();
        click(root, "Keşfet");
        waitUntil("discover", () -> texts(root).containsAll(List.of("Popüler radyolar", "Rock Ekspres",
                "Son dinlenen radyolar", "Son dinlenen şarkılar", "Kayıtlarım", "Kordon FM - Petrol")));
        // The most recent station comes first and a repeat is listed once: Hit Radyo, played
        // twice, appears once, ahead of Pop Akademi FM.
        assertEquals(List.of("Son dinlenen radyolar", "Tümünü gör", "Hit Radyo", "Pop Akademi FM"),
                texts(labelled(root, "Son dinlenen radyolar")));
        assertTrue(texts(labelled(root, "Son dinlenen şarkılar")).contains("Hadise - Düm Tek Tek"));

        more(a, "Popüler radyolar", "Türkü Radyo");
        more(a, "Son dinlenen radyolar", "Hit Radyo");
        more(a, "Son dinlenen şarkılar", "Hadise - Düm Tek Tek");
        more(a, "Kayıtlarım", "Petrol");
    }

    /**
     * The full-list screen counts as open when the card's label is gone but its title still shows
     * as text, along with one expected entry.
     */
    private void more(MainActivity a, String card, String shown) {
        View root = a.getWindow().getDecorView();
        click(labelled(root, card), "Tümünü gör");
        waitUntil(card + " screen", () -> labelled(root, card) == null && texts(root).contains(card)
                && texts(root).contains(shown));
        a.onBackPressed();
        // The card's label coming back is what marks the return to Discover.
        waitUntil("discover", () -> labelled(root, card) != null);
    }
}
