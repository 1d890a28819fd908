/*
 * Loads the stations listed by genre for the session's country code on the shared API executor and
 * hands the list to the inherited handleDataLoaded together with the playback-state callback.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.net.Uri;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.vo.RadioStation;

import java.util.List;

public class MediaItemChannels extends IndexableMediaItemCommand {

    @Override
    public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        // Detached so the result can be sent after the background fetch completes instead of
        // before create returns.
        mediaItemShareObject.getResult().detach();

        AppUtils.API_CALL_EXECUTOR.submit(() -> {

            Context context = mediaItemShareObject.getContext();
            Session session = Session.getSession(context);

            String countryCode = session.getString("countryCode");

            Uri channelsUrl = UrlBuilder.getChannelsByGenre(countryCode);

            List<RadioStation> channels = mediaItemShareObject.getServiceProvider()
                    .getStations(mediaItemShareObject.getDownloader(), channelsUrl);
            handleDataLoaded(state, mediaItemShareObject, channels);
        });

    }
}
