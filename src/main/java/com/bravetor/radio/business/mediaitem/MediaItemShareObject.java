/*
 * A per-request holder. onLoadChildren builds one with a fresh API provider and downloader. The
 * chosen command reads these, appends items to mMediaItems and sends that list through mResult.
 * Every field is a final reference set once in the constructor.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.bravetor.radio.api.APIServiceProvider;
import com.bravetor.radio.net.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * What one onLoadChildren call hands to its command: where to fetch, the result to send and the
 * items collected for it.
 */
public final class MediaItemShareObject {

    private final Context mContext;
    private final APIServiceProvider mServiceProvider;
    private final Downloader mDownloader;
    /**
     * A browse result can be sent only once, so the command holding this object must call
     * sendResult exactly one time.
     */
    private final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mResult;
    private final String mParentId;
    /**
     * Starts empty for each request. getMediaItems returns the list itself, so callers add to it
     * directly, and that same list is what gets sent.
     */
    private final List<MediaBrowserCompat.MediaItem> mMediaItems = new ArrayList<>();

    public MediaItemShareObject(Context context, APIServiceProvider serviceProvider, Downloader downloader,
                                MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result,
                                String parentId) {
        mContext = context;
        mServiceProvider = serviceProvider;
        mDownloader = downloader;
        mResult = result;
        mParentId = parentId;
    }

    public Context getContext() {
        return mContext;
    }

    public APIServiceProvider getServiceProvider() {
        return mServiceProvider;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }

    public MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> getResult() {
        return mResult;
    }

    public List<MediaBrowserCompat.MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public String getParentId() {
        return mParentId;
    }
}
