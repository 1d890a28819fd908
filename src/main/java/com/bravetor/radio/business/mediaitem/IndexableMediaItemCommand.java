package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.bravetor.radio.R;
import com.bravetor.radio.api.APIServiceProviderImpl;
import com.bravetor.radio.utils.MediaIDHelper;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

/**
 * Base of the commands that list stations fetched from the API.
 */
public abstract class IndexableMediaItemCommand implements MediaItemCommand {

    /**
     * Sends the stations as playable items, once. A failed load is reported to the state callback
     * and sent as a lone "__ERROR__" item (MainActivity then offers a retry). An empty one is sent
     * as an empty list, which the lists show as empty: the callback sets an error playback state,
     * which the UI reads as "this radio is offline", so an empty answer does not go there.
     */
    protected void handleDataLoaded(IUpdatePlaybackState state, MediaItemShareObject mediaItemShareObject, List<RadioStation> list) {

        Context context = mediaItemShareObject.getContext();

        if (list == APIServiceProviderImpl.FAILED_STATIONS) {
            state.updatePlaybackState(context.getString(R.string.check_your_network_connection));
            mediaItemShareObject.getMediaItems().add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MediaIDHelper.MEDIA_ID_ERROR)
                    .setTitle("error")
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }

        for (RadioStation station : list) {
            station.setParentId(mediaItemShareObject.getParentId());
            MediaDescriptionCompat mediaDescription = MediaItemHelper.buildMediaDescriptionFromRadioStation(context, station);
            mediaItemShareObject.getMediaItems().add(new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        mediaItemShareObject.getResult().sendResult(mediaItemShareObject.getMediaItems());
    }
}
