/*
 * Builds request URIs for the radio API and for YouTube and iTunes searches by joining the base
 * hosts in Constants with path segments and query strings. Two mutable static fields hold the
 * selected genre and city code. getChannelsByGenre and getLocalRadios read these fields at call
 * time, so they must be assigned first. Arguments are inserted as given, and only the genre is
 * URI-encoded.
 */
package com.bravetor.radio.net;

import android.net.Uri;

import com.bravetor.radio.utils.Constants;

public final class UrlBuilder {

    public static final int FIRST_PAGE_INDEX = 1;

    /**
     * Read only by getChannelsByGenre; while it is still empty, that request carries an empty
     * incGenres value.
     */
    public static String SELECTED_GENRE = "";

    /**
     * Becomes the last path segment of getLocalRadios, whose country is fixed to tr.
     */
    public static String SELECTED_CITY_CODE = "";

    private UrlBuilder() {
    }

    public static Uri getCategories(String countryCode) {
        return Uri.parse(Constants.URL + "genres/country/" + countryCode + "/language/tr_tr");
    }

    public static Uri getChannelsByGenre(String countryCode) {
        // Dotless "ı" is swapped for a plain "i" in the genre before it is encoded into the query.
        return Uri.parse(Constants.URL + "radios/country/" + countryCode + "/lang/tr_tr/city/all?incGenres=" + Uri.encode(SELECTED_GENRE.replace("ı", "i")) + "&exGenres=Locale");
    }

    public static Uri getYoutubeUrl(String songName, String key) {
        return Uri.parse(Constants.YOUTUBE_URL + "youtube/v3/search?part=snippet&maxResults=1&q=" + songName + "&type=video&key=" + key);
    }

    public static Uri getITunnesImageUrl(String songName) {
        return Uri.parse(Constants.ITUNES_URL + "search?term=" + songName + "&entity=song");
    }

    public static Uri getLocalRadios() {
        return Uri.parse(Constants.URL + "radios/country/tr/lang/tr_tr/city/" + SELECTED_CITY_CODE + "?incGenres=all");
    }

    public static Uri sendScore(String stationId, int rating) {
        // For stationId "42" and rating 5, the path ends in updatescore/radio/42/value/5.
        return Uri.parse(Constants.URL + "updatescore/radio/" + stationId + "/value/" + String.valueOf(rating));
    }

    public static Uri getPopularStations(String countryCode) {
        return Uri.parse(Constants.URL + "radios/popular/country/" + countryCode);
    }
    public static Uri getSearchUrl(String countryCode) {
        return Uri.parse( Constants.URL + "radios/search/country/" + countryCode);
    }

    public static Uri getSearchUrlByIds(String ids) {
        return Uri.parse(Constants.URL + "radios/search/lang/tr_tr/ids/" + ids);
    }

}
