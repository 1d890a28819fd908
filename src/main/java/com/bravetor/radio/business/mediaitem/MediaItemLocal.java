/*
 * Fetches local radio stations from a fixed URL on the shared API executor and passes them to the
 * inherited handleDataLoaded; unlike the other station lists, no country code goes into the
 * request.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

public class MediaItemLocal extends IndexableMediaItemCommand {
    @Override
    public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        // Detached so the result can be sent from the background task.
        mediaItemShareObject.getResult().detach();

        Context context = mediaItemShareObject.getContext();
        Session session = Session.getSession(context);

        AppUtils.API_CALL_EXECUTOR.submit(() -> {

            List<RadioStation> radios = mediaItemShareObject.getServiceProvider().getStations(mediaItemShareObject.getDownloader(), UrlBuilder.getLocalRadios());
            handleDataLoaded(state, mediaItemShareObject, radios);

        });
    }
}
