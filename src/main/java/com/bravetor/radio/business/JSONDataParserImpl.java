package com.bravetor.radio.business;

import com.bravetor.radio.vo.RadioStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the API answers: station lists and categories (JSON arrays), the iTunes search
 * (results[].artworkUrl100) and the YouTube search (items[].id.videoId).
 */
public class JSONDataParserImpl implements DataParser {

    /**
     * A station's sort id is its position in the answer.
     */
    public List<RadioStation> getStations(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        List<RadioStation> stations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            stations.add(new RadioStation(item.getInt("id"), item.getString("name"),
                    item.optString("imageUrl"), item.getString("streamUrl"), item.optString("genre"),
                    item.optString("country"), item.optString("webSite"), item.optString("artUrl"),
                    item.optString("subTitle"), i));
        }
        return stations;
    }

    public JSONArray getCategories(String data) throws JSONException {
        return new JSONArray(data);
    }

    /**
     * Returns null when the search found nothing.
     */
    public String getITunesImageUrl(String data) throws JSONException {
        JSONArray results = new JSONObject(data).getJSONArray("results");
        return results.length() == 0 ? null : results.getJSONObject(0).getString("artworkUrl100");
    }

    /**
     * Returns null when the search found nothing.
     */
    public String getYoutubeVideoId(String data) throws JSONException {
        JSONArray items = new JSONObject(data).getJSONArray("items");
        return items.length() == 0 ? null : items.getJSONObject(0).getJSONObject("id").getString("videoId");
    }
}
