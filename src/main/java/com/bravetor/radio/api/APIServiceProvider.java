/*
 * Declares the remote calls for radio data: each takes a Downloader and a Uri and returns a
 * station list, a category JSONArray or a URL string, except sendScore, which returns nothing.
 */
package com.bravetor.radio.api;

import android.net.Uri;

import androidx.core.util.Pair;

import com.bravetor.radio.net.Downloader;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

import org.json.JSONArray;

public interface APIServiceProvider {



    String getYotubeUrl(Downloader downloader , Uri uri);

    List<RadioStation> getStations(Downloader downloader , Uri uri);

    /**
     * Overload of getStations that also takes string key-value pairs.
     */
    List<RadioStation> getStations(Downloader downloader , Uri uri , List<Pair<String,String>> pairs);


    String getITunnesImageUrl(Downloader downloader , Uri uri);

    JSONArray getCategories(Downloader downloader , Uri uri);

    void sendScore(Downloader downloader , Uri uri);

}
