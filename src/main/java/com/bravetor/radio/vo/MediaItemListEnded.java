/*
 * A browsable media item whose id, MEDIA_ID_LIST_ENDED, marks the end of a media list.
 */
package com.bravetor.radio.vo;

import androidx.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

public class MediaItemListEnded extends MediaBrowserCompat.MediaItem {
    private MediaItemListEnded(@NonNull MediaDescriptionCompat description, int flags) {
        super(description, flags);
    }
    public MediaItemListEnded() {
        // Only the media id is set on the description, and the item is flagged browsable.
        this(new MediaDescriptionCompat.Builder().setMediaId("MEDIA_ID_LIST_ENDED").build(),  MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }
}
