/*
 * Splits media ids that begin with one of ten fixed category markers. getId returns the matching
 * marker, and getSampleId returns the id with that marker removed. Both return null for a null id
 * or for an id without a known marker.
 */
package com.bravetor.radio.utils;

/**
 * Helper for MediaIDs related operations.
 */
public final class MediaIDHelper {


    public static final String MEDIA_ID_CATEGORIES = "__CATEGORIES__";
    public static final String MEDIA_ID_CHANNELS = "__CHANNELS__";
    public static final String MEDIA_ID_SEARCH = "__SEARCH__";
    public static final String MEDIA_ID_LOCAL = "__LOCAL__";
    public static final String MEDIA_ID_RECORD = "__RECORD__";
    public static final String MEDIA_ID_ALARM = "__ALARM__";
    public static final String MEDIA_ID_FAVORITES = "__FAVORITES__";
    public static final String MEDIA_ID_POPULAR_STATIONS = "__POPULAR_STATIONS__";
    public static final String MEDIA_ID_HISTORY = "__HISTORY__";
    public static final String MEDIA_ID_ERROR = "__ERROR__";

    /**
     * Both lookups take the first entry that prefixes the id, so a new marker that begins with an
     * existing one must be listed before it.
     */
    private static final String[] IDS = {MEDIA_ID_CATEGORIES, MEDIA_ID_CHANNELS, MEDIA_ID_SEARCH,
            MEDIA_ID_LOCAL, MEDIA_ID_RECORD, MEDIA_ID_ALARM,MEDIA_ID_FAVORITES, MEDIA_ID_POPULAR_STATIONS, MEDIA_ID_HISTORY, MEDIA_ID_ERROR};

    private MediaIDHelper() {
    }

    /**
     * @param mediaId Whole MediaId
     * @return category
     */
    public static String getId(String mediaId) {
        if (mediaId == null) {
            return null;
        }
        for (String id : IDS) {
            if (mediaId.startsWith(id) || mediaId.equals(id))
                return id;
        }
        return null;
    }

    /**
     * @param mediaId Whole MediaId
     * @return name
     */
    public static String getSampleId(String mediaId) {
        if (mediaId == null) {
            return null;
        }

        for (String id : IDS) {
            if (mediaId.startsWith(id))
                return mediaId.replace(id, "");
        }
        return null;
    }

}
