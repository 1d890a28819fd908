/*
 * Answers a search browse request on the shared API executor. It queries the search URL for the
 * session's country code with query parameters built from Utils.getSearchQuery. Each returned
 * station becomes a playable media item tagged with the request's parent id, and the collected
 * items are sent through the shared result.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.bravetor.radio.api.APIServiceProviderImpl;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

public class MediaItemSearch implements MediaItemCommand {
    @Override
    public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        // Detached so sendResult can run later on the executor thread.
        mediaItemShareObject.getResult().detach();

        AppUtils.API_CALL_EXECUTOR.submit(() -> {
            loadSearchedStations(state, mediaItemShareObject);
        });

    }

    private void loadSearchedStations(IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        Context context = mediaItemShareObject.getContext();
        Session session = Session.getSession(context);

        Uri url = UrlBuilder.getSearchUrl(session.getString("countryCode"));
        final List<RadioStation> stationList = mediaItemShareObject.getServiceProvider().getStations(
                mediaItemShareObject.getDownloader(), url,
                APIServiceProviderImpl.getSearchQueryParameters(Utils.getSearchQuery()));

        for (RadioStation station : stationList) {

            // Each station is tagged with the requesting node's parent id before its description
            // is built.
            station.setParentId(mediaItemShareObject.getParentId());
            MediaDescriptionCompat mediaDescription = MediaItemHelper.buildMediaDescriptionFromRadioStation(context, station);
            // FLAG_PLAYABLE, unlike the browsable category entries, marks these as items the
            // browser can play directly.
            final MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            mediaItemShareObject.getMediaItems().add(item);
        }

        // When the search returns no stations, the shared list is sent without any search items
        // added.
        mediaItemShareObject.getResult().sendResult(mediaItemShareObject.getMediaItems());

    }
}
