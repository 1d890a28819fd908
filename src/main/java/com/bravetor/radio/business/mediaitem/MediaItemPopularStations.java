/*
 * Fetches the popular stations for the session's country code on the shared API executor and
 * passes the list to the inherited handleDataLoaded.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.net.Uri;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

public final class MediaItemPopularStations extends IndexableMediaItemCommand {
    private static final String LOG_TAG = MediaItemPopularStations.class.getSimpleName();

    @Override
    public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        // Detaching must happen before create returns so that the result can be sent later from
        // the background task.
        mediaItemShareObject.getResult().detach();

        final Context context = mediaItemShareObject.getContext();
        Session session = Session.getSession(context);

        // The session is fetched before submitting, but its country code is only read inside the
        // task.
        AppUtils.API_CALL_EXECUTOR.submit(() -> {

            Uri popularChannelsUrl = UrlBuilder
                    .getPopularStations(session.getString("countryCode"));

            List<RadioStation> stations = mediaItemShareObject.getServiceProvider().getStations(mediaItemShareObject.getDownloader(), popularChannelsUrl);
            handleDataLoaded(state, mediaItemShareObject, stations);

        });
    }

}
