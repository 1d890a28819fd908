/*
 * Checks that MediaIDHelper splits a media id into a known kind prefix and the text after it, for
 * every kind constant listed, and returns null for text with no known prefix or for null input.
 */
package com.bravetor.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MediaIDHelperTest {

    @Test
    public void splitsAnIdIntoItsKindAndName() {
        String[] kinds = {MediaIDHelper.MEDIA_ID_CATEGORIES, MediaIDHelper.MEDIA_ID_CHANNELS, MediaIDHelper.MEDIA_ID_SEARCH,
                MediaIDHelper.MEDIA_ID_LOCAL, MediaIDHelper.MEDIA_ID_RECORD, MediaIDHelper.MEDIA_ID_ALARM,
                MediaIDHelper.MEDIA_ID_FAVORITES, MediaIDHelper.MEDIA_ID_POPULAR_STATIONS, MediaIDHelper.MEDIA_ID_HISTORY,
                MediaIDHelper.MEDIA_ID_ERROR};
        for (String kind : kinds) {
            assertEquals(kind, MediaIDHelper.getId(kind));
            // A suffix does not hide the kind; "Pop" is only the sample text after it.
            assertEquals(kind, MediaIDHelper.getId(kind + "Pop"));
            assertEquals("Pop", MediaIDHelper.getSampleId(kind + "Pop"));
            // A bare kind has an empty remainder, not null.
            assertEquals("", MediaIDHelper.getSampleId(kind));
        }
        // Ids with no known prefix give null from both methods.
        assertNull(MediaIDHelper.getId("__ROOT__"));
        assertNull(MediaIDHelper.getSampleId("42"));
        assertNull(MediaIDHelper.getId(null));
        assertNull(MediaIDHelper.getSampleId(null));
    }
}
