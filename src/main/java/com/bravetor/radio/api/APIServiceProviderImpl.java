package com.bravetor.radio.api;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Pair;

import com.bravetor.radio.business.DataParser;
import com.bravetor.radio.business.JSONDataParserImpl;
import com.bravetor.radio.net.Downloader;
import com.bravetor.radio.vo.RadioStation;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches with the given Downloader and parses with the JSONDataParserImpl it was built with.
 */
public class APIServiceProviderImpl implements APIServiceProvider {

    /**
     * Returned by getStations when the answer could not be fetched or read, so that a failed load
     * can be told from an empty one (IndexableMediaItemCommand compares against it).
     */
    public static final List<RadioStation> FAILED_STATIONS = Collections.emptyList();

    private final JSONDataParserImpl mDataParser;

    public APIServiceProviderImpl(Context context, DataParser dataParser) {
        mDataParser = (JSONDataParserImpl) dataParser;
    }

    public static List<Pair<String, String>> getSearchQueryParameters(String query) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(Pair.create("q", query));
        return pairs;
    }

    @Override
    public String getYotubeUrl(Downloader downloader, Uri uri) {
        try {
            String id = mDataParser.getYoutubeVideoId(toString(downloader.downloadDataFromUri(uri)));
            return id == null ? "error" : id;
        } catch (JSONException e) {
            return "error";
        }
    }

    @Override
    public List<RadioStation> getStations(Downloader downloader, Uri uri) {
        return getStations(downloader, uri, null);
    }

    @Override
    public List<RadioStation> getStations(Downloader downloader, Uri uri, List<Pair<String, String>> pairs) {
        try {
            return mDataParser.getStations(toString(pairs == null
                    ? downloader.downloadDataFromUri(uri) : downloader.downloadDataFromUri(uri, pairs)));
        } catch (JSONException e) {
            return FAILED_STATIONS;
        }
    }

    @Override
    public String getITunnesImageUrl(Downloader downloader, Uri uri) {
        try {
            String url = mDataParser.getITunesImageUrl(toString(downloader.downloadDataFromUri(uri)));
            return url == null ? "error" : url;
        } catch (JSONException e) {
            return "error";
        }
    }

    /**
     * A failed fetch gives the lone {"message":"error"} object that MediaItemCategories reports as
     * an error item.
     */
    @Override
    public JSONArray getCategories(Downloader downloader, Uri uri) {
        try {
            return mDataParser.getCategories(toString(downloader.downloadDataFromUri(uri)));
        } catch (JSONException e) {
            JSONArray error = new JSONArray();
            try {
                error.put(new JSONObject().put("message", "error"));
            } catch (JSONException ignored) {
            }
            return error;
        }
    }

    @Override
    public void sendScore(Downloader downloader, Uri uri) {
        downloader.downloadDataFromUri(uri);
    }

    /**
     * A failed download (null) is read as a broken answer.
     */
    private static String toString(byte[] data) throws JSONException {
        if (data == null) {
            throw new JSONException("no answer");
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
