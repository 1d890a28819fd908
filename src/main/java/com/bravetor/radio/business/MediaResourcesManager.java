/*
 * Links the activity to OpenRadioService. create() must run first, then connect(). onConnected
 * builds a MediaControllerCompat from the browser's session token, registers mControllerCallback
 * and reports the queue, plus the metadata when some is already set. After that, playback state,
 * metadata and queue changes flow through the callback to the listener. The transport methods send
 * play, pause, stop and skip the other way. disconnect() drops the controller before closing the
 * browser, so the transport calls do nothing and getPlaybackState returns null until the next
 * connection.
 */
package com.bravetor.radio.business;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.view.activity.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Joins MainActivity to OpenRadioService: browses through a MediaBrowserCompat, controls playback
 * through the session's MediaControllerCompat and reports both to the listener.
 */
public final class MediaResourcesManager {

    private final MainActivity mActivity;
    private final MediaResourceManagerListener mListener;
    /**
     * Ids subscribed and not yet unsubscribed. MediaBrowserCompat throws on an empty id.
     */
    private final Set<String> mSubscribedIds = new HashSet<>();
    /**
     * Built by create(). connect, disconnect, subscribe and unsubscribe all dereference it, so
     * calling any of them before create() throws.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Null until connected and after disconnect, so the transport calls do nothing then.
     */
    private MediaControllerCompat mMediaController;

    /**
     * Registered on each new controller in onConnected and unregistered in disconnect, so events
     * from an old controller stop reaching the listener.
     */
    private final MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mListener.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The queue sent with the metadata is read from the controller, so the event is
            // dropped once disconnect has cleared it.
            if (mMediaController != null) {
                mListener.onMetadataChanged(metadata, mMediaController.getQueue());
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            mListener.onQueueChanged(queue);
        }
    };

    public MediaResourcesManager(MainActivity activity, MediaResourceManagerListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void create() {
        mMediaBrowser = new MediaBrowserCompat(mActivity, new ComponentName(mActivity, OpenRadioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        // The session token is only available after the connection succeeds, which
                        // is why the controller is built here and not in create().
                        mMediaController = new MediaControllerCompat(mActivity, mMediaBrowser.getSessionToken());
                        mMediaController.registerCallback(mControllerCallback);
                        mListener.onConnected(mMediaController.getQueue());
                        // A service that already plays (the activity was reopened) shows its item.
                        if (mMediaController.getMetadata() != null) {
                            mListener.onMetadataChanged(mMediaController.getMetadata(), mMediaController.getQueue());
                        }
                    }
                }, null);
    }

    public void connect() {
        mMediaBrowser.connect();
    }

    public void disconnect() {
        // The callback is unregistered before the field is cleared, so the released controller can
        // no longer call the listener.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mMediaController = null;
        }
        mMediaBrowser.disconnect();
    }

    public void subscribe(String mediaId, MediaBrowserCompat.SubscriptionCallback callback) {
        // A set keeps one entry even if the same id is subscribed twice, so a single unsubscribe
        // clears it.
        mSubscribedIds.add(mediaId);
        mMediaBrowser.subscribe(mediaId, callback);
    }

    public void unsubscribe(String mediaId) {
        // remove returns false for an id that was never subscribed or is already unsubscribed, so
        // the browser is never asked to drop an id it does not hold.
        if (mSubscribedIds.remove(mediaId)) {
            mMediaBrowser.unsubscribe(mediaId);
        }
    }

    public PlaybackStateCompat getPlaybackState() {
        return mMediaController == null ? null : mMediaController.getPlaybackState();
    }

    public void transportControlsPlay() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().play();
        }
    }

    public void transportControlsPause() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().pause();
        }
    }

    public void transportControlsStop() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().stop();
        }
    }

    public void transportControlsNext() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().skipToNext();
        }
    }

    public void transportControlsPrevious() {
        if (mMediaController != null) {
            mMediaController.getTransportControls().skipToPrevious();
        }
    }
}
