/*
 * Checks the artwork and video lookups of APIServiceProviderImpl against whatever servers
 * Constants.ITUNES_URL and Constants.YOUTUBE_URL point to. A known song must yield an artwork URL
 * and a video id, an unknown song must yield "error", and a server that refuses connections must
 * also yield "error". The two helpers build their query terms the way the app's screens do.
 */
package com.bravetor.radio.api;

import static org.junit.Assert.assertEquals;

import com.bravetor.radio.R;
import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.business.JSONDataParserImpl;
import com.bravetor.radio.net.HTTPDownloaderImpl;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.Constants;

import java.net.ServerSocket;
import java.net.URLEncoder;

import org.junit.Test;

public class APIServiceProviderImplTest extends RadioTestCase {

    private final APIServiceProvider provider = new APIServiceProviderImpl(null, new JSONDataParserImpl());

    /** The term as PlayBar.getImageUrlFromITunnes builds it. */
    private String artwork(String song) throws Exception {
        // Splitting on "-" keeps the spaces, so "Hadise - Düm Tek Tek" gives "Hadise " and " Düm
        // Tek Tek". Each part is URL-encoded and joined with "+". Only the first two parts are
        // used, and a song without "-" has no second part.
        String[] parts = song.split("-");
        return provider.getITunnesImageUrl(new HTTPDownloaderImpl(), UrlBuilder.getITunnesImageUrl(
                URLEncoder.encode(parts[0], "UTF-8") + "+" + URLEncoder.encode(parts[1], "UTF-8")));
    }

    /** The query as MainActivity's YouTube lookup builds it. */
    private String video(String song) throws Exception {
        return provider.getYotubeUrl(new HTTPDownloaderImpl(), UrlBuilder.getYoutubeUrl(
                URLEncoder.encode(song, "UTF-8"), app.getString(R.string.youtube_api_key)));
    }

    @Test
    public void lookupsFindArtworkAndVideoElseError() throws Exception {
        assertEquals(Constants.ITUNES_URL + "art/hadisedumtektek.jpg",
                artwork("Hadise - Düm Tek Tek"));
        assertEquals("YvMIHa_2o76", video("Hadise - Düm Tek Tek"));
        assertEquals("error", artwork("Kimse - Bilinmeyen"));
        assertEquals("error", video("Kimse - Bilinmeyen"));

        // Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
        // listening there, so both lookups meet a refused connection. The static URLs stay changed
        // for later code in this JVM.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.ITUNES_URL = Constants.YOUTUBE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        assertEquals("error", artwork("Hadise - Düm Tek Tek"));
        assertEquals("error", video("Hadise - Düm Tek Tek"));
    }
}
