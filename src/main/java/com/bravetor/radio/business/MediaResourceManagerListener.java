/*
 * Callback interface for media session events: connection, metadata, playback state and queue
 * changes, with the queue given as MediaSessionCompat.QueueItem lists.
 */
package com.bravetor.radio.business;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

public interface MediaResourceManagerListener {

    void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat, List<MediaSessionCompat.QueueItem> queueItems);

    void onConnected(List<MediaSessionCompat.QueueItem> queueItems);

    /**
     * Only this callback gets no queue list.
     */
    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> queueItems);
}
