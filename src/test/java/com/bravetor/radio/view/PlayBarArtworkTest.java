package com.bravetor.radio.view;

import static org.junit.Assert.assertEquals;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.session.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlayBarArtworkTest extends ScreenTestCase {

    private static final String ART = "https://is1-ssl.mzstatic.com/image/thumb/Music/hadisedumtektek/100x100bb.jpg";

    @Test
    public void songTitleIsRememberedAndGetsItsArtwork() throws Exception {
        play("Pop", "Hit Radyo");
        waitUntil("artwork", () -> ART.equals(a.getPlayBar().getMetadata().getString("artUrl")));
        assertEquals("Hadise - Düm Tek Tek", a.getPlayBar().getMetadata().getDescription().getSubtitle().toString());
        JSONObject song = new JSONArray(Session.getSession(a).getString("lastSongs")).getJSONObject(0);
        assertEquals("Hit Radyo", song.getString("title"));
        assertEquals("Hadise - Düm Tek Tek", song.getString("subTitle"));
        assertEquals(ART, song.getString("albumArtUrl"));
    }
}
