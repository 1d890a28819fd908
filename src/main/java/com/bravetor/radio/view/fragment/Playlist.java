/*
 * Callbacks a fragment implements to hear of playback, recording, favorite and error events, and
 * of media children loaded for a parent id.
 */
package com.bravetor.radio.view.fragment;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

public interface Playlist {
    public void onRadioPlay(String id);
    public void onRadioStop(String id);
    public void onError(String errorText);
    public void onFavoriteChange(String id,boolean favorite);
    public void onRadioStartRecord(String id);
    void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children);
}
