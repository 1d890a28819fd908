/*
 * Converts radio stations, media descriptions and stored JSON into Android media-browser items and
 * metadata, and keeps five JSON lists in Session: favorites, records, last played channels, last
 * searched channels and last songs. Each list is one JSON array string under its own Session key,
 * and every update reads that string, parses it, builds a changed or new array and writes the
 * whole string back. Station-like entries go in through mediaDescriptionToJSON and come out
 * through jsonToMediaItem, which recomputes the favorite flag with checkFavori and sets the parent
 * id to the name of the list being read. On a JSONException the methods print the stack trace and
 * return an empty list, null, 0 or false, and the stored string stays as it was.
 */
package com.bravetor.radio.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.bravetor.radio.R;
import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.vo.RadioStation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaItemHelper {
    /**
     * Key under which an item records the list or branch it belongs to; this class writes
     * "__FAVORITES__", "__HISTORY__", "__RECORD__" and "__SEARCH__SESSION" under it, and the
     * metadata builders copy the station's or caller's parent id into it.
     */
    public static final String MEDIA_PARENT_ID_KEY = "MEDIA_PARENT_ID";
    public static final String MEDIA_ART_URL_KEY = "MEDIA_ART_URL";

    /**
     * Extras key for the favorite flag; its stored text is "liked", so readers must use this
     * constant rather than a key spelled "favorite".
     */
    private static final String KEY_IS_FAVORITE = "liked";
    private static final String KEY_CURRENT_STREAM_TITLE = "CURRENT_STREAM_TITLE";
    private static final String KEY_IS_LAST_PLAYED = "KEY_IS_LAST_PLAYED";
    private static final String KEY_IS_LOCAL = "KEY_IS_LOCAL";
    /**
     * Extras key for the station's sort id; only buildMediaMetadataFromRadioStation writes it.
     */
    private static final String KEY_SORT_ID = "KEY_SORT_ID";

    /**
     * No instances; every member is static and keeps no state of its own, so all list state lives
     * in Session.
     */
    private MediaItemHelper() {
    }

    //This method is used to get a list of favorites from session
    public static List<MediaBrowserCompat.MediaItem> getFavoriteMediaItems(Context context) {
        Session session = Session.getSession(context);
        JSONArray favorites;
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        String favsString = session.getString("favorites");
        // An absent or empty "favorites" string means no favorites, and the caller gets an empty
        // list, never null.
        if (Utils.isEmpty(favsString)) {
            return mediaItems;
        }
        // A stored string that is not a JSON array is logged and treated like no favorites; the
        // stored string is not repaired.
        try {
            favorites = new JSONArray(favsString);
        } catch (JSONException e) {
            e.printStackTrace();
            favorites = null;
        }
        if (favorites == null) {
            return mediaItems;
        }

        for (int i = 0; i < favorites.length(); i++) {
            try {
                // Each entry is rebuilt under parent id "__FAVORITES__". jsonToMediaItem returns
                // null for an entry missing imageUrl, title, id or url, and a non-object element
                // throws here; both are skipped one by one, so the remaining favorites still load.
                MediaBrowserCompat.MediaItem item = jsonToMediaItem(favorites.getJSONObject(i), context, "__FAVORITES__");
                if (item != null) {
                    mediaItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mediaItems;
    }

    //This method is used to get the number of favorites from session
    public static int getFavoritesLength(Context context) {
        JSONArray favorites;
        String favsString = Session.getSession(context).getString("favorites");
        if (!Utils.isEmpty(favsString)) {
            try {
                favorites = new JSONArray(favsString);
                // Counts array elements as stored, including entries jsonToMediaItem would reject,
                // so this can be larger than the size of getFavoriteMediaItems; a parse failure
                // falls through to 0.
                return favorites.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    //This method is used to update favorite MediaItem 
    public static void updateFavoriteField(MediaBrowserCompat.MediaItem item, boolean isFavorite) {
        if (item != null) {
            updateFavoriteField(item.getDescription(), isFavorite);
        }
    }

    //This method is used to update favorite MediaItem Description
    public static void updateFavoriteField(MediaDescriptionCompat description, boolean isFavorite) {
        // The flag is written into the description's existing extras bundle in place. A
        // description without extras is left unchanged, which is why the metadata builders below
        // attach an empty bundle when none is present.
        if (description != null && description.getExtras() != null) {
            description.getExtras().putBoolean(KEY_IS_FAVORITE, isFavorite);
        }
    }

    //This method is used to update favorite MediaItem and session 
    public static void updateFavoriteFieldAndSession(MediaBrowserCompat.MediaItem item, boolean isFavorite, Context context) {
        if (item != null) {
            updateFavoriteFieldAndSession(item.getDescription(), isFavorite, context);
        }
    }

    //This method is used to update favorite MediaItem Description and session
    public static void updateFavoriteFieldAndSession(MediaDescriptionCompat description, boolean isFavorite, Context context) {
        JSONArray favorites;
        JSONArray result;
        if (description == null) {
            return;
        }
        Session session = Session.getSession(context);
        // The in-memory flag changes before the stored array is touched, so if the JSON work below
        // throws, the description and the session disagree.
        updateFavoriteField(description, isFavorite);
        try {
            if (Utils.isEmpty(session.getString("favorites"))) {
                favorites = new JSONArray();
            } else {
                favorites = new JSONArray(session.getString("favorites"));
            }
            // Adding appends without checking for an entry with the same id, so favoriting an item
            // twice stores it twice; removal below drops every copy.
            if (isFavorite) {
                JSONObject json = mediaDescriptionToJSON(description);
                // mediaDescriptionToJSON returns null when conversion fails, and then nothing is
                // written.
                if (json != null) {
                    session.put("favorites", favorites.put(json).toString());
                }
            } else {
                // Removal keeps every entry whose "id" differs from the media id. A stored entry
                // without "id" throws, which ends the update and leaves the stored favorites
                // unchanged.
                result = new JSONArray();
                for (int i = 0; i < favorites.length(); i++) {
                    JSONObject item = favorites.getJSONObject(i);
                    if (!item.getString("id").equals(description.getMediaId())) {
                        result.put(item);
                    }
                }
                session.put("favorites", result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to store all given favorites in the session
    public static void updateAllFavoriteFromSession(List<MediaBrowserCompat.MediaItem> favorites, Context context) {
        // A null or empty list returns early, so this method cannot clear the stored favorites.
        if (favorites == null || favorites.size() == 0) {
            return;
        }
        // The stored favorites are replaced wholesale by the given items, in list order; each
        // saved entry gets isPlayable true, and items whose description fails conversion are
        // dropped.
        JSONArray favs = new JSONArray();
        for (MediaBrowserCompat.MediaItem item : favorites) {
            JSONObject json = mediaDescriptionToJSON(item.getDescription());
            if (json != null) {
                favs.put(json);
            } else {
                continue;
            }
        }
        // If every item failed conversion, the previous stored favorites are kept rather than
        // overwritten with an empty array.
        if (favs.length() != 0) {
            Session.getSession(context).put("favorites", favs.toString());
        }
    }

    //This method is used to add new records to the session
    public static void addRecordToSession(MediaMetadataCompat metadata, Context context) {
        if (metadata == null || metadata.getDescription() == null) {
            return;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        Session session = Session.getSession(context);
        JSONObject record;
        JSONArray records = null;
        JSONArray recordsNew = null;
        try {
            String recordString = session.getString("records");
            if (Utils.isEmpty(recordString)) {
                records = new JSONArray();
            } else {
                records = new JSONArray(recordString);
            }
            String subTitle = "";
            String title = "BraveTor";
            // The single value Recorder.date supplies the record's id, its "date" field and its
            // file name, so two records made with the same value share an id and a path.
            long date = Recorder.date;

            // The subtitle is split on "-". The first part becomes the title and the rest are
            // joined with single spaces. For example, "Station - Song - Artist" gives title
            // "Station" and subtitle "Song Artist". With no subtitle, the fallback
            // "BraveTor-<RECORD>-12345" gives "<RECORD> 12345", which the check below rewrites to
            // "<RECORD> - 12345".
            String recordText = !Utils.isEmpty(description.getSubtitle()) ? description.getSubtitle().toString() : title + "-" + context.getString(R.string.RECORD) + "-" + date;
            String[] recordParts = recordText.split("-");

            if (recordParts.length > 1) {
                String firstPart = recordParts[0].trim();
                if (!Utils.isEmpty(firstPart)) {
                    title = firstPart;
                }
                for (int i = 1; i < recordParts.length; i++) {
                    if (recordParts[i].trim().length() != 0) {
                        subTitle += recordParts[i].trim() + " ";
                    }
                }
                subTitle = subTitle.trim();
                // An empty result also takes the fallback. For example, "Jazz FM - " splits into
                // "Jazz FM " and " ", which gives title "Jazz FM" and an empty subtitle, so the
                // subtitle becomes "<RECORD> - <date>".
                if (Utils.isEmpty(subTitle) || subTitle.equals(context.getString(R.string.RECORD) + " " + date)) {
                    subTitle = "" + context.getString(R.string.RECORD) + " - " + date;
                }
            } else {
                // A subtitle with no "-", such as "Jazz FM", keeps the title "BraveTor" and gets
                // the generated subtitle, so its own text is lost. "Jazz FM-" lands here too,
                // because String.split drops trailing empty parts.
                subTitle = context.getString(R.string.RECORD) + " - " + date;
            }

            String imageUrl;
            // The file path is Constants.RECORD_PATH + "/BraveTor-<date>.wav".
            // removeRecordByIdFromSession later deletes the file stored under "url".
            String urlVal = Constants.RECORD_PATH + "/" + "BraveTor" + "-" + date + ".wav";
            if (!Utils.isEmpty(metadata.getString("artUrl"))) {
                imageUrl = metadata.getString("artUrl");
            } else {
                // The "IMAGE_DEFAULT" placeholder marks a record without art; getRecordMediaItems
                // then leaves "artUrl" out of the item's extras.
                imageUrl = "IMAGE_DEFAULT";
            }
            // A length of "-1" and an isFinish of false mark a recording still in progress.
            // getRecordMediaItems hides such a record until updateRecordByIdFromSession sets
            // isFinish to true.
            String lengthVal = String.valueOf(-1);
            record = new JSONObject()
                    .put("id", String.valueOf(date))
                    .put("date", date)
                    .put("url", urlVal)
                    .put("title", title)
                    .put("subTitle", subTitle)
                    .put("imageUrl", imageUrl)
                    .put("length", lengthVal)
                    .put("isFinish", false);
            // The new record goes first, followed by the old ones in their order, so the stored
            // list runs newest first; no limit is placed on its size.
            recordsNew = new JSONArray().put(record);
            for (int i = 0; i < records.length(); i++) {
                recordsNew.put(records.getJSONObject(i));
            }
            session.put("records", recordsNew.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to update a record from session
    public static void updateRecordByIdFromSession(String id, String title, String subtitle, String path, Boolean isFinish, String length, Integer freq, Integer chans, Context context) {
        Session session = Session.getSession(context);
        JSONObject record;
        JSONArray records = null;
        try {
            String recordStr = session.getString("records");
            if (Utils.isEmpty(recordStr)) {
                return;
            }
            records = new JSONArray(recordStr);
            for (int i = 0; i < records.length(); i++) {
                record = records.getJSONObject(i);
                // Only the first record with a matching id is changed. Each empty string or null
                // argument leaves its field as it is, so callers pass null for fields they do not
                // change. "freq" and "chans" are added only here. A record without "id" met before
                // the match throws and nothing is saved.
                if (record.getString("id").equals(id)) {
                    if (!Utils.isEmpty(title)) {
                        record.put("title", title);
                    }
                    if (!Utils.isEmpty(subtitle)) {
                        record.put("subTitle", subtitle);
                    }
                    if (!Utils.isEmpty(path)) {
                        record.put("url", path);
                    }
                    if (!Utils.isEmpty(length)) {
                        record.put("length", length);
                    }
                    if (isFinish != null) {
                        record.put("isFinish", isFinish);
                    }
                    if (freq != null) {
                        record.put("freq", freq);
                    }
                    if (chans != null) {
                        record.put("chans", chans);
                    }
                    break;
                }
            }
            // The array is written back even when no id matched, which stores the same content
            // again.
            session.put("records", records.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to delete a record from session
    public static void removeRecordByIdFromSession(String id, Context context) {
        Session session = Session.getSession(context);
        JSONObject record;
        JSONArray records = null;
        JSONArray recordsNew;
        try {
            String recordStr = session.getString("records");
            if (Utils.isEmpty(recordStr)) {
                return;
            }
            records = new JSONArray(recordStr);
            recordsNew = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                record = records.getJSONObject(i);
                // Every record with the id is dropped, and the file at its "url" is deleted if
                // present. The entry is removed whether or not the deletion succeeds.
                if (record.getString("id").equals(id)) {
                    File file = new File(record.getString("url"));
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    recordsNew.put(record);
                }
            }
            // A record lacking "id", or a matching record lacking "url", throws before this write,
            // and the stored records stay unchanged.
            session.put("records", recordsNew.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to get a list of records from session
    public static List<MediaBrowserCompat.MediaItem> getRecordMediaItems(Context context) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        String recordStr = Session.getSession(context).getString("records");
        JSONObject record;
        JSONArray records;
        try {
            if (Utils.isEmpty(recordStr)) {
                return mediaItems;
            }
            records = new JSONArray(recordStr);
            for (int i = 0; i < records.length(); i++) {
                record = records.getJSONObject(i);
                // Only finished records are listed. A record without "isFinish" throws, and the
                // catch ends the loop, so the caller gets only the items built before it.
                if (record.getBoolean("isFinish")) {
                    MediaDescriptionCompat description;
                    String recordImage = record.getString("imageUrl");
                    // The media id is the 1-based position in the stored array, not the stored id.
                    // The third stored record gets "3" even when earlier unfinished records were
                    // skipped. The stored id travels in extras "id", which is the id getRecordById
                    // and the update and remove methods expect.
                    String recordID = String.valueOf(i + 1);
                    String recordURL = record.getString("url");
                    String recordTitle = record.getString("title");
                    String recordSubTitle = record.getString("subTitle");
                    String recordLength = record.getString("length");
                    Bundle extras = new Bundle();
                    extras.putBoolean(KEY_IS_FAVORITE, false);
                    extras.putString(MediaItemHelper.MEDIA_PARENT_ID_KEY, "__RECORD__");
                    // The placeholder is kept out of "artUrl" but is still given to setIconUri
                    // below, so the icon URI is the placeholder text parsed as a URI.
                    if (!recordImage.equals("IMAGE_DEFAULT")) {
                        extras.putString("artUrl", recordImage);
                    }
                    extras.putLong("date", record.getLong("date"));
                    extras.putString("length", record.getString("length"));
                    extras.putString("id", record.getString("id"));
                    // The stored length string also serves as the description text, and the
                    // record's file path becomes the media URI.
                    description = new MediaDescriptionCompat.Builder()
                            .setDescription(recordLength)
                            .setMediaId(recordID)
                            .setTitle(recordTitle)
                            .setSubtitle(recordSubTitle)
                            .setExtras(extras)
                            .setIconUri(Uri.parse(recordImage))
                            .setMediaUri(Uri.parse(recordURL))
                            .build();
                    mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaItems;
    }

    //This method is used to get a record from session by id
    public static JSONObject getRecordById(Context context, String itemId) {
        String recordStr = Session.getSession(context).getString("records");

        JSONObject record;
        JSONArray records;
        try {
            if (Utils.isEmpty(recordStr)) {
                return null;
            }
            records = new JSONArray(recordStr);

            // Returns the parsed object of the first match. Changing it does not change the
            // session unless it is written back through another method. The result is null when
            // there are no records, no match or a parse failure.
            for (int i = 0; i < records.length(); i++) {
                record = records.getJSONObject(i);
                if (record.getString("id").equals(itemId)) {
                    return record;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //This method is used to put the item first in the last played channels, dropping its duplicate and the oldest entry
    public static void updateLastPlayedChannelsFromSession(MediaSessionCompat.QueueItem item, Context context) {
        if (item == null) {
            return;
        }
        MediaDescriptionCompat description = item.getDescription();
        JSONArray lastPlayedRes;
        JSONArray lastPlayed;
        Session session = Session.getSession(context);
        JSONObject json;
        try {
            String lastPlayedString = session.getString("lastPlayedChannels");
            if (Utils.isEmpty(lastPlayedString)) {
                lastPlayed = new JSONArray();
            } else {
                lastPlayed = new JSONArray(lastPlayedString);
            }
            // The stored entry records isPlayable true, and conversion failure ends the update
            // with nothing saved.
            json = mediaDescriptionToJSON(description);
            if (json == null) {
                return;
            }
            lastPlayedRes = new JSONArray();
            // The played item goes first, so the list runs most recent first.
            lastPlayedRes.put(json);
            for (int i = 0; i < lastPlayed.length(); i++) {
                JSONObject obj = lastPlayed.getJSONObject(i);
                // Drops any older copy with the same id, plus the element at index 39. With 40
                // stored entries and no copy, the result is 1 new entry plus 39 old ones, which is
                // 40. If the item was already stored, both its copy and index 39 go, which leaves
                // 39. An entry without "id" throws and nothing is saved.
                if (i == 39 || json.getString("id").equals(obj.getString("id"))) {
                    continue;
                }
                lastPlayedRes.put(obj);
            }
            session.put("lastPlayedChannels", lastPlayedRes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to get a list of last played channels from session
    public static List<MediaBrowserCompat.MediaItem> getLastPlayedMediaItems(Context context) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        String lastPlayedStr = Session.getSession(context).getString("lastPlayedChannels");
        JSONArray lastPlayed;
        if (!Utils.isEmpty(lastPlayedStr)) {
            try {
                lastPlayed = new JSONArray(lastPlayedStr);
                for (int i = 0; i < lastPlayed.length(); i++) {
                    // Items are rebuilt under parent id "__HISTORY__". There is no per-element
                    // catch here, so a non-object element ends the loop and only earlier items are
                    // returned.
                    MediaBrowserCompat.MediaItem item = jsonToMediaItem(lastPlayed.getJSONObject(i), context, "__HISTORY__");
                    if (item != null) {
                        mediaItems.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mediaItems;
    }

    //This method is used to update last song from session
    public static void updateLastSongFromSession(JSONObject json, Context context) {
        JSONArray lastResult;
        JSONArray last;
        if (json == null) {
            return;
        }
        Session session = Session.getSession(context);
        try {
            if (Utils.isEmpty(session.getString("lastSongs"))) {
                last = new JSONArray();
            } else {
                last = new JSONArray(session.getString("lastSongs"));
            }
            // Only title, subTitle and albumArtUrl are copied. If the given json lacks any of
            // them, it throws and nothing is saved.
            JSONObject item = new JSONObject();
            item.put("title", json.getString("title"));
            item.put("subTitle", json.getString("subTitle"));
            item.put("albumArtUrl", json.getString("albumArtUrl"));
            lastResult = new JSONArray();
            lastResult.put(item);
            for (int i = 0; i < last.length(); i++) {
                JSONObject it = last.getJSONObject(i);
                // A song is identified by its title and subTitle together. An older copy is
                // skipped, so a replayed song moves to the front instead of appearing twice.
                if (item.getString("title").equals(it.getString("title")) &&
                        item.getString("subTitle").equals(it.getString("subTitle"))) {
                    continue;
                } else {
                    lastResult.put(it);
                }
                // Stops once the list holds 200 entries. For example, with 250 distinct stored
                // songs, the result is the new song plus the first 199 old ones.
                if (lastResult.length() == 200) {
                    break;
                }
            }
            session.put("lastSongs", lastResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to copy the given field of a song into the matching stored song
    public static void updateSong(JSONObject json, Context context, String time) {
        JSONArray lastSongs;
        Session session = null;
        if (json == null) {
            return;
        }
        session = Session.getSession(context);
        try {
            // An empty store still ends with "[]" written back below.
            if (Utils.isEmpty(session.getString("lastSongs"))) {
                lastSongs = new JSONArray();
            } else {
                lastSongs = new JSONArray(session.getString("lastSongs"));
            }
            for (int i = 0; i < lastSongs.length(); i++) {
                JSONObject obj = lastSongs.getJSONObject(i);
                if (json.getString("title").equals(obj.getString("title")) &&
                        json.getString("subTitle").equals(obj.getString("subTitle"))) {
                    // The time argument is used as a field name. The value json holds under it is
                    // copied into the first stored song with the same title and subTitle, and the
                    // song's other fields stay as they are. If json lacks that field, json.get
                    // throws and nothing is saved; with no matching song, the array is written
                    // back unchanged.
                    obj.put(time, json.get(time));
                    break;
                }
            }
            session.put("lastSongs", lastSongs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to put the item first in the last searched channels, dropping its duplicate and the oldest entry
    public static void updateLastSearchedChannelsFromSession(MediaBrowserCompat.MediaItem item, Context context) {
        if (item == null) {
            return;
        }
        MediaDescriptionCompat description = item.getDescription();
        Bundle extras = description.getExtras();
        // Items without extras are not recorded at all.
        if (extras == null) {
            return;
        }
        // This changes the caller's item, not the stored JSON, because mediaDescriptionToJSON does
        // not save the parent id; getLastSearchedChannelsFromSession sets the same value again
        // when reading.
        extras.putString(MediaItemHelper.MEDIA_PARENT_ID_KEY, "__SEARCH__SESSION");
        Session session = Session.getSession(context);

        JSONArray lastSearched;
        JSONArray lastSearchedRes;
        try {
            if (Utils.isEmpty(session.getString("lastSearchedChannels"))) {
                lastSearched = new JSONArray();
            } else {
                lastSearched = new JSONArray(session.getString("lastSearchedChannels"));
            }
            JSONObject json = mediaDescriptionToJSON(description);
            if (json == null) {
                return;
            }
            lastSearchedRes = new JSONArray();
            lastSearchedRes.put(json);
            for (int i = 0; i < lastSearched.length(); i++) {
                JSONObject obj = lastSearched.getJSONObject(i);
                // Uses the same trimming as the last played list, but at index 19, so 20 stored
                // entries with no copy of the item give 1 new entry plus 19 old ones, which is 20.
                if (i == 19 || json.getString("id").equals(obj.getString("id"))) {
                    continue;
                }
                lastSearchedRes.put(obj);
            }
            session.put("lastSearchedChannels", lastSearchedRes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to get a list of last searched channels from session
    public static List<MediaBrowserCompat.MediaItem> getLastSearchedChannelsFromSession(Context context) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        String lastSearchedStr = Session.getSession(context).getString("lastSearchedChannels");
        JSONArray lastSearched;
        try {
            if (!Utils.isEmpty(lastSearchedStr)) {
                lastSearched = new JSONArray(lastSearchedStr);
                mediaItems = new ArrayList<>();
                for (int i = 0; i < lastSearched.length(); i++) {
                    // The parent id "__SEARCH__SESSION" matches the one
                    // updateLastSearchedChannelsFromSession puts on the caller's item. As with
                    // history, a non-object element ends the loop early.
                    MediaBrowserCompat.MediaItem item = jsonToMediaItem(lastSearched.getJSONObject(i), context, "__SEARCH__SESSION");
                    if (item != null) {
                        mediaItems.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaItems;

    }

    //This method is used to remove last searched channel from session
    public static void removeLastSearchedChannelFromSession(Context context, String id) {
        // An empty id returns without reading or writing the store.
        if (Utils.isEmpty(id)) {
            return;
        }
        JSONArray lastSearched;
        JSONArray lastSearchedRes;

        Session session = Session.getSession(context);
        try {
            String lastSearchedString = session.getString("lastSearchedChannels");
            if (Utils.isEmpty(lastSearchedString)) {
                return;
            } else {
                lastSearched = new JSONArray(lastSearchedString);
            }
            lastSearchedRes = new JSONArray();
            for (int i = 0; i < lastSearched.length(); i++) {
                JSONObject obj = lastSearched.getJSONObject(i);
                // Every entry with the id is dropped. If none matches, the same content is written
                // back.
                if (obj.getString("id").equals(id)) {
                    continue;
                }
                lastSearchedRes.put(obj);
            }
            session.put("lastSearchedChannels", lastSearchedRes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method is used to check Favori by id
    public static boolean checkFavori(String id, Context context) {
        JSONArray favorites;

        Session session = Session.getSession(context);

        try {
            // With no stored favorites the answer is false. Each call parses the whole stored
            // array, and jsonToMediaItem and buildMediaDescriptionFromRadioStation call this once
            // per item they build.
            if (Utils.isEmpty(session.getString("favorites"))) {
                favorites = new JSONArray();
            } else {
                favorites = new JSONArray(session.getString("favorites"));
            }

            for (int i = 0; i < favorites.length(); i++) {
                JSONObject item = favorites.getJSONObject(i);

                // A null id never matches, because equals is called on the stored string. A parse
                // error, or an entry without "id" met before the match, returns false.
                if (item.getString("id").equals(id)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //This method is used to create Metadata From RadioStation
    public static MediaMetadataCompat buildMediaMetadataFromRadioStation(Context context, RadioStation station) {
        // A null subtitle makes the builder use the station's own subtitle.
        return buildMediaMetadataFromRadioStation(context, station, null);
    }

    //This method is used to create Metadata From RadioStation
    public static MediaMetadataCompat buildMediaMetadataFromRadioStation(Context context, RadioStation station, String subTitle) {
        if (station == null) {
            return null;
        }
        // A null URL, an empty URL or the text "null" in any case, such as "NULL", gives the
        // "IMAGE_DEFAULT" placeholder; any other value is kept as it is.
        String imageUrl = null != station.getImageUrl()
                && !station.getImageUrl().isEmpty()
                && !station.getImageUrl().equalsIgnoreCase("null")
                ? station.getImageUrl()
                : "IMAGE_DEFAULT";
        String name = station.getName();
        String genre = station.getGenre();
        String streamURL = station.getStreamURL();
        String streamID = String.valueOf(station.getId());
        String parentID = station.getParentId();
        String artUrl = station.getArtUrl();
        // A non-empty subtitle from the caller takes the place of the station's own.
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = station.getSubTitle();
        }
        // The one subtitle fills artist, album, album artist and author. The parent id and the art
        // URL go in as extra metadata strings under MEDIA_PARENT_ID_KEY and "artUrl".
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, streamID)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, streamURL)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, subTitle)
                .putString(MEDIA_PARENT_ID_KEY, parentID)
                .putString("artUrl", artUrl)
                .build();
        MediaDescriptionCompat description = metadataCompat.getDescription();
        Bundle extras = description.getExtras();
        // When the built description has no extras, an empty bundle is attached through
        // updateExtras so the sort id has somewhere to go. If that reflection fails, the bundle
        // stays detached and the sort id written below is lost.
        if (extras == null) {
            extras = new Bundle();
            updateExtras(description, extras);
        }
        extras.putInt(KEY_SORT_ID, station.getSortId());
        return metadataCompat;
    }

    //This method is used to create Metadata From MediaDescriptionCompat
    public static MediaMetadataCompat buildMediaMetadataFromMediaDescriptionCompat(
            MediaDescriptionCompat description, String artUrl, String parentID) {
        if (description == null) {
            return null;
        }
        // A null icon URI gives the placeholder, a null or empty title or subtitle gives "", a
        // null media URI gives "", and the genre is always "".
        String imageUrl = description.getIconUri() == null
                ? "IMAGE_DEFAULT"
                : description.getIconUri().toString();
        String name = TextUtils.isEmpty(description.getTitle()) ? "" : description.getTitle().toString();
        String genre = "";
        String streamURL = description.getMediaUri() == null ? "" : description.getMediaUri().toString();
        String streamID = description.getMediaId();
        String subTitle = TextUtils.isEmpty(description.getSubtitle()) ? "" : description.getSubtitle().toString();

        // The art URL and the parent id come from the caller, not from the description's extras.
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, streamID)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, streamURL)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, subTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, subTitle)
                .putString(MEDIA_PARENT_ID_KEY, parentID)
                .putString("artUrl", artUrl)
                .build();
        MediaDescriptionCompat newDescription = metadataCompat.getDescription();

        // Attaches an empty bundle so that later calls such as updateFavoriteField find extras to
        // write into.
        if (newDescription.getExtras() == null) {
            Bundle extras = new Bundle();
            updateExtras(newDescription, extras);
        }
        return metadataCompat;
    }

    //Replaces the private extras bundle of the description through reflection
    public static void updateExtras(MediaDescriptionCompat description, Bundle extras) {
        Class<?> cls = description.getClass();
        if (cls != null) {
            try {
                // Looks up a field named mExtras declared on the description's runtime class and
                // makes it accessible so it can be replaced. If the field is missing or cannot be
                // set, the exception is swallowed with no log, and the description keeps its old
                // extras.
                Field extrasField = cls.getDeclaredField("mExtras");
                extrasField.setAccessible(true);
                extrasField.set(description, extras);
            } catch (Exception e) {
            }
        }
    }

    //This method is used to create a MediaDescription From RadioStation
    public static MediaDescriptionCompat buildMediaDescriptionFromRadioStation(Context context, RadioStation station) {

        // There is no null check on station here, unlike in the metadata builder. The image
        // placeholder follows the same rule as above.
        String imageUrl = null != station.getImageUrl()
                && !station.getImageUrl().isEmpty()
                && !station.getImageUrl().equalsIgnoreCase("null")
                ? station.getImageUrl()
                : "IMAGE_DEFAULT";
        String name = station.getName();
        String country = station.getCountry();
        String genre = station.getGenre();
        String streamID = String.valueOf(station.getId());
        // String.valueOf turns a null stream URL into the text "null", which is then parsed as the
        // media URI.
        String streamURL = String.valueOf(station.getStreamURL());

        Bundle extras = new Bundle();
        // The favorite flag is looked up in the stored favorites by station id.
        extras.putBoolean(KEY_IS_FAVORITE, checkFavori(streamID, context));
        extras.putString(MEDIA_PARENT_ID_KEY, station.getParentId());
        extras.putString("webSite", station.getWebSite());
        extras.putString("country", country);

        // The genre becomes the description text and the country the subtitle. Genre is not put
        // into extras, so mediaDescriptionToJSON saves an empty genre for descriptions built here.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setDescription(genre)
                .setMediaId(streamID)
                .setTitle(name)
                .setSubtitle(country)
                .setExtras(extras)
                .setIconUri(Uri.parse(imageUrl))
                .setMediaUri(Uri.parse(streamURL))
                .build();

        return description;
    }

    /**
     * Keeps the item's playable flag, so a browsable item is read back as browsable by
     * jsonToMediaItem. A null item gives null.
     */
    public static JSONObject mediaItemToJSON(MediaBrowserCompat.MediaItem item) {
        if (item == null) {
            return null;
        }
        return mediaDescriptionToJSON(item.getDescription(), item.isPlayable());
    }

    /**
     * Saves isPlayable as true. Every list updater in this class uses this form, so their entries
     * are always read back as playable.
     */
    public static JSONObject mediaDescriptionToJSON(MediaDescriptionCompat description) {
        return mediaDescriptionToJSON(description, true);
    }

    /**
     * Title, icon URI and media URI must be non-null; a null one throws NullPointerException,
     * which is not caught here. The subtitle, description text, parent id and favorite flag are
     * not saved; jsonToMediaItem recomputes the flag and takes the parent id from its caller.
     */
    private static JSONObject mediaDescriptionToJSON(MediaDescriptionCompat description, boolean isPlayable) {
        if (description == null) {
            return null;
        }
        Bundle extras = description.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        JSONObject json;
        try {
            String id = description.getMediaId();
            String title = description.getTitle().toString();
            String imageURL = description.getIconUri().toString();
            String url = description.getMediaUri().toString();
            String country = extras.getString("country", "");
            String genre = extras.getString("genre", "");
            String webSite = extras.getString("webSite", "");
            json = new JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("imageUrl", imageURL)
                    .put("url", url)
                    .put("genre", genre)
                    .put("country", country)
                    .put("webSite", webSite)
                    .put("isPlayable", isPlayable);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty or malformed string gives null without a log, unlike the JSONObject overload.
     */
    public static MediaBrowserCompat.MediaItem jsonToMediaItem(String jsonString, Context context, String hierarchyAwareMediaID) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            return jsonToMediaItem(json, context, hierarchyAwareMediaID);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * imageUrl, title, id and url are required; if one is missing, the error is logged and null is
     * returned. Country, genre and webSite default to "". The rebuilt description has no subtitle
     * or description text.
     */
    public static MediaBrowserCompat.MediaItem jsonToMediaItem(JSONObject json, Context context, String hierarchyAwareMediaID) {
        try {
            String imageURL = json.getString("imageUrl");
            String title = json.getString("title");
            String id = json.getString("id");
            String url = json.getString("url");
            String country = json.has("country") ? json.getString("country") : "";
            String genre = json.has("genre") ? json.getString("genre") : "";
            String webSite = json.has("webSite") ? json.getString("webSite") : "";
            boolean isPlayable = true;
            // Only an explicit false makes the item browsable; a missing key means playable.
            if (json.has("isPlayable") && !json.getBoolean("isPlayable")) {
                isPlayable = false;
            }

            Bundle extras = new Bundle();
            // The favorite flag comes from the current stored favorites, not from the JSON, so an
            // entry's flag reflects favorites changed since it was saved.
            extras.putBoolean(KEY_IS_FAVORITE, checkFavori(id, context));
            extras.putString(MEDIA_PARENT_ID_KEY, hierarchyAwareMediaID);
            extras.putString("webSite", webSite);
            extras.putString("country", country);
            extras.putString("genre", genre);

            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(id)
                    .setTitle(title)
                    .setExtras(extras)
                    .setIconUri(Uri.parse(imageURL))
                    .setMediaUri(Uri.parse(url))
                    .build();
            MediaBrowserCompat.MediaItem mediaItem = null;
            if (isPlayable) {
                mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            } else {
                mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            }
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
