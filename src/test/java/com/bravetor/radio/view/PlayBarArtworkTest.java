/*
 * Plays a station and waits until the play bar's metadata holds the artwork url built from
 * Constants.ITUNES_URL for the current song. It then checks that the same station title, song and
 * artwork url were saved as the first entry of the lastSongs JSON array in the session.
 */
package com.bravetor.radio.view;

import static org.junit.Assert.assertEquals;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlayBarArtworkTest extends ScreenTestCase {

    @Test
    public void songTitleIsRememberedAndGetsItsArtwork() throws Exception {
        String art = Constants.ITUNES_URL + "art/hadisedumtektek.jpg";
        play("Pop", "Hit Radyo");
        waitUntil("artwork", () -> art.equals(a.getPlayBar().getMetadata().getString("artUrl")));
        assertEquals("Hadise - Düm Tek Tek", a.getPlayBar().getMetadata().getDescription().getSubtitle().toString());
        JSONObject song = new JSONArray(Session.getSession(a).getString("lastSongs")).getJSONObject(0);
        assertEquals("Hit Radyo", song.getString("title"));
        assertEquals("Hadise - Düm Tek Tek", song.getString("subTitle"));
        assertEquals(art, song.getString("albumArtUrl"));
    }
}
