/*
 * Static helpers that keep the app's state in one private SharedPreferences file and fetch station
 * data over HTTP. Station lists come through getFromCache, which tries the main server, then the
 * mirror, then the stored copy. Each good response is stored together with a '###date' timestamp
 * key, and isTimeout compares that timestamp against a six-hour window. The last played station is
 * saved and restored field by field under fixed keys, with a built-in default when nothing is
 * stored. Every network call goes through getContent, which reuses one lazily built OkHttpClient;
 * .m3u and .pls playlist text is scanned line by line for stream URLs.
 */
package com.bravetor.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    private final static String TAG = "SESSION";

    private static final String PARSE_UPDATE_TIME = "parseUpdateTime";
    private static final String USER_SUBSCRIBED_TIME = "userSubscribedTime";
    /**
     * Matched as a substring of a station's tags by fillRadioList to set the play-with-vitamio
     * flag; PROMOTED is matched the same way to set the promoted flag.
     */
    private static final String VITAMIO = "vitamio";
    /**
     * Name of the single preferences file that every method here reads and writes, so cached
     * server lists share it with the station, counter and version keys.
     */
    private static final String KEY = "radio-session";
    private static final String RADIO_URL = "radio_url";
    private static final String LOGO_URL = "logo_url";
    private static final String RADIO_NAME = "name";
    private static final String RADIO_ID = "radio_id";
    private static final String RADIO_VERSION = "radio_version";
    private static final String COUNTER = "counter";
    private static final String RADIO_TAGS = "radio_tags";
    public static final String APP_FIRST_OPEN = "firstopen";
    private static final String PLAY_WITH_VITAMIO = "play_with_vitamio";
    private static final String PROMOTED = "promoted";
    private static final String RADIO_CODE = "radio_code";
    private static final String RADIO_CAT_ID = "radio_cat_id";

    /**
     * Created on first use by getClient and reused by every later getContent call.
     */
    private static OkHttpClient okHttpClient;
    private final static String server1 = "http://stations.example/api/v1/radios/";
    private final static String server2 = "http://mirror.example/api/@PARAM.json";
    public final static String LAST_LIST_PARAM = "paramString";

    private static String EXCEPTION = "radioonee";

    /**
     * Note the argument order, value first and key second. Returns the result of commit, which
     * writes synchronously.
     */
    public static boolean save(Context context, String what, String where) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(where, what);
        return editor.commit();
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(key, null);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public static boolean saveLong(Context context, long what, String where) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(where, what);
        return editor.commit();
    }

    /**
     * Returns 0 for a key never saved, so timestamp checks on such keys count as long expired.
     */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * The first call stores the current time and returns true; any later call finds a stored value
     * above 1 and returns false. Calling it twice in one launch therefore gives false the second
     * time.
     */
    public static boolean isFirstOpen(Context context){
        if(Session.getLong(context, APP_FIRST_OPEN)>1){
            return false;
        }else{
            Session.saveLong(context, System.currentTimeMillis(), APP_FIRST_OPEN);
            return true;
        }
    }

    /**
     * The timestamp key built here is the same one getFromCache passes to isTimeout, so both must
     * keep the '###date' suffix in step.
     */
    public static void persistServerResponse(Context context, String toPersist, String paramString) {
        Session.save(context, toPersist, paramString);
        Session.saveLong(context, System.currentTimeMillis(), paramString + "###date");
    }

    /**
     * Empty text, text that is not a JSON array, and an empty array all give null, so callers can
     * treat null as "no usable data" and move on to the next source.
     */
    public static JSONArray transformJsonArray(String content) {
        JSONArray ja;
        if (TextUtils.isEmpty(content)) {
            ja = null;
        } else {
            try {
                ja = new JSONArray(content);
                if (ja == null) {
                    return null;
                }
                if (ja.length() == 0) {
                    ja = null;
                }
            } catch (JSONException e) {
                return null;
            }
        }
        return ja;
    }

    /**
     * When forced or stale, tries the main server, then the mirror, and stores the first response
     * that gives a non-empty array. If both fail, it returns the stored copy even when stale, or
     * null if there is none. When the cache is fresh but its copy is empty or missing, it calls
     * itself once with forceRead true.
     */
    public static JSONArray getFromCache(Context context, String paramString, boolean forceRead) {
        JSONArray ja;
        if (paramString == null) {
            ja = null;
        } else {
            // isTimeout floors to whole hours: a copy saved 6 h 59 min ago counts as 6 hours and
            // is still used, while one saved 7 h ago is refetched.
            if (forceRead || isTimeout(context, paramString + "###date",6)) {
                // Try the main server, then the mirror, then fall back to the stale cache
                String json = getJSONArrayStringFromServer(paramString, true);
                ja = transformJsonArray(json);
                if (ja != null) {
                    persistServerResponse(context, json, paramString);
                } else {
                    json = getJSONArrayStringFromServer(paramString, false);
                    ja = transformJsonArray(json);
                    if (ja != null) {
                        persistServerResponse(context, json, paramString);
                    } else {
                        json = getString(context, paramString);
                        ja = transformJsonArray(json);
                    }
                }
            } else {
                String json = getString(context, paramString);
                ja = transformJsonArray(json);
                if (ja == null) {
                    ja = getFromCache(context, paramString, true);
                }
            }
        }
        return ja;
    }

    /**
     * Integer division drops partial hours before the strict comparison, so a key expires only
     * after hoursForTimeOut + 1 full hours. A key never saved reads as 0 and is always timed out.
     */
    public static boolean isTimeout(Context context, String key,int hoursForTimeOut) {
        long savedTime = getLong(context, key);
        long currentTime = System.currentTimeMillis();
        long hours = (currentTime - savedTime) / (60 * 60 * 1000);
        if (hours > hoursForTimeOut) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both branches use the name flattened from server1 + paramString. The main server is asked
     * for server1 + paramString with "/api/<name>.json" sent as the myuri header; the mirror gets
     * the name substituted into server2. The result is null when the request fails.
     */
    public static String getJSONArrayStringFromServer(String paramString, boolean mainServer) {
        String cryptedParamString = modifyUrlForSecondServer(server1 + paramString);
        String json=null;
        if (mainServer) {
            String maskedFragment = "/api/"+cryptedParamString+".json";
            json = getContent(server1 + paramString,maskedFragment);
        } else {
            String replaceStr = server2.replace("@PARAM", cryptedParamString);
            json = getContent(replaceStr);
        }
        return json;
    }

    /**
     * Same main-then-mirror order as getFromCache, but with no cache, no header and no JSON check.
     * The mirror is tried only when getContent returns null, not when the main server answers with
     * an error body.
     */
    public static String getFromServer(String path) {

        String json = getContent(server1 + path);
        if (json == null) {
            String pass = modifyUrlForSecondServer(server1 + path);
            String replaceStr = server2.replace("@PARAM", pass);
            json = getContent(replaceStr);
        }
        return json;
    }

    /**
     * All fields go in one commit, so restoreLastest reads back a matching set; null or empty tags
     * are stored as an empty string.
     */
    public static boolean saveLastest(Context context, Radio radio) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(RADIO_URL, radio.getUrl());
        editor.putString(RADIO_NAME, radio.getName());
        editor.putInt(RADIO_ID, radio.getId());
        editor.putString(LOGO_URL, radio.getLogo());
        editor.putString(RADIO_CODE, radio.getCode());
        editor.putBoolean(PLAY_WITH_VITAMIO, radio.isPlayWithVitamio());
        editor.putInt(RADIO_CAT_ID, radio.getCategoryId());
        editor.putString(RADIO_TAGS, TextUtils.isEmpty(radio.getTags()) ? "" : radio.getTags());

        return editor.commit();
    }

    /**
     * A missing or blank name is treated as "nothing saved". In that case a built-in default
     * station is created and saved, so later calls take the else branch. Otherwise each field is
     * read back, falling back to null, 0 or false.
     */
    public static Radio restoreLastest(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        Radio radio;
        if (settings.getString(RADIO_NAME, null) == null || settings.getString(RADIO_NAME, null).trim().length() == 0) {
            radio = new Radio();
            radio.setName("Kral FM");
            radio.setLogo("kral_fm");
            // Passed through as stored; this method does not interpret it.
            radio.setUrl("GxsZFRdcSldES0YdRVZXH19SF0FfWg==");
            radio.setCategoryId(1111);
            radio.setId(6);
            saveLastest(context, radio);
        } else {
            radio = new Radio();
            radio.setName(settings.getString(RADIO_NAME, null));
            radio.setUrl(settings.getString(RADIO_URL, null));
            radio.setLogo(settings.getString(LOGO_URL, null));
            radio.setId(settings.getInt(RADIO_ID, 0));
            radio.setCode(settings.getString(RADIO_CODE, null));
            radio.setPlayWithVitamio(settings.getBoolean(PLAY_WITH_VITAMIO, false));
            radio.setCategoryId(settings.getInt(RADIO_CAT_ID, 0));
            radio.setTags(settings.getString(RADIO_TAGS, null));
        }

        return radio;
    }

    /**
     * Clears the whole file: the last station, counter, version, first-open time and every cached
     * server list together.
     */
    public static void clearSavedSession(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean setVersion(String version, Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RADIO_VERSION, version);
        return editor.commit();
    }

    /**
     * The separator depends on the length of EXCEPTION, so changing that string changes the
     * joining character.
     */
    public static String getException() {
        String[] exceptionList = new String[]{"array", "index", "out", "of", "bound", "exception"};
        // Separator is '-' (9 * 5)
        String mess = TextUtils.join("" + (char) (EXCEPTION.length() * (exceptionList.length - 1)), exceptionList);
        String messDum = mess + "an exception occurred";
        return mess;
    }

    /**
     * Returns an empty string instead of null when no version was set.
     */
    public static String getVersion(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        String version = settings.getString(RADIO_VERSION, null);
        return version == null ? "" : version;
    }

    /**
     * Reads the value through getCounter, which gives 0 when unset, and commits value + 1, so the
     * first call stores 1.
     */
    public static void incCounter(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        int val = getCounter(context);
        val++;
        edit.putInt(COUNTER, val);
        edit.commit();
    }

    public static void setCounter(Context context, int val) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(COUNTER, val);
        edit.commit();
    }

    public static int getCounter(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        return settings.getInt(COUNTER, 0);
    }

    /**
     * Timeouts are set once at creation (3 s to connect, 5 s per read) and apply to every request
     * made through this client.
     */
    private static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();

            okHttpClient.setConnectTimeout(3, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        }
        return okHttpClient;
    }


    /**
     * One URI gives a plain GET; two URIs send the second as a "myuri" header, and if building
     * that request throws, it is rebuilt without the header. execute() blocks, so on Android this
     * must run off the main thread. Returns null for no URIs or on IOException; otherwise the body
     * is returned whatever the HTTP status.
     */
    public static String getContent(String... uris) {
        String content = null;
        OkHttpClient client = getClient();
        Request.Builder builder;
        Request request = null;
        if (uris == null || uris.length == 0) {
            return content;
        } else if (uris.length == 1) {
            request = new Request.Builder().url(uris[0]).build();
        } else if (uris.length == 2) {
            try {
                builder = new Request.Builder().url(uris[0]).addHeader("myuri", uris[1]);
                request = builder.build();
            } catch (Exception e) {
                request = new Request.Builder().url(uris[0]).build();
            }
        }

        try {
            Response response = client.newCall(request).execute();
            content = response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "getContent failure :" + e.getMessage(), e);
        }
        return content;
    }

    /**
     * Uses the same whole-hour flooring as isTimeout with a fixed 24: true once 25 full hours have
     * passed since setParseUpdated, or if that was never called.
     */
    public static boolean shouldParseBeUpdated(Context context) {
        long currentTime = System.currentTimeMillis();
        long savedTime = Session.getLong(context, PARSE_UPDATE_TIME);
        long hours = (currentTime - savedTime) / (60 * 60 * 1000);
        if (hours > 24) {
            return true;
        } else {
            return false;
        }
    }

    public static void setParseUpdated(Context context) {
        saveLong(context, System.currentTimeMillis(), PARSE_UPDATE_TIME);
    }

    public static void setUserSubscribedTime(Context context, long timeMills) {
        saveLong(context, timeMills, USER_SUBSCRIBED_TIME);
    }

    public static long getUserSubscribedTime(Context context) {
        return getLong(context, USER_SUBSCRIBED_TIME);
    }

    public static String getBitmapUrl(String loogoUrl) {
        return loogoUrl;
    }

    /**
     * Clears the target list, then appends stations in JSON order while holding promoted ones
     * aside, and finally inserts those at the front so they lead in their own order. If any entry
     * throws, parsing stops and the error is logged. Stations added before that point stay in the
     * list, but the promoted ones held aside are not added.
     */
    public static void fillRadioList(List<Radio> radioListFirst, JSONArray jsonArray, int categoryId) {
        List<Radio> tempList = new ArrayList<Radio>();
        radioListFirst.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Radio radio = new Radio();

                radio.setId(json.getInt("id_"));
                radio.setName(json.getString("name"));
                radio.setUrl(json.getString("url"));
                radio.setLogo(json.getString("logopath"));
                String tags = json.getString("tags");
                radio.setTags(tags);
                // A substring match, so any tags text containing "vitamio" anywhere sets the flag.
                if (!TextUtils.isEmpty(tags) && tags.contains(VITAMIO)) {
                    radio.setPlayWithVitamio(true);
                } else {
                    radio.setPlayWithVitamio(false);
                }
                if (!TextUtils.isEmpty(tags) && tags.contains(PROMOTED)) {
                    radio.setPromoted(true);
                } else {
                    radio.setPromoted(false);
                }
                radio.setCategoryId(categoryId);
                // The code is set only when "slogan" is present and not JSON null; otherwise it
                // stays unset.
                if (!json.isNull("slogan")) {
                    radio.setCode(json.getString("slogan"));
                }
                if (!radio.isPromoted()) {
                    radioListFirst.add(radio);
                } else {
                    tempList.add(radio);
                }
            }
            radioListFirst.addAll(0, tempList);
        } catch (Exception e) {
            Log.e(TAG, "Json Parse sorunu: " + e);
        }
    }

    /**
     * Returns null for an empty URL or a failed fetch. A URL that is neither .m3u nor .pls, or a
     * playlist without http lines, gives an empty list. Otherwise it returns the stream URLs in
     * file order.
     */
    public static List getPlaylistUrl(String url) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            urls = null;
        } else {
            String stream = getContent(url);
            if (stream == null) {
                urls = null;
            } else {
                // A ".m3u8" URL also contains ".m3u", so it is excluded explicitly and falls
                // through to an empty list.
                if (url.contains(".m3u") && !url.contains(".m3u8")) {
                    stream = stream.replaceAll("#EXTM3U", "").trim();
                    // The regex removes each "#EXTINF..." header up to its last comma. For
                    // example, "#EXTINF:-1,Title" followed by a URL line leaves "Title" and the
                    // URL. Only lines containing "http" are kept, each cut from that point on.
                    String[] arr = stream.split("#EXTINF.*,");
                    int n = 0;
                    while (n < arr.length) {
                        for (String line : arr[n].split("\n")) {
                            if (line.contains("http")) {
                                urls.add(line.substring(line.indexOf("http")).trim());
                            }
                        }
                        n++;
                    }
                } else if (url.contains(".pls")) {
                    String[] lines = stream.split("\n");
                    for (String line : lines) {
                        String streamUrl = parseLineOfPls(line);
                        if (!TextUtils.isEmpty(streamUrl)) {
                            urls.add(streamUrl);
                        }
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Keeps the text from the first "http" onward, so a line such as File1= followed by a URL
     * yields just the URL. Lines without "http" give an empty string, which the caller skips.
     */
    private static String parseLineOfPls(String line) {
        String streamUrl = null;
        if (line == null) {
            streamUrl = null;
        } else {
            line = line.trim();
            if (line.indexOf("http") >= 0) {
                streamUrl = line.substring(line.indexOf("http"));
            } else {
                streamUrl = "";
            }
        }
        return streamUrl;
    }

    // Flattens the URL's path and query into a single name used by the mirror server
    private static String modifyUrlForSecondServer(String urlStr) {
        URL url = null;
        String modifiedUrl = null;

        try {
            url = new URL(urlStr);
            String path = url.getPath().replace("/", "_");
            // Example: "12?page=2" on server1 has path "/api/v1/radios/12" and query "page=2",
            // giving "_api_v1_radios_12__page_2". On a malformed URL the input is returned
            // unchanged.
            String query = url.getQuery() == null ? "" : "__" + url.getQuery().replace("&", "_").replace("=", "_");
            modifiedUrl = path + query;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return urlStr;
        }
        return modifiedUrl;
    }
}
